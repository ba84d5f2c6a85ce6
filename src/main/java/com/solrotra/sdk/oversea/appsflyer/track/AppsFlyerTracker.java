/*
 * Renames SDK event and parameter names to AppsFlyer names and logs the event through the
 * AppsFlyer library. The lazily created single instance fills both lookup maps once in its
 * constructor. eventTracking renames a known event and copies each parameter into a new map,
 * either under its mapped key or unchanged, before sending it. Names missing from the maps pass
 * through as given.
 */
package com.solrotra.sdk.oversea.appsflyer.track;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.solrotra.sdk.oversea.na.track.RSAbsTrack;

import java.util.HashMap;
import java.util.Map;

class AppsFlyerTracker extends RSAbsTrack {

    /**
     * Created on the first getInstance call under the class lock; the maps are written only in the
     * constructor and only read after that.
     */
    private static AppsFlyerTracker instance = null;

    private Map<String, String> eventNameMap = new HashMap<>();
    private Map<String, String> paramNameMap = new HashMap<>();

    public static AppsFlyerTracker getInstance() {
        synchronized (AppsFlyerTracker.class) {
            if (instance == null) {
                instance = new AppsFlyerTracker();
            }
            return instance;
        }
    }

    private AppsFlyerTracker() {
        initEventNames();
        initParamNames();
    }

    private void initEventNames() {
        eventNameMap.put("login", "af_login");
        eventNameMap.put("rs_purchase", "af_purchase");
    }

    private void initParamNames() {
        paramNameMap.put("rs_revenue", "af_revenue");
        paramNameMap.put("rs_currency", "af_currency");
        paramNameMap.put("rs_content_type", "af_content_type");
        paramNameMap.put("msg", "af_param_1");
    }

    @Override
    public void eventTracking(Context context, String eventName, Map<String, Object> params) {
        // e.g. "login" is sent as "af_login", while an unmapped name such as "level_up" is sent
        // unchanged.
        if (eventNameMap.containsKey(eventName)) {
            eventName = eventNameMap.get(eventName);
        }
        // A null or empty params still sends the event, with an empty map. {"rs_revenue": 9.99,
        // "msg": "x"} becomes {"af_revenue": 9.99, "af_param_1": "x"}; if both "rs_revenue" and
        // "af_revenue" are present, whichever the HashMap visits last wins.
        Map<String, Object> newParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            for(Map.Entry<String, Object> entry : params.entrySet()) {
                if (paramNameMap.containsKey(entry.getKey())) {
                    newParams.put(paramNameMap.get(entry.getKey()), entry.getValue());
                } else {
                    newParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, newParams);
    }

    @Override
    public void dispose() {

    }

}
