package com.solrotra.sdk.oversea.na.user.observer;

/**
 * 用户状态观察者，由 RastarSdkUser.userInvalid 通知
 */
public interface UserObserver {

    /**
     * 当前用户失效（需要关闭支付、悬浮窗等依赖登录态的界面）
     */
    void onUserInvalid();
}
