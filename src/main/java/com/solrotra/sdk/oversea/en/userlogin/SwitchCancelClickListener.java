/*
 * Sends SDK_SWITCH_ACCOUNT_CANCEL to the switch request's callback when the confirmation dialog's
 * cancel button is tapped; the user is not logged out and no login screen opens.
 */
package com.solrotra.sdk.oversea.en.userlogin;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;

class SwitchCancelClickListener implements DialogInterface.OnClickListener {
    final ShowSwitchAccountDialog dialog;

    SwitchCancelClickListener(final ShowSwitchAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RastarResult.onResult(this.dialog.task.callback, StatusCode.SDK_SWITCH_ACCOUNT_CANCEL,
                "User canceled", null);
    }
}
