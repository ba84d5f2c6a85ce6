/*
 * Callbacks for SDK results, one group per flow: init, login, account switch, pay, logout and
 * exit; login and switch successes carry the session token.
 */
package com.dorverio.sdk.wrapper.runtime;

/**
 * 功  能：SDK事件回调，SDKProxy把SDK的结果码转成这些调用
 */
public interface SDKEventHandler {

    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(String token);

    void onLoginFail(String msg);

    void onLoginCancel();

    void onSwitchSuccess(String token);

    void onSwitchFail(String msg);

    void onSwitchCancel();

    void onPaySuccess();

    void onPayFail(String msg);

    void onPayCancel();

    void onLogoutSuccess();

    void onExitSuccess();
}
