/*
 * Confirmation dialog asking whether to hide the floating ball. It cannot be dismissed by back or
 * an outside touch, so it ends only through its two buttons or a programmatic cancel, and each
 * path tells FloatManager what to do with the ball and its stored visibility.
 */
package com.solrotra.sdk.oversea.en.floatwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

public class HideBallDialog extends BaseDialog<HideBallDialog> {

    public HideBallDialog(Context context) {
        super(context);
        // Together with setCancelable(false) this forces a choice between the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Runs only on cancel(), such as when FloatManager.release closes an open dialog; the
        // ball's stored visibility is then restored to visible.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FloatManager.getInstance().setFloatBallVisible(true);
            }
        });
    }

    @Override
    public View onCreateView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_hide_ball_dialog, null);
        root.findViewById(R.id.rs_fw_hide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm hides the ball now and stores it as not visible.
                dismiss();
                FloatManager.getInstance().hideFloatBall();
                FloatManager.getInstance().setFloatBallVisible(false);
            }
        });

        root.findViewById(R.id.rs_fw_hide_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel shows the ball again, still subject to showFloatBall's login and setting
                // checks, and stores it as visible.
                dismiss();
                FloatManager.getInstance().showFloatBall();
                FloatManager.getInstance().setFloatBallVisible(true);
            }
        });
        return root;
    }

    @Override
    public void setUiBeforeShow() {

    }
}
