package com.solrotra.sdk.oversea.en.userlogin.contract;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

/**
 * 忘记密码 MVP 接口. The step numbers passed to the view name the stage that succeeded or
 * failed: 1 code sent, 2 code verified, or the resultType given to checkPhoneAccount.
 */
public interface ForgetPwdContract {

    interface ForgetPwdPresenterContract extends BasePresenter {

        void sendEmailCode(String email);

        void verifyEmailCode(String email, String code);

        void sendSmsCode(String areaCode, String mobile, String captchaToken);

        void checkPhoneAccount(String areaCode, String phone, int resultType);

        void verifyPhoneCode(String areaCode, String phone, String code);

        void loadAreaCodes(Context context);
    }

    interface ForgetPwdView extends BaseView<ForgetPwdPresenterContract> {

        void showProgress(int step);

        void onStepSuccess(int step, String msg, String param);

        void onStepFailed(int step, String msg);

        void showTips(String tips);

        void onAreaCodeData(MobileAreaCodeData areaCodeData);

        void onAreaCodeError(String error);
    }
}
