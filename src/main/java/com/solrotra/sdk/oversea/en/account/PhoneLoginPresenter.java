/*
 * Runs the phone login screen. Both login paths send login type 8 to RastarSdkUser.loginRastar
 * with a "mobile" entry formatted as "areaCode-phone" and either a "pwd" or a "vcode" entry. On
 * login-success or switch-account-success, each path may record a tracking event, then updates the
 * view, shows the floating ball and forwards the result to InternalAPI.globalCallback. Sending an
 * SMS code takes two calls in order: sendVerifyCode only checks the number and asks the view for a
 * captcha, and sendVerifyCodeWithCaptcha then sends the code with the captcha token. loadAreaCodes
 * serves cached area codes or requests them.
 */
package com.solrotra.sdk.oversea.en.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.userlogin.RastarUserImpl;
import com.solrotra.sdk.oversea.en.userlogin.contract.PhoneLoginContract.PhoneLoginPresenterContract;
import com.solrotra.sdk.oversea.en.userlogin.contract.PhoneLoginContract.PhoneLoginView;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

/**
 * 登录 - 手机 P 层逻辑接口实现类
 */
public class PhoneLoginPresenter implements PhoneLoginPresenterContract {

    /**
     * Final and set once in the constructor; every callback reads them.
     */
    private final PhoneLoginView view;
    private final Activity activity;

    public PhoneLoginPresenter(Activity activity, PhoneLoginView view) {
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
    public void loginByPassword(final String areaCode, String phone, String pwd, final boolean isLoginFlow) {
        Bundle params = new Bundle();
        // With areaCode "1" and phone "5551234" the value is "1-5551234"; the %1s and %2s widths
        // pad only parts shorter than one or two characters.
        params.putString("mobile", String.format("%1s-%2s", areaCode, phone));
        params.putString("pwd", pwd);
        view.showLoginProgress();
        // Both phone logins use type 8; only the Bundle's second key differs.
        RastarSdkUser.getInstance().loginRastar(activity, 8, params, isLoginFlow, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                boolean success = StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code;
                if (success) {
                    //成功
                    AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
                    // The tracking event fires only when account info exists and getFirstLogin()
                    // is non-zero. A null account info or a zero value skips it without affecting
                    // the login result.
                    if (accountInfo != null &&  accountInfo.getFirstLogin() != 0) {
                        RastarSdkTrack.getInstance().eventTracking("login_phonepassword_success", null);
                    }
                    // Order on success is tracking, view update, floating ball, then the global
                    // callback with the unchanged code, message and data.
                    view.onLoginSuccess();
                    RastarUserImpl.getInstance().showFlowBallIfNeeded();
                    InternalAPI.globalCallback(result.code, result.msg, result.data);
                    LogUtils.d("Switch account with email code success.");
                } else {
                    //失败
                    LogUtils.d(isLoginFlow ? "Switch account with email code failed: " : "Switch account with email code failed: " + result.msg);
                    view.onLoginFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void sendVerifyCode(String areaCode, String phone) {
        RastarSdkUser.getInstance().verifyMobileFormat(activity, areaCode, phone, "login", new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    // Success here does not send a code. It only tells the view a captcha is
                    // needed, and the send happens later in sendVerifyCodeWithCaptcha.
                    view.onCaptchaRequired();
                } else {
                    view.onSendCodeError(result.msg);
                }
            }
        });
    }

    @Override
    public void loginByVerifyCode(final String areaCode, String phone, String code, final boolean isLoginFlow) {
        Bundle params = new Bundle();
        params.putString("mobile", String.format("%1s-%2s", areaCode, phone));
        // The code travels under "vcode", where the password path used "pwd".
        params.putString("vcode", code);
        view.showLoginProgress();
        RastarSdkUser.getInstance().loginRastar(activity, 8, params, isLoginFlow, null, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                boolean success = StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code;
                if (success) {
                    //成功
                    AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
                    if (accountInfo != null &&  accountInfo.getFirstLogin() != 0) {
                        // Same first-login rule as the password path, with a separate event name.
                        RastarSdkTrack.getInstance().eventTracking("login_phonenumber_success", null);
                    }
                    view.onLoginSuccess();
                    RastarUserImpl.getInstance().showFlowBallIfNeeded();
                    InternalAPI.globalCallback(result.code, result.msg, result.data);
                    LogUtils.d("Switch account with email code success.");
                } else {
                    //失败
                    LogUtils.d(isLoginFlow ? "Switch account with email code failed: " : "Switch account with email code failed: " + result.msg);
                    view.onLoginFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void sendVerifyCodeWithCaptcha(String areaCode, String phone, String type, String captchaToken) {
        // The type comes from the caller rather than being fixed, and the captcha token goes with
        // it. Failures go to a captcha-specific error callback.
        RastarSdkUser.getInstance().sendMobileVCode(activity, areaCode, phone, type, captchaToken, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    view.onSendCodeSuccess(result.msg);
                } else {
                    view.onCaptchaSendCodeError(result.msg);
                }
            }
        });
    }

    @Override
    public void loadAreaCodes(Context context) {
        MobileAreaCodeData data = RastarSdkCore.getInstance().getMobileAreaCodeData();
        // With no cached data the area codes are requested using the application context.
        // Otherwise the cached object is handed to the view at once.
        if (data == null) {
            LogUtils.e("手机号注册登录页面，无法获取缓存的手机区域代码数据，需要重新调用请求接口请求！");
            RastarSdkCore.getInstance().requestMobileAreaCodeData(context.getApplicationContext(), null, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    if(StatusCode.HTTP_SUCCESS == result.code) {
                        // Reads the cache again after success rather than using result.data.
                        view.onAreaCodeDataLoaded(RastarSdkCore.getInstance().getMobileAreaCodeData());
                    } else {
                        view.onAreaCodeDataLoadFailed(result.msg);
                    }
                }
            });
        } else{
            view.onAreaCodeDataLoaded(data);
        }
    }

}
