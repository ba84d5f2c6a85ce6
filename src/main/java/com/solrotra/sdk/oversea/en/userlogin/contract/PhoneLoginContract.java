/*
 * Pairs the phone-login presenter with its view. The view hands the area code, the number and
 * either a password or a verification code to the presenter, and hears back through progress,
 * success, failure, tip and area-code callbacks. Sending a code runs in two steps, sendVerifyCode
 * and then sendVerifyCodeWithCaptcha, with onCaptchaRequired between them.
 */
package com.solrotra.sdk.oversea.en.userlogin.contract;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

/**
 * 登录 - 手机 MVP 接口
 */
public interface PhoneLoginContract {

    interface PhoneLoginPresenterContract extends BasePresenter {

        void loginByPassword(String areaCode, String phone, String pwd, boolean isLoginFlow);

        void loginByVerifyCode(String areaCode, String phone, String code, boolean isLoginFlow);

        /**
         * Checks the number; a valid one leads to onCaptchaRequired.
         */
        void sendVerifyCode(String areaCode, String phone);

        /**
         * Second step of sending a code, carrying the captcha token. The view has a separate error
         * callback for this step, onCaptchaSendCodeError, beside onSendCodeError.
         */
        void sendVerifyCodeWithCaptcha(String areaCode, String phone, String type, String captchaToken);

        void loadAreaCodes(Context context);
    }

    interface PhoneLoginView extends BaseView<PhoneLoginPresenterContract> {

        void showLoginProgress();

        void hideLoading();

        void onLoginSuccess();

        void onLoginFailed(String msg);

        void onCaptchaRequired();

        void onSendCodeError(String msg);

        void onSendCodeSuccess(String msg);

        void onCaptchaSendCodeError(String msg);

        void onAreaCodeDataLoaded(MobileAreaCodeData data);

        void onAreaCodeDataLoadFailed(String msg);

        void showTips(String msg);
    }
}
