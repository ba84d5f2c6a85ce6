package com.solrotra.sdk.oversea.en.userlogin.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * 登录/切换账号 - 邮箱 MVP 接口
 */
public interface EmailSwitchContract {

    interface EmailSwitchPresenterContract extends BasePresenter {

        void loginWithEmailPwd(String email, String pwd, boolean isLoginFlow);

        void loginWithEmailCode(String email, String emailCode, boolean isLoginFlow);

        /**
         * Sends a login code to an email that is bound to an account.
         */
        void sendPwdResetCode(String email);
    }

    interface EmailSwitchView extends BaseView<EmailSwitchPresenterContract> {

        void showLoginProgress();

        void onLoginSuccess();

        void onLoginFailed(String msg);

        void onSendCodeSuccess(String msg);

        void onSendCodeFailed(String msg);
    }
}
