/*
 * Confirmation step of account switching, run on the UI thread by SwitchAccountTask when a user is
 * logged in. It shows an alert whose message depends on whether the current user is a visitor. The
 * confirm button, the cancel button and a dialog cancel are wired to three listener classes, and
 * each listener reaches the original request through the task field.
 */
package com.solrotra.sdk.oversea.en.userlogin;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

class ShowSwitchAccountDialog implements Runnable {

    /**
     * Carries the activity, extra info and callback of the switch request for the listeners to
     * read.
     */
    final SwitchAccountTask task;

    ShowSwitchAccountDialog(final SwitchAccountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BaseDialog dialog = new AlertDialog(task.activity).setTitleText(R.string.rastar_sdk_prompt)
                .setMessage(RastarSdkUser.getInstance().isVisitor() ?
                        R.string.rastar_sdk_guest_switch_account_tips
                        : R.string.rastar_sdk_ask_confirm_sign_out)
                .setPositiveButton(R.string.rastar_sdk_confirm,
                        new SwitchConfirmClickListener(this))
                .setNegativeButton(R.string.rastar_sdk_cancel,
                        new SwitchCancelClickListener(this));
        dialog.setOnCancelListener(new SwitchCancelListener(this));
        dialog.show();
    }
}
