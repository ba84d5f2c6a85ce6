/*
 * MVP contract for editing account details: the view shows name, email, avatar, errors and a
 * loading state, while the presenter takes requests to check an old value, change a name, update
 * info from a path and name, and submit an email change with a captcha key.
 */
package com.solrotra.sdk.oversea.en.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface ModifyContract {
    interface ModifyView extends BaseView<Presenter> {
        void showName(String name);
        void showEmail(String email);
        void showAvatar(String url);
        void showError(String errorMsg);
        void showLoading();
    }

    interface Presenter extends BasePresenter {
        void checkOld(final String building);
        void changeName(final String giantName, final String realName);
        void updateInfo(final String path, final String name);
        void submitChange(final String email ,final String captchaKey);
    }
}
