/*
 * MVP contract for setting a password: the presenter submits a password with its confirmation, and
 * the view clears input, moves to a step number and shows errors or messages.
 */
package com.solrotra.sdk.oversea.en.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface PasswordContract {
    interface PasswordView extends BaseView<Presenter> {
        void clearInput();
        void setStep(int step);
        void showError(String message);
        void showMessage(String message);
    }

    interface Presenter extends BasePresenter {
        void submit(final String pwd, final String confirm);
    }
}
