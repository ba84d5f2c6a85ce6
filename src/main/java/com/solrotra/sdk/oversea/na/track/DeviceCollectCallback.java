/*
 * Handles the reply to one direct device-info request and drives its retries. On failure it
 * schedules the same URL again on the tracker's main-thread handler with the count raised by one.
 * Once a URL's tries are used up, it starts a fresh chain on the second collect URL, unless the
 * URL contains the text slave2.
 */
package com.solrotra.sdk.oversea.na.track;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

class DeviceCollectCallback extends ApiCallback {
    final RastarSdkTrack track;
    final int times;
    final Context context;
    final String url;

    DeviceCollectCallback(RastarSdkTrack track, final int times, final Context context, final String url) {
        this.track = track;
        this.times = times;
        this.context = context;
        this.url = url;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int requestId, ResponseData responseData) {
        LogUtils.d("RastarSdkTrack : collect device msg onLoginSuccess -> " + responseData.toString());
    }

    @Override
    public void onFailure(Throwable error) {
        // Counts 0 and 1 retry after 3000 ms with count+1, so each URL gets three tries: a chain
        // starting at 0 fails at 0, 1 and 2, then stops or switches URL.
        if (times < 2) {
            track.mainHandler.postDelayed(new RetryRunnable(this), 3000);
        } else {
            if (!url.contains("slave2")) {
                track.collectDeviceInfoWithRetry(context, 0, ApiUrl.API_DEVICE_COLLECT2);
            }
        }
        LogUtils.d("RastarSdkTrack : collect device msg onFailure -> " + error.toString());
    }
}
