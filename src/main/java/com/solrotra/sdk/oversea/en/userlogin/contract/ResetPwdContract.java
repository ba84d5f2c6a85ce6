/*
 * Pairs the password reset presenter with its view. The view's progress, success and failure
 * callbacks take one of the stage ids listed on the type, so a single view serves all three reset
 * paths.
 */
package com.solrotra.sdk.oversea.en.userlogin.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * 重置密码 MVP 接口. Stage ids: 1 email code, 2 bound email, 3 bound mobile.
 */
public interface ResetPwdContract {

    interface ResetPwdPresenterContract extends BasePresenter {

        void resetPwdByEmail(String email, String pwd);

        void changePwd(String bindEmail, String pwd);

        void resetPwdByPhone(String bindMobile, String pwd);
    }

    interface ResetPwdView extends BaseView<ResetPwdPresenterContract> {

        void showProgress(int stage);

        void onResetSuccess(int stage);

        void onResetFailed(int stage, String msg);

        void showTips(String tips);
    }
}
