/*
 * Carries the platform login fields on to the bind request. When run, it calls
 * UserApiUtils.bindAccount with the owning BindLoginCallback's activity, bind type and caller
 * callback, and that callback receives the bind result.
 */
package com.solrotra.sdk.oversea.na.user;

import android.os.Bundle;

import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

class BindDataRunnable implements Runnable {
    final BindLoginCallback bindCallback;
    final Bundle data;

    BindDataRunnable(BindLoginCallback bindLoginCallback, Bundle bundle) {
        this.bindCallback = bindLoginCallback;
        this.data = bundle;
    }

    @Override
    public void run() {
        UserApiUtils.bindAccount(this.bindCallback.activity, this.data, this.bindCallback.bindType, this.bindCallback.callback);
    }
}
