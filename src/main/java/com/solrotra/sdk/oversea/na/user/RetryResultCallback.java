/*
 * Acts on the unfreeze response for the frozen-account dialog. Code 200 dismisses the dialog and
 * shows the response message as a toast; only when the failed login was type 5 does it also repeat
 * loginSl with the same flow flag, extra params and callback, and other login types get just the
 * toast. Any other code leaves the dialog open and shows the failure message as a toast.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

import java.util.HashMap;

class RetryResultCallback implements RastarCallback {
    final RetryClickListener listener;
    final DialogInterface dialog;

    RetryResultCallback(RetryClickListener retryClickListener, DialogInterface dialogInterface) {
        this.listener = retryClickListener;
        this.dialog = dialogInterface;
    }

    @Override
    public void onResult(final RastarResult result) {
        if (200 == result.code) {
            this.dialog.dismiss();
            InternalAPI.runOnUIThread(new SuccessToastRunnable(this, result));
            if (5 == this.listener.handler.loginType) {
                HashMap extraParams;
                // The login methods store the extra_params entry only when the original call had
                // non-empty extra params, so an empty map comes back as null here.
                if (this.listener.handler.extraData == null || !this.listener.handler.extraData.containsKey("extra_params")) {
                    extraParams = null;
                } else {
                    extraParams = (HashMap) this.listener.handler.extraData.getSerializable("extra_params");
                }
                this.listener.handler.manager.loginSl(this.listener.handler.activity, this.listener.handler.isLoginFlow, extraParams, this.listener.handler.callback);
            }
        } else {
            InternalAPI.runOnUIThread(new FailureToastRunnable(this, result));
        }
    }
}
