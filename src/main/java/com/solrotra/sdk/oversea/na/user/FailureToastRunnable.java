/*
 * Shows the failed unfreeze response's message as a short toast. The toast uses the activity of
 * the LoginResultHandler reached through RetryResultCallback and its RetryClickListener, and
 * RetryResultCallback posts this runnable to the UI thread.
 */
package com.solrotra.sdk.oversea.na.user;

import android.widget.Toast;

import com.solrotra.sdk.oversea.na.api.RastarResult;

class FailureToastRunnable implements Runnable {
    final RetryResultCallback resultCallback;
    final RastarResult result;

    FailureToastRunnable(RetryResultCallback retryResultCallback, RastarResult rastarResult) {
        this.resultCallback = retryResultCallback;
        this.result = rastarResult;
    }

    @Override
    public void run() {
        Toast.makeText(this.resultCallback.listener.handler.activity, this.result.msg, Toast.LENGTH_SHORT).show();
    }
}
