/*
 * Shows a centred loading box: a rounded, dark, translucent vertical panel with an indeterminate
 * spinner above one line of white text. BaseDialog calls onCreateView once to build the views and
 * setUiBeforeShow on each start. setUiBeforeShow shows mMessage, or the default loading string
 * when mMessage is null. setLoadingMessage may be called before or after the first show, because
 * the mMessage field carries the text until the view exists.
 */
package com.solrotra.sdk.oversea.na.framework.view.loading;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

/**
 * 加载等待框：转圈进度和一行提示文字，提示文字可随加载进度更新。
 */
public class LoadingDialog extends BaseDialog<LoadingDialog> {

    /**
     * Null until onCreateView runs on the first show.
     */
    private TextView mMessageView;
    /**
     * null shows the default "loading" text.
     */
    private String mMessage;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // dp converts to pixels, so 20dp on a density of 2.0 gives 40 px of padding on each side.
        int padding = dp(20);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth(dp(120));
        GradientDrawable background = new GradientDrawable();
        // The colour is black with alpha 0xCC (204 of 255), roughly 80 percent opaque.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(8));
        content.setBackground(background);

        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));

        mMessageView = new TextView(mContext);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(10);
        content.addView(mMessageView, messageParams);
        return content;
    }

    @Override
    public void setUiBeforeShow() {
        if (mMessage == null) {
            // This is the default text, used when no message was set before the show.
            mMessageView.setText(R.string.rastar_sdk_loading);
        } else {
            mMessageView.setText(mMessage);
        }
    }

    /**
     * 更新提示文字；before the first show it is kept and shown then.
     */
    public void setLoadingMessage(String message) {
        mMessage = message;
        // Before the first show the view does not exist yet, so only the field is stored, and
        // setUiBeforeShow applies it on start.
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    private int dp(int value) {
        // applyDimension returns a float, and the cast truncates it: 10dp at density 1.33 is 13.3,
        // which becomes 13 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mDisplayMetrics);
    }
}
