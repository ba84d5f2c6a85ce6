/*
 * Runs the guest and third-party sign-in flows for a login screen and reports their progress to a
 * LoginView. login picks a private flow by type code. Each flow records a tracking event, shows
 * the view's loading state, starts an asynchronous RastarSdkUser call and, in its callback, shows
 * success, cancel or error on the view. On success the flow also asks RastarUserImpl to show the
 * floating ball when needed, then forwards the result to the SDK-wide callback through
 * InternalAPI. The activity and view given to the constructor are kept for the presenter's whole
 * life.
 */
package com.solrotra.sdk.oversea.en.account;

import android.app.Activity;
import android.os.Bundle;

import com.solrotra.sdk.oversea.en.userlogin.RastarUserImpl;
import com.solrotra.sdk.oversea.en.login.mvp.contract.LoginPresenter;
import com.solrotra.sdk.oversea.en.login.mvp.contract.LoginView;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

public class LoginPresenterImpl implements LoginPresenter {


    /**
     * Passed to every RastarSdkUser call and used to fetch the common error text.
     */
    private Activity activity;

    /**
     * Receives the loading, success, cancel and error states, each keyed by the view code of its
     * flow: 1, 2, 4, 5 or 325.
     */
    private LoginView loginView;

    public LoginPresenterImpl(Activity activity, LoginView loginView){
        this.activity = activity;
        this.loginView = loginView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * A type code other than 1, 2, 4 or 325 matches no case, so nothing runs and the view keeps
     * its current state. flowLogin is passed through unchanged and decides which success code each
     * flow reports globally.
     */
    @Override
    public void login(int type, boolean flowLogin) {
        // 1: Google, 2: Facebook, 4: guest, 325: Huawei
        switch (type) {
            case 1:
                loginGoogle(flowLogin);
                break;
            case 2:
                loginFacebook(flowLogin);
                break;
            case 4:
                loginAsGuest(flowLogin);
                break;
            case 325:
                loginHuawei(flowLogin);
                break;
        }
    }

    /**
     * Chooses between two server paths. When the device logs in for the first time, or the user
     * has a bound account, it runs a guest register-login under view code 4. Otherwise it runs a
     * silent device login under view code 5.
     */
    private void loginAsGuest(final boolean flowLogin) {
        RastarSdkTrack.getInstance().eventTracking("vs_login", null);
        //判断游客登录接口调用

        if (RastarSdkUser.getInstance().isDeviceFirstLogin(activity) || RastarSdkUser.getInstance().hadBoundAccount()) {
            loginView.showLoading(4);
            RastarSdkUser.getInstance().guestRegisterLogin(activity, flowLogin, null, false, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    // Either success code counts as success. The code sent on globally comes from
                    // flowLogin, not from result.code, so with flowLogin false an
                    // SDK_LOGIN_SUCCESS result is reported as SDK_SWITCH_ACCOUNT_SUCCESS.
                    if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                        loginView.showSuccess(4);
                        RastarUserImpl.getInstance().showFlowBallIfNeeded();
                        InternalAPI.globalCallback(flowLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                    }
                    else if (StatusCode.SDK_LOGIN_ERROR == result.code) {
                        loginView.showError(4, result.msg);
                    }
                    else {
                        // Any code that is neither a success nor SDK_LOGIN_ERROR, cancel codes
                        // included, shows the SDK's common error text instead of result.msg.
                        loginView.showError(4, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
                    }
                }
            });
        } else {
            // 5: device silent login
            loginView.showLoading(5);
            // Same result handling as the register path above, only under view code 5.
            RastarSdkUser.getInstance().deviceSilentLogin(activity, flowLogin, null, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                        loginView.showSuccess(5);
                        RastarUserImpl.getInstance().showFlowBallIfNeeded();
                        InternalAPI.globalCallback(flowLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                    }
                    else if (StatusCode.SDK_LOGIN_ERROR == result.code) {
                        loginView.showError(5, result.msg);
                    }
                    else {
                        loginView.showError(5, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
                    }
                }
            });

        }
    }

    /**
     * Starts platformLogin with the name GOOGLE, an empty string and the number 2. Unlike the
     * guest paths, both cancel codes are shown as cancelled rather than as an error, and every
     * other failure shows result.msg.
     */
    private void loginGoogle(final boolean flowLogin) {
        RastarSdkTrack.getInstance().eventTracking("gp_login", null);
        loginView.showLoading(1);
        RastarSdkUser.getInstance().platformLogin(activity, "GOOGLE", "",
                2, flowLogin, null, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult result) {
                        if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                            loginView.showSuccess(1);
                            RastarUserImpl.getInstance().showFlowBallIfNeeded();
                            InternalAPI.globalCallback(flowLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                        } else if (StatusCode.SDK_LOGIN_CANCEL == result.code || StatusCode.SDK_SWITCH_ACCOUNT_CANCEL == result.code) {
                            loginView.showCancelled(1);
                        } else {
                            loginView.showError(1, result.msg);
                        }
                    }
                });

    }

    /**
     * Same as loginGoogle except for the tracking event, the platform name FACEBOOK, the number 3
     * passed to platformLogin and view code 2.
     */
    private void loginFacebook(final boolean flowLogin) {
        RastarSdkTrack.getInstance().eventTracking("fb_login", null);
        loginView.showLoading(2);
        RastarSdkUser.getInstance().platformLogin(activity, "FACEBOOK", "",
                3, flowLogin, null, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult result) {
                        if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                            loginView.showSuccess(2);
                            RastarUserImpl.getInstance().showFlowBallIfNeeded();
                            InternalAPI.globalCallback(flowLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                        } else if (StatusCode.SDK_LOGIN_CANCEL == result.code || StatusCode.SDK_SWITCH_ACCOUNT_CANCEL == result.code) {
                            loginView.showCancelled(2);
                        } else {
                            loginView.showError(2, result.msg);
                        }
                    }
                });
    }

    private void loginRastarAccount(final int type, final Bundle bundle, final boolean flowLogin) {
        loginView.showLoading(RastarSdkUser.getInstance().getLoginTypeCode(type));
        RastarSdkUser.getInstance().loginRastar(activity, type, bundle, flowLogin, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (StatusCode.SDK_LOGIN_SUCCESS == result.code ||
                        StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                    loginView.showSuccess(RastarSdkUser.getInstance().getLoginTypeCode(type));
                } else {
                    loginView.showError(RastarSdkUser.getInstance().getLoginTypeCode(type), result.msg);
                }
            }
        });
    }

    /**
     * HuaWei Login
     */
    private void loginHuawei(final boolean flowLogin) {
        // Same flow as loginGoogle with platform name HUAWEI; the number passed to platformLogin
        // and the view code are both 325.
        RastarSdkTrack.getInstance().eventTracking("huawei_login", null);
        loginView.showLoading(325);
        RastarSdkUser.getInstance().platformLogin(activity, "HUAWEI", "",
                325, flowLogin, null, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult result) {
                        if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                            loginView.showSuccess(325);
                            RastarUserImpl.getInstance().showFlowBallIfNeeded();
                            InternalAPI.globalCallback(flowLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                        } else if (StatusCode.SDK_LOGIN_CANCEL == result.code || StatusCode.SDK_SWITCH_ACCOUNT_CANCEL == result.code) {
                            loginView.showCancelled(325);
                        } else {
                            loginView.showError(325, result.msg);
                        }
                    }
                });
    }
}
