/*
 * Silently binds a Google login to the current account. When the Google user component's login
 * succeeds, its data is parsed into a Bundle of strings and sent to UserApiUtils.bindAccount with
 * bind type 2, and GoogleSilentBindCallback receives the bind result. Nothing is reported back to
 * a caller: a cancel and unparseable data end quietly, and other failures are only recorded
 * through RastarSdkTrack under error_bind.
 */
package com.solrotra.sdk.oversea.na.user;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.Map;

class GoogleLoginCallback implements RastarCallback {
    final GoogleLoginRunnable runnable;

    GoogleLoginCallback(GoogleLoginRunnable googleLoginRunnable) {
        this.runnable = googleLoginRunnable;
    }

    @Override
    public void onResult(RastarResult result) {
        switch (result.code) {
            case StatusCode.SDK_LOGIN_SUCCESS:
                try {
                    Gson gson = new Gson();
                    Map<String, String> resultMap = gson.fromJson(result.data, new MapTypeToken(this).getType());
                    Bundle params = new Bundle();
                    for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                        params.putString(entry.getKey(), entry.getValue());
                    }
                    // Bind type 2 matches the Google entry in UserAccountManager.hasBoundAccount
                    // and onBindSuccess.
                    UserApiUtils.bindAccount(this.runnable.activity, params, 2, new GoogleSilentBindCallback(this));
                    return;
                } catch (JsonSyntaxException e) {
                    return;
                }
            case StatusCode.SDK_LOGIN_CANCEL:
                return;
            default:
                RastarSdkTrack.getInstance().collectError("error_bind", "google login fail. exception -> " + result.toString());
                return;
        }
    }
}
