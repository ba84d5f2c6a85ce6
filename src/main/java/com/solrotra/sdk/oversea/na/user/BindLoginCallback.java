/*
 * Turns a platform login result into an account bind request for UserAccountManager.bindPlatform.
 * A successful login's JSON data is flattened into a Bundle of strings and handed to
 * BindDataRunnable on the UI thread. A cancel, and every other outcome, goes straight to the
 * caller's callback as a bind cancel or a bind failure, and no bind is attempted.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

import android.os.Bundle;

import java.util.Map;

class BindLoginCallback implements RastarCallback {
    final UserAccountManager manager;
    final Activity activity;
    /**
     * Bind type passed unchanged to UserApiUtils.bindAccount; it is not interpreted here.
     */
    final int bindType;
    final RastarCallback callback;

    BindLoginCallback(UserAccountManager manager, Activity activity, int bindType, RastarCallback rastarCallback) {
        this.manager = manager;
        this.activity = activity;
        this.bindType = bindType;
        this.callback = rastarCallback;
    }

    @Override
    public void onResult(RastarResult result) {
        switch (result.code) {
            case StatusCode.SDK_LOGIN_SUCCESS:
                try {
                    Gson gson = new Gson();
                    // The data must be a flat JSON object of string values, for example
                    // {"token":"abc"} becomes a Bundle with key token; malformed JSON falls to the
                    // catch below and is reported as a bind failure with the common error text.
                    Map<String, String> resultMap = gson.fromJson(result.data, new BindMapTypeToken(this).getType());
                    Bundle params = new Bundle();
                    for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                        params.putString(entry.getKey(), entry.getValue());
                    }
                    RastarSdkCore.getInstance().runOnUIThread(new BindDataRunnable(this, params));
                    return;
                } catch (JsonSyntaxException e) {
                    RastarResult.onResult(this.callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(this.activity), null);
                    return;
                }
            case StatusCode.SDK_LOGIN_CANCEL:
                // A cancel keeps its own status code and takes its localized message from the
                // string resource rastar_sdk_user_canceled.
                RastarResult.onResult(this.callback, StatusCode.SDK_ACCOUNT_BIND_CANCEL, ResourcesUtils.getString("rastar_sdk_user_canceled", this.activity), null);
                return;
            default:
                RastarResult.onResult(this.callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, RastarSdkCore.getInstance().getCommonErrorMsg(this.activity), null);
                return;
        }
    }
}
