package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

class GoogleLoginRunnable implements Runnable {
    final UserAccountManager manager;
    final RSAbsUser user;
    final Activity activity;

    GoogleLoginRunnable(UserAccountManager manager, RSAbsUser rSAbsUser, Activity activity) {
        this.manager = manager;
        this.user = rSAbsUser;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.user.login(this.activity, "", new GoogleLoginCallback(this));
    }
}
