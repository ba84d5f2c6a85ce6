/*
 * Forwards a channel login result from the user component to
 * UserAccountManager.handleCchLoginResult, together with the activity and caller callback held by
 * the LoginRunnable that created it.
 */
package com.solrotra.sdk.oversea.na.user;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

class LoginCallback implements RastarCallback {
    final LoginRunnable runnable;

    LoginCallback(LoginRunnable loginRunnable) {
        this.runnable = loginRunnable;
    }

    @Override
    public void onResult(RastarResult result) {
        this.runnable.manager.handleCchLoginResult(this.runnable.activity, result, this.runnable.callback);
    }
}
