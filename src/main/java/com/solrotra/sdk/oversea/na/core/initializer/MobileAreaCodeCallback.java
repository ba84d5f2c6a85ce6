/*
 * Handles each mobile area code response and schedules a retry one minute later on the main thread
 * when the request failed, no area code data is held yet and the count is below 5. Counts run from
 * 0 to 5, so a chain makes at most six requests.
 */
package com.solrotra.sdk.oversea.na.core.initializer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;

class MobileAreaCodeCallback implements RastarCallback {

    final InitManager initManager;
    final int retryTime;
    final Context context;

    MobileAreaCodeCallback(final InitManager initManager, int retryTime, Context context) {
        this.initManager = initManager;
        this.retryTime = retryTime;
        this.context = context;
    }

    @Override
    public void onResult(RastarResult result) {
        if (StatusCode.HTTP_SUCCESS != result.code
                && RastarSdkCore.getInstance().getMobileAreaCodeData() == null
                && retryTime < 5) {
            // 国籍电话区号请求失败，一分钟后重试请求
            new Handler(Looper.getMainLooper()).postDelayed(new MobileAreaCodeRetry(this), 60 * 1000);
        }
    }
}
