/*
 * Click handler for the dialog that LoginResultHandler shows for result code 1000010. It reports
 * the original message and data to the login callback with status SDK_EXIT_SUCCESS and does not
 * dismiss the dialog itself.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;

class ForbidRegisterClickListener implements DialogInterface.OnClickListener {
    final LoginResultHandler handler;

    ForbidRegisterClickListener(LoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RastarResult.onResult(this.handler.callback, StatusCode.SDK_EXIT_SUCCESS, this.handler.result.msg, this.handler.result.data);
    }
}
