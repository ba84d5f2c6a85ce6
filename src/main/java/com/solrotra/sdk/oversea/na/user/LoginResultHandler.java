/*
 * Maps a failed login or account switch to the status code the caller sees.
 * UserAccountManager.handleLoginResult posts this handler to the UI thread whenever the result is
 * not code 200 with parseable account data. Some codes open a dialog from the RSUIHolder instead
 * of reporting at once. The dialog's listeners (RetryClickListener, ErrorDialogListener,
 * ForbidRegisterClickListener) then read this object's fields to finish the flow.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;
import android.os.Bundle;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

class LoginResultHandler implements Runnable {
    final UserAccountManager manager;
    /**
     * True for a first login and false for an account switch; it picks the log text, the error tag
     * and the failure code.
     */
    final boolean isLoginFlow;
    final RastarResult result;
    final RastarCallback callback;
    final Activity activity;
    /**
     * Login type number from the caller, logged in error reports and checked by
     * RetryResultCallback, where type 5 repeats loginSl.
     */
    final int loginType;
    /**
     * Bundle built by the login method; on retry, RetryResultCallback reads its extra_params map
     * if present.
     */
    final Bundle extraData;

    LoginResultHandler(UserAccountManager manager, boolean isLoginFlow, RastarResult result, RastarCallback callback, Activity activity, int loginType, Bundle extraData) {
        this.manager = manager;
        this.isLoginFlow = isLoginFlow;
        this.result = result;
        this.callback = callback;
        this.activity = activity;
        this.loginType = loginType;
        this.extraData = extraData;
    }

    @Override
    public void run() {
        LogUtils.d((this.isLoginFlow ? "Login account failed: " : "Switch account failed: ") + this.result.msg);
        if (6001 == this.result.code) {
            RastarResult.onResult(this.callback, StatusCode.SDK_LOGIN_INVALID, this.result.msg, this.result.data);
            return;
        }
        RSUIHolder uiHolder;
        // If there is no UI holder, or the frozen-account dialog cannot be shown (the call returns
        // null), the failure is reported as SDK_LOGIN_INVALID at once; otherwise the dialog's
        // buttons decide the outcome.
        if (6002 == this.result.code) {
            uiHolder = RastarSdkCore.getInstance().getUIHolder();
            if (uiHolder == null) {
                RastarResult.onResult(this.callback, StatusCode.SDK_LOGIN_INVALID, this.result.msg, this.result.data);
                return;
            } else if (uiHolder.showAccountFrozenDialog(this.activity, this.result.msg, new RetryClickListener(this), new ErrorDialogListener(this)) == null) {
                RastarResult.onResult(this.callback, StatusCode.SDK_LOGIN_INVALID, this.result.msg, this.result.data);
                return;
            } else {
                return;
            }
        } else if (6003 == this.result.code) {
            RastarResult.onResult(this.callback, StatusCode.SDK_ACCOUNT_DESTROYED, this.result.msg, this.result.data);
            return;
        } else if (6004 > this.result.code || this.result.code > 6100) {
            int code = this.result.code;
            if (9000 <= code && code <= 9300) {
                RastarResult.onResult(this.callback, StatusCode.SDK_LOGIN_ERROR, this.result.msg, this.result.data);
                return;
            } else if (1000010 == code) {
                uiHolder = RastarSdkCore.getInstance().getUIHolder();
                if (uiHolder == null) {
                    RastarResult.onResult(this.callback, StatusCode.SDK_LOGIN_FAIL, this.result.msg, this.result.data);
                    return;
                } else if (uiHolder.showForbidRegisterDialog(this.activity, this.result.msg, new ForbidRegisterClickListener(this)) == null) {
                    RastarResult.onResult(this.callback, StatusCode.SDK_LOGIN_FAIL, this.result.msg, this.result.data);
                    return;
                } else {
                    return;
                }
            } else {
                // All remaining codes, including 200 with account data that did not parse, are
                // reported to tracking and returned as a plain login or switch failure.
                int resultCode;
                if (this.isLoginFlow) {
                    RastarSdkTrack.getInstance().collectError("error_login", String.format("Login(login type: %d) failed: - [%d]%s", this.loginType, this.result.code, this.result.msg));
                } else {
                    RastarSdkTrack.getInstance().collectError("error_switch", String.format("Switch Account(login type: %d) failed: - [%d]%s", this.loginType, this.result.code, this.result.msg));
                }
                if (this.isLoginFlow) {
                    resultCode = StatusCode.SDK_LOGIN_FAIL;
                } else {
                    resultCode = StatusCode.SDK_SWITCH_ACCOUNT_FAIL;
                }
                String message;
                // For code 400 the server message is replaced by the common localized error text.
                if (400 == this.result.code) {
                    message = RastarSdkCore.getInstance().getCommonErrorMsg(this.activity);
                } else {
                    message = this.result.msg;
                }
                RastarResult.onResult(this.callback, resultCode, message, this.result.data);
                return;
            }
        } else {
            RastarResult.onResult(this.callback, StatusCode.SDK_LOGIN_INVALID, this.result.msg, this.result.data);
            return;
        }
    }
}
