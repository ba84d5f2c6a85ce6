/*
 * MVP contract for phone binding and area codes. The presenter binds or changes a phone number,
 * loads area codes, checks a captcha and sends SMS codes, and the view shows area code data, a
 * countdown, the code and phone, loading state, and errors tagged with an int action or plain
 * notices.
 */
package com.solrotra.sdk.oversea.en.floatwindow.contract;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

public interface PhoneAreaContract {
    interface PhoneAreaView extends BaseView<Presenter> {
        void showAreaCodes(MobileAreaCodeData codeData);
        void showCountdown(int countdown);
        void showCode(String phoneCode);
        void showPhone(String phone);
        void hideLoading();
        void showLoading();
        void showError(int action, String msg);
        void showNotice(String notice);
    }
    interface Presenter extends BasePresenter {
        void bindPhone(String code, String phone, String vCode, String captchaKey);
        void changePhone(String oldPhone, String newPhone, String vCode, String captchaKey);
        void loadAreaCodes(Context context, boolean isForeign);
        void checkCaptcha(String vCode, String captchaKey, String phone, int action);
        void sendSmsCode(String extra, String vCode, String phone, String captchaKey);
    }

    /**
     * Four int codes, 1 to 4, shared by every implementer of this contract.
     */
    int CODE_ONE = 1;
    int CODE_TWO = 2;
    int CODE_THREE = 3;
    int CODE_FOUR = 4;
}
