/*
 * Receives the host probe outcome from InitManager: HTTP_SUCCESS moves on to the permission
 * request. Anything else, including the HTTP_SERVER_ERROR sent once every probe has failed, shows
 * the server-unavailable dialog, whose retry button restarts checkNetworkAndInit. The activity,
 * original callback and UI holder are kept so that a retry runs again with the same inputs.
 */
package com.solrotra.sdk.oversea.na.core.initializer;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;

class ServerCheckCallback implements RastarCallback {

    final InitManager initManager;
    final Activity activity;
    final RastarCallback callback;
    final RSUIHolder uiHolder;

    ServerCheckCallback(InitManager initManager, Activity activity, RastarCallback callback, RSUIHolder uiHolder) {
        this.initManager = initManager;
        this.activity = activity;
        this.callback = callback;
        this.uiHolder = uiHolder;
    }

    @Override
    public void onResult(RastarResult result) {
        // code 200 为服务器可用
        if (StatusCode.HTTP_SUCCESS == result.code) {
            // 2.1 检测服务器成功，进入申请权限模块
            initManager.requestPermissions(activity, callback);
        } else {
            // 2.2 检测服务器失败，弹出 服务器不可用 对话框
            uiHolder.showServerInvalidDialog(activity, new RetryClickListener(this));
        }
    }
}
