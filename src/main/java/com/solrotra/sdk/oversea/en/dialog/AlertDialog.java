/*
 * Builds a two-button alert. Chainable setters store the title, message, button labels, listeners
 * and dismiss flags, and these values reach the views only in setUiBeforeShow. onCreateView
 * inflates the layout, and bindViews hides every view. setUiBeforeShow then shows the title and
 * message only when they are non-empty, wires both buttons, and calls updateButtons, which shows
 * each button only when it was given a label and shows the divider only when both were.
 * setUiBeforeShow dereferences the views bound in onCreateView, so it must run after onCreateView,
 * and setter calls made later reach the screen only on its next run.
 */
package com.solrotra.sdk.oversea.en.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

public class AlertDialog extends BaseDialog<AlertDialog> {

    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private View divider;

    private CharSequence title = "";
    private CharSequence message = "";
    private CharSequence negativeText = "";
    private CharSequence positiveText = "";

    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnClickListener positiveListener = null;

    /**
     * The button setters set these to true for a non-empty text or a non-zero resource id, and
     * updateButtons uses them alone to decide button and divider visibility.
     */
    private boolean hasNegative = false;
    private boolean hasPositive = false;

    /**
     * These are read at click time rather than when the listeners are wired, so a button listener
     * that changes them affects the dismissal of the same click.
     */
    private boolean dismissOnNegative = true;
    private boolean dismissOnPositive = true;

    public AlertDialog(Context context) {
        super(context);
        // Passing false stops a touch outside the dialog from cancelling it; only outside touches
        // are changed here.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.rastar_sdk_alert_dialog, null);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        }else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        }else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        negativeButton.setText(negativeText);
        // The stored listener runs first and receives this dialog and BUTTON_NEGATIVE; with no
        // listener, the click only dismisses, and only if dismissOnNegative allows it.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (dismissOnNegative) {
                    dismiss();
                }
            }
        });

        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (dismissOnPositive) {
                    dismiss();
                }
            }
        });
        updateButtons();
    }

    private void bindViews(View contentView) {
        titleView = contentView.findViewById(R.id.rsdk_tv_alert_dialog_title);
        messageView = contentView.findViewById(R.id.rsdk_tv_alert_dialog_msg);
        positiveButton = contentView.findViewById(R.id.rsdk_btn_alert_dialog_positive);
        negativeButton = contentView.findViewById(R.id.rsdk_btn_alert_dialog_negative);
        divider = contentView.findViewById(R.id.rsdk_view_alert_dialog_btn_divider);

        // Every view starts hidden, so nothing appears until setUiBeforeShow and updateButtons
        // decide from the stored values.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public AlertDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialog setTitleText(int id) {
        this.title = getContext().getString(id);
        return this;
    }
    public AlertDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        // Empty or null text makes updateButtons hide the button, but the listener is still stored
        // even though no visible button can fire it.
        this.hasPositive = !TextUtils.isEmpty(text);
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public AlertDialog setPositiveButton(int resId, final DialogInterface.OnClickListener listener) {
        // A resource id of 0 counts as no button and stores an empty label without a lookup, which
        // matches the empty-text case of the CharSequence overload.
        this.hasPositive = resId != 0;
        this.positiveText = resId != 0 ? getContext().getText(resId) : "";
        this.positiveListener = listener;
        return this;
    }

    public AlertDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialog setMessage(int id) {
        this.message = getContext().getText(id);
        return this;
    }

    public AlertDialog setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        this.hasNegative = !TextUtils.isEmpty(text);
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog setNegativeButton(int resId, final DialogInterface.OnClickListener listener) {
        this.hasNegative = resId != 0;
        this.negativeText = resId != 0 ? getContext().getText(resId) : "";
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog setDismissOnClick(boolean dismiss) {
        this.dismissOnNegative = dismiss;
        this.dismissOnPositive = dismiss;
        return this;
    }

    public AlertDialog setDismissOnClicks(boolean dismisOnNegativeClick, boolean dismisOnPositiveCLick) {
        this.dismissOnNegative = dismisOnNegativeClick;
        this.dismissOnPositive = dismisOnPositiveCLick;
        return this;
    }

    private void updateButtons() {
        if (positiveButton != null) {
            positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        }
        // Example: setPositiveButton("OK", l) with no negative call leaves hasPositive true and
        // hasNegative false, so only the positive button shows and the divider stays gone.
        divider.setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
    }
}
