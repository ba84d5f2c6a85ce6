/*
 * Drives the account registration screen: each method calls a RastarSdkUser operation with the
 * activity and maps the callback's status code to calls on the RegisterView. register is the only
 * method that signals progress before its request. On success it also shows the floating ball and
 * forwards the result through InternalAPI.globalCallback. sendVerifyCode chains two requests, so
 * the second one is made only after the first succeeds. subscribe and unSubscribe do nothing, so
 * the presenter holds no state beyond the view and activity given to the constructor.
 */
package com.solrotra.sdk.oversea.en.account;

import android.app.Activity;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.userlogin.RastarUserImpl;
import com.solrotra.sdk.oversea.en.userlogin.contract.RegisterContract.RegisterPresenter;
import com.solrotra.sdk.oversea.en.userlogin.contract.RegisterContract.RegisterView;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * 注册页面 - 账号 P 层逻辑接口实现类
 */
public class AccountRegisterPresenter implements RegisterPresenter {

    /**
     * Both fields are set once in the constructor and are read by every callback, so they must be
     * non-null before any request method is called.
     */
    private RegisterView view;
    private Activity activity;

    public AccountRegisterPresenter(Activity activity, RegisterView view) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void register(String userName, String passport, String pwd, String vCode, final boolean isLoginFlow) {
        // Progress is signalled before the request. Only the success branch below reports
        // onRegisterSuccess; the other branch passes the server message to onRegisterFailed.
        view.onRequestStarted();
        RastarSdkUser.getInstance().emailRegister(activity, userName, passport, pwd, vCode, isLoginFlow, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Either login-success or switch-account-success counts as success. Any other
                // code, including an HTTP success code, goes to the failure branch.
                boolean success = StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code;
                if (success) {
                    //登录成功
                    view.onRegisterSuccess();
                    RastarUserImpl.getInstance().showFlowBallIfNeeded();
                    // The view is updated and the floating ball shown before the global callback
                    // gets the raw code, message and data.
                    InternalAPI.globalCallback(result.code, result.msg, result.data);
                } else {
                    view.onRegisterFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void checkAccount(final String userName) {
        RastarSdkUser.getInstance().checkUserName(activity, userName, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                LogUtils.d(String.format("Check user name [%s]: result=%s", userName, result.toString()));
                // Only HTTP_SUCCESS ends the request quietly. Any other code shows the message in
                // an error dialog, and onRequestFinished is not called here.
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    view.onRequestFinished();
                } else {
                    view.showDialogError(result.msg);
                }
            }
        });
    }

    @Override
    public void sendVerifyCode(final String email) {
        RastarSdkUser.getInstance().verifyBindEmail(activity, email, "bind", new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // The code is sent under the "login" type only if the email check under the "bind"
                // type returns HTTP_SUCCESS. A failure in either step reaches onSendCodeFailed
                // with that step's message.
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    // 发送验证码
                    RastarSdkUser.getInstance().sendVerificationCode(activity, email, "login", new RastarCallback() {
                        @Override
                        public void onResult(RastarResult result) {
                            if (result.code == StatusCode.HTTP_SUCCESS) {
                                view.showTips(result.msg);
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
