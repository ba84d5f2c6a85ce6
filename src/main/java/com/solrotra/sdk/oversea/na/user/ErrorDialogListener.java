/*
 * Handles the error button of the frozen-account dialog that LoginResultHandler shows. It closes
 * the dialog and reports the original result's message and data to the login callback as
 * SDK_LOGIN_FAIL.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;

class ErrorDialogListener implements DialogInterface.OnClickListener {
    final LoginResultHandler handler;

    ErrorDialogListener(LoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        RastarResult.onResult(this.handler.callback, StatusCode.SDK_LOGIN_FAIL, this.handler.result.msg, this.handler.result.data);
    }
}
