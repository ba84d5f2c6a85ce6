/*
 * Sends SDK_SWITCH_ACCOUNT_CANCEL to the switch request's callback when the confirmation dialog is
 * cancelled rather than answered with a button, which gives the same result as the cancel button.
 */
package com.solrotra.sdk.oversea.en.userlogin;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;

class SwitchCancelListener implements DialogInterface.OnCancelListener {

    final ShowSwitchAccountDialog dialog;

    SwitchCancelListener(final ShowSwitchAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RastarResult.onResult(this.dialog.task.callback, StatusCode.SDK_SWITCH_ACCOUNT_CANCEL,
                "User canceled", null);
    }
}
