/*
 * MVP contract for account verification: the presenter verifies credentials, checks an account or
 * verifies with extra data, each with a code type, and the view reports results as action-tagged
 * errors, notices, toasts and loading state.
 */
package com.solrotra.sdk.oversea.en.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface VerifyContract {
    /**
     * Action values 1 and 2, available to every implementer alongside showError's int action
     * parameter.
     */
    int ACTION_ONE = 1;
    int ACTION_TWO = 2;

    interface VerifyView extends BaseView<Presenter> {
        void showError(int action, String msg);
        void showLoading();
        void hideLoading();
        void showNotice(String text);
        void showToast(String text);
    }
    interface Presenter extends BasePresenter {
        void verify(String username, String passwd, String codeType);
        void checkAccount(String username, String codeType);
        void verifyWithExtra(String code, String extra, String vCode, String codeType);
    }
}
