/*
 * Passes the result of the channel user component's login, started by LoginWithUserRunnable, to
 * UserAccountManager.handleCchLoginResult with that runnable's activity and caller callback, so it
 * follows the same path as LoginCallback.
 */
package com.solrotra.sdk.oversea.na.user;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

class LoginWithUserCallback implements RastarCallback {
    final LoginWithUserRunnable runnable;

    LoginWithUserCallback(LoginWithUserRunnable loginWithUserRunnable) {
        this.runnable = loginWithUserRunnable;
    }

    @Override
    public void onResult(RastarResult result) {
        this.runnable.manager.handleCchLoginResult(this.runnable.activity, result, this.runnable.callback);
    }
}
