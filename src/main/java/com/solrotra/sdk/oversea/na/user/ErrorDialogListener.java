package com.solrotra.sdk.oversea.na.user;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;

class ErrorDialogListener implements DialogInterface.OnClickListener {
    final LoginResultHandler handler;

    ErrorDialogListener(LoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        RastarResult.onResult(this.handler.callback, 2002, this.handler.result.msg, this.handler.result.data);
    }
}
