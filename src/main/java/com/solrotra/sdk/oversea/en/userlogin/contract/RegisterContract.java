/*
 * Pairs the account registration presenter with its view. The presenter checks a user name, sends
 * an email code and registers with user name, passport, password and code. The view hears back
 * through start, success, error and tip callbacks.
 */
package com.solrotra.sdk.oversea.en.userlogin.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * 注册页面 - 账号 MVP 接口
 */
public interface RegisterContract {

    interface RegisterPresenter extends BasePresenter {

        /**
         * 注册，成功后按登录处理
         */
        void register(String userName, String passport, String pwd, String vCode, boolean isLoginFlow);

        /**
         * 检查用户名是否可用
         */
        void checkAccount(String userName);

        /**
         * 发送邮箱验证码
         */
        void sendVerifyCode(String email);
    }

    /**
     * A name check ends in onRequestFinished or showDialogError, as their comments say; the other
     * failures each have their own callback.
     */
    interface RegisterView extends BaseView<RegisterPresenter> {

        void onRequestStarted();

        /**
         * 用户名可用
         */
        void onRequestFinished();

        /**
         * 用户名不可用
         */
        void showDialogError(String error);

        void onRegisterSuccess();

        void onRegisterFailed(String error);

        void onSendCodeFailed(String error);

        void onVerifyCodeError(String error);

        void showTips(String tips);
    }
}
