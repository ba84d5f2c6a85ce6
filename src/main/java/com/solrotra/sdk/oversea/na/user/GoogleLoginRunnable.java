/*
 * Started on the UI thread by UserAccountManager's private loginWithGoogle after its permission
 * and account checks. It runs the Google user component's login with empty extra info and passes
 * the result to GoogleLoginCallback.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

class GoogleLoginRunnable implements Runnable {
    final UserAccountManager manager;
    final RSAbsUser user;
    final Activity activity;

    GoogleLoginRunnable(UserAccountManager manager, RSAbsUser user, Activity activity) {
        this.manager = manager;
        this.user = user;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.user.login(this.activity, "", new GoogleLoginCallback(this));
    }
}
