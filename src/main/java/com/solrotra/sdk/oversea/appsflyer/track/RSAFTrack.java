/*
 * Public tracking entry point that forwards eventTracking and dispose to the shared
 * AppsFlyerTracker instance, whose first use builds its name maps.
 */
package com.solrotra.sdk.oversea.appsflyer.track;

import android.content.Context;

import com.solrotra.sdk.oversea.na.track.RSAbsTrack;

import java.util.Map;

/**
 * Package:          com.solrotra.sdk.oversea.appsflyer.track
 * ClassName:        com.solrotra.sdk.oversea.appsflyer.track.RSAFTrack
 * Description:      AppsFlyer 事件追踪对外接口
 */
public class RSAFTrack extends RSAbsTrack {

    /**
     * 核心清理接口
     */
    @Override
    public void dispose() {
        AppsFlyerTracker.getInstance().dispose();
    }

    @Override
    public void eventTracking(Context context, String eventName, Map<String, Object> params) {
        AppsFlyerTracker.getInstance().eventTracking(context, eventName, params);
    }

}
