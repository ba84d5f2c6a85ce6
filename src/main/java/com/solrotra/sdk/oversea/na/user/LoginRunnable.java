/*
 * Packages a channel login so it can be posted as a Runnable: the constructor stores the manager,
 * channel component, activity, extInfo and caller callback, and run starts the channel's login
 * with a LoginCallback built from this object.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * 渠道走CCH的登录: 在UI线程调用渠道登录, 结果交给 UserAccountManager.handleCchLoginResult
 */
class LoginRunnable implements Runnable {
    final UserAccountManager manager;
    final RSAbsUser user;
    final Activity activity;
    final String extInfo;
    final RastarCallback callback;

    LoginRunnable(UserAccountManager manager, RSAbsUser user, Activity activity, String extInfo, RastarCallback callback) {
        this.manager = manager;
        this.user = user;
        this.activity = activity;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.user.login(this.activity, this.extInfo, new LoginCallback(this));
    }
}
