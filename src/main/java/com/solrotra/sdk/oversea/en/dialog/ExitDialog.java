/*
 * Shows an exit prompt that displays either a default tips text or a remote image taken from the
 * LogoutDialogData dialog url and loaded through Picasso. All taps arrive at onClick. The image
 * opens the data's target url in an ACTION_VIEW activity. The continue and confirm-exit buttons
 * both report to one DialogInterface listener, and each of the three taps then dismisses the
 * dialog. The content choice is made only in setUiBeforeShow, so setLogoutData must be called
 * before that to take effect.
 */
package com.solrotra.sdk.oversea.en.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.squareup.picasso.Picasso;

public class ExitDialog extends BaseDialog<ExitDialog> implements View.OnClickListener {

    private String tag = "ExitDialog";

    private TextView tipsText;
    private ImageView imageView;
    private DialogInterface.OnClickListener clickListener;
    private LogoutDialogData logoutData;

    public ExitDialog(Context context) {
        super(context);
    }

    public ExitDialog(Context context, boolean isPopupStyle) {
        super(context, isPopupStyle);
    }

    public ExitDialog setLogoutData(LogoutDialogData logoutData) {
        this.logoutData = logoutData;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rs_iv_exit_image) {
            if (logoutData != null && !TextUtils.isEmpty(logoutData.getTarget_url())) {
                Uri uri = Uri.parse(logoutData.getTarget_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
                LogUtils.d(tag + ": open target url--" + logoutData.getTarget_url());
            }
            // This dismiss runs even when there is no target url, so tapping the image always
            // closes the dialog.
            dismiss();
        } else if (id == R.id.rs_btn_exit_continue_game) {

            if (clickListener != null) {
                // Continuing the game is reported as BUTTON_POSITIVE and the exit confirmation
                // below as BUTTON_NEGATIVE, so a listener must branch on that argument.
                clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        } else if (id == R.id.rs_btn_exit_confirm_exit) {
            if (clickListener != null) {
                clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            dismiss();
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_dialog_exit, null);
        tipsText = view.findViewById(R.id.rs_tv_exit_tips);
        imageView = view.findViewById(R.id.rs_iv_exit_image);
        imageView.setOnClickListener(this);

        view.findViewById(R.id.rs_btn_exit_confirm_exit).setOnClickListener(this);
        view.findViewById(R.id.rs_btn_exit_continue_game).setOnClickListener(this);
        // Outside touches and the back key may cancel this dialog, and such a cancel never reaches
        // clickListener, because only onClick calls it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // A null LogoutDialogData or an empty dialog url falls back to the tips text; otherwise
        // the image view is shown, and Picasso fills it asynchronously.
        if (logoutData == null) {
            switchContent(true);
        }else {
            String url = logoutData.getDialog_url();
            if (TextUtils.isEmpty(url)) {
                switchContent(true);
            }else {
                switchContent(false);
                Picasso.get().load(url).into(imageView);
            }
        }
    }

    public ExitDialog setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Keeps the tips text and the image mutually exclusive: true shows the text and false shows
     * the image.
     */
    private void switchContent(boolean isShowDefaultContent) {
        if (isShowDefaultContent) {
            tipsText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }else {
            tipsText.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
