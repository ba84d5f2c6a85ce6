/*
 * Submits a new password in one of three ways: by email, by bound email or by bound mobile. Each
 * way reports to ResetPwdView with its own step number, 1, 2 or 3, for progress, success and
 * failure. Success on any path forwards SDK_RESET_PASSWORD_SUCCESS with a fixed message and the
 * response data to InternalAPI.globalCallback, then records a tracking event. subscribe and
 * unSubscribe do nothing.
 */
package com.solrotra.sdk.oversea.en.account;

import android.app.Activity;

import com.solrotra.sdk.oversea.en.userlogin.contract.ResetPwdContract.ResetPwdPresenterContract;
import com.solrotra.sdk.oversea.en.userlogin.contract.ResetPwdContract.ResetPwdView;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * 重置密码模块 - P 实现类
 */
public class ResetPwdPresenter implements ResetPwdPresenterContract {

    private ResetPwdView view;
    private Activity activity;

    public ResetPwdPresenter(Activity activity, ResetPwdView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void resetPwdByEmail(String email, String pwd) {
        view.showProgress(1);
        RastarSdkUser.getInstance().resetPwd(activity, email, pwd, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // The HTTP success code is translated: the global callback gets the reset-password
                // SDK code, not result.code, and a fixed English message in place of result.msg.
                if (result.code == StatusCode.HTTP_SUCCESS) {
                    view.onResetSuccess(1);
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_SUCCESS, "account reset password success", result.data);
                    // resetPwdByEmail and changePwd record the same event name.
                    RastarSdkTrack.getInstance().eventTracking("forget_pwd_success", null);
                } else {
                    view.onResetFailed(1, result.msg);
                }
            }
        });
    }

    @Override
    public void changePwd(String bindEmail, String pwd) {
        view.showProgress(2);
        // Step 2 goes through changePwdByEmail with the bound email rather than through resetPwd.
        RastarSdkUser.getInstance().changePwdByEmail(activity, bindEmail, pwd, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == StatusCode.HTTP_SUCCESS) {
                    view.onResetSuccess(2);
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_SUCCESS, "account reset password success", result.data);
                    RastarSdkTrack.getInstance().eventTracking("forget_pwd_success", null);
                } else {
                    view.onResetFailed(2, result.msg);
                }
            }
        });
    }

    @Override
    public void resetPwdByPhone(String bindMobile, String pwd) {
        view.showProgress(3);
        RastarSdkUser.getInstance().changePwdByMobile(activity, bindMobile, pwd, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    view.onResetSuccess(3);
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_SUCCESS, "account reset password success", result.data);
                    // The phone path records "forget_password_success", a different name from the
                    // two email paths.
                    RastarSdkTrack.getInstance().eventTracking("forget_password_success", null);
                } else {
                    view.onResetFailed(3, result.msg);
                }
            }
        });
    }
}
