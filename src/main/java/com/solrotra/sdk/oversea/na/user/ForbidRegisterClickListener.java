package com.solrotra.sdk.oversea.na.user;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;

class ForbidRegisterClickListener implements DialogInterface.OnClickListener {
    final LoginResultHandler handler;

    ForbidRegisterClickListener(LoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RastarResult.onResult(this.handler.callback, 1003, this.handler.result.msg, this.handler.result.data);
    }
}
