/*
 * MVP contract for resetting a password by email: the presenter sends a code, checks it and resets
 * the password, and the view clears input, switches steps and shows error or message text.
 */
package com.solrotra.sdk.oversea.en.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface ResetContract {
    interface ResetView extends BaseView<Presenter> {
        void clearInput();
        void setStep(int step);
        void showError(String errorMsg);
        void showMessage(String errorMsg);
    }

    interface Presenter extends BasePresenter {
        void sendCode(final String email, final String codeTye);
        void checkCode(final String email ,final String captchaKey);
        void resetPassword(final String email ,final String captchaKey);
    }
}
