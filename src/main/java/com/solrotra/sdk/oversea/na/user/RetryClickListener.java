/*
 * Handles the retry button of the frozen-account dialog. It asks UserApiUtils.unfreezeAccount to
 * unfreeze the account and hands the open dialog to RetryResultCallback, which dismisses it only
 * on success.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

class RetryClickListener implements DialogInterface.OnClickListener {
    final LoginResultHandler handler;

    RetryClickListener(LoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        UserApiUtils.unfreezeAccount(this.handler.activity, new RetryResultCallback(this, dialog));
    }
}
