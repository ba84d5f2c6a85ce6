/*
 * Holds the arguments of one switch account request and decides the next step when run. With a
 * logged-in user it queues the confirmation dialog on the UI thread. Otherwise it opens the login
 * screen straight away in switch mode, type 2, with no confirmation.
 */
package com.solrotra.sdk.oversea.en.userlogin;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

class SwitchAccountTask implements Runnable {

    final RastarUserImpl owner;
    final Activity activity;
    final String extInfo;
    final RastarCallback callback;

    SwitchAccountTask(final RastarUserImpl owner, final Activity activity,
                      final String extInfo, final RastarCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (RastarSdkUser.getInstance().hadLogin()) {
            RastarSdkCore.getInstance().runOnUIThread(new ShowSwitchAccountDialog(this));
        } else {
            owner.startLoginActivity(activity, 2, callback);
        }
    }
}
