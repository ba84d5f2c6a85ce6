/*
 * On confirmation, passes the stored activity, extra info and callback to restartSwitchAccount,
 * which logs out, hides the float ball and opens the login screen in switch mode.
 */
package com.solrotra.sdk.oversea.en.userlogin;

import android.content.DialogInterface;

class SwitchConfirmClickListener implements DialogInterface.OnClickListener {

    final ShowSwitchAccountDialog dialog;

    SwitchConfirmClickListener(final ShowSwitchAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SwitchAccountTask switchAccountTask = this.dialog.task;
        switchAccountTask.owner.restartSwitchAccount(switchAccountTask.activity,
                switchAccountTask.extInfo, switchAccountTask.callback);
    }
}
