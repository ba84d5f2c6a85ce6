/*
 * Handles account switching by email. A password login and a code login both send login type 4 to
 * RastarSdkUser.loginRastar with a Bundle holding the email and either a "pwd" or a "code" entry.
 * Both share one result rule: login-success or switch-account-success updates the view, shows the
 * floating ball and forwards the result to InternalAPI.globalCallback, and anything else reports
 * the server message as a login failure. sendPwdResetCode chains an email check and a code send,
 * so a code goes out only after the check passes. The class keeps no state beyond the activity and
 * view from the constructor.
 */
package com.solrotra.sdk.oversea.en.account;

import android.app.Activity;
import android.os.Bundle;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.userlogin.RastarUserImpl;
import com.solrotra.sdk.oversea.en.userlogin.contract.EmailSwitchContract.EmailSwitchPresenterContract;
import com.solrotra.sdk.oversea.en.userlogin.contract.EmailSwitchContract.EmailSwitchView;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * 切换账号页面 - 邮箱 P 层逻辑接口实现类
 */
public class EmailSwitchAccountPresenter implements EmailSwitchPresenterContract {

    private Activity activity;
    private EmailSwitchView view;

    public EmailSwitchAccountPresenter(Activity activity, EmailSwitchView view) {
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
    public void loginWithEmailPwd(String email, String pwd, final boolean isLoginFlow) {
        // The Bundle carries the keys "email" and "pwd" for this request. loginWithEmailCode uses
        // the same type 4 but puts "code" in place of "pwd".
        Bundle params = new Bundle();
        params.putString("email", email);
        params.putString("pwd", pwd);
        // Progress is shown before the request. Only onLoginSuccess or onLoginFailed follows in
        // the callback.
        view.showLoginProgress();
        RastarSdkUser.getInstance().loginRastar(activity, 4, params, isLoginFlow, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // An HTTP success code is not enough here; only the two SDK login codes count, so
                // any other code takes the failure branch.
                boolean success = StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code;
                if (success) {
                    //成功
                    view.onLoginSuccess();
                    RastarUserImpl.getInstance().showFlowBallIfNeeded();
                    // Runs after the view update and the floating ball, passing the SDK code,
                    // message and data through unchanged.
                    InternalAPI.globalCallback(result.code, result.msg, result.data);
                    LogUtils.d("Switch account with email pwd success.");
                } else {
                    //失败
                    LogUtils.d("Switch account with email pwd failed: " + result.msg);
                    view.onLoginFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void loginWithEmailCode(String email, String emailCode, final boolean isLoginFlow) {
        Bundle params = new Bundle();
        params.putString("email", email);
        params.putString("code", emailCode);
        // Same flow as the password login; only the second Bundle entry differs.
        view.showLoginProgress();
        RastarSdkUser.getInstance().loginRastar(activity, 4, params, isLoginFlow, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                boolean success = StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code;
                if (success) {
                    //成功
                    view.onLoginSuccess();
                    RastarUserImpl.getInstance().showFlowBallIfNeeded();
                    InternalAPI.globalCallback(result.code, result.msg, result.data);
                    LogUtils.d("Switch account with email code success.");

                } else {
                    //失败
                    LogUtils.d("Switch account with email code failed: " + result.msg);
                    view.onLoginFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void sendPwdResetCode(final String email) {
        // The email is checked under the "forget_pwd" type first. The nested send under the
        // "login" type runs only if that check returns HTTP_SUCCESS.
        RastarSdkUser.getInstance().verifyBindEmail(activity, email, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == StatusCode.HTTP_SUCCESS) {
                    RastarSdkUser.getInstance().sendVerificationCode(activity, email, "login", new RastarCallback() {
                        @Override
                        public void onResult(RastarResult result) {
                            if (result.code == StatusCode.HTTP_SUCCESS) {
                                // The server message goes to the view on success as well, so the
                                // text shown comes from the response.
                                view.onSendCodeSuccess(result.msg);
                            } else {
                                view.onSendCodeFailed(result.msg);
                            }
                        }
                    });
                } else {
                    view.onSendCodeFailed(result.msg);
                }
            }
        });
    }

}
