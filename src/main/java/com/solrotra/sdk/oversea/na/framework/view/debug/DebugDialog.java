/*
 * Shows a debug dialog with a title, a message and a confirm button that dismisses it. The static
 * helper shows it only when the Debug_Switch property is true. onCreateView inflates the layout,
 * caches the three views and sizes the root to a share of the screen width. setUiBeforeShow then
 * fills in the text and wires the button, so it needs those cached views.
 */
package com.solrotra.sdk.oversea.na.framework.view.debug;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

public class DebugDialog extends BaseDialog<DebugDialog> {
    private String title = "no bug";
    private String msg = "nothing happen!";

    private TextView titleTv;
    private TextView msgTv;
    private Button confirmBtn;

    public DebugDialog(Context context, String title, String msg) {
        super(context);
        this.title = title;
        this.msg = msg;
    }

    public static void showDebugDialog(Context context, String title, String msg) {
        // A missing property counts as false, so the dialog stays hidden unless it is enabled.
        if (RSProperties.getInstance().getBoolean("Debug_Switch", false)) {
            new DebugDialog(context, title, msg).show();
        }
    }

    @Override
    public View onCreateView() {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_debug_dialog, null);

        titleTv = v.findViewById(R.id.rs_dd_title_tv);
        msgTv = v.findViewById(R.id.rs_dd_msg_tv);
        confirmBtn = v.findViewById(R.id.rs_dd_confirm_btn);

        // Dialog width: 3/4 of the screen in landscape, 4/5 in portrait
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide portrait screen gives 1080*4/5 = 864; multiplying before
        // dividing avoids truncating the fraction.
        int width = ScreenUtils.isLandscape(getContext()) ? dm.widthPixels * 3 / 4 : dm.widthPixels * 4 / 5;

        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Inflating with a null parent leaves the root without layout params, so they are created
        // here with the computed width and a wrapped height.
        if (null == params) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        v.setLayoutParams(params);

        return v;
    }

    @Override
    public void setUiBeforeShow() {
        titleTv.setText(title);
        msgTv.setText(msg);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
