/*
 * Dialog that asks the user to pick a payment route (close, a first pay option or another option)
 * and reports the choice. showDialog stores the PayInfo and callback, sets the choice listener and
 * shows the dialog. show registers a user observer and dismiss unregisters it, so the dialog
 * closes itself if it is told the user became invalid while it is open. Only the cancel paths
 * report SDK_PAY_CANCEL to the callback. The listener receives 1, 2 or 3 for close, the first
 * option and the other option, and is not told about back-key cancels.
 */
package com.solrotra.sdk.oversea.en.payselector;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.observer.UserObserver;

public class PaymentSelectorDialog extends BaseDialog<PaymentSelectorDialog> implements View.OnClickListener {

    private PayInfo payInfo;
    private DialogInterface.OnClickListener listener;
    private RastarCallback callback;
    private TextView otherPayView;

    /**
     * Closes the dialog when notified that the user is invalid; the dismiss override then removes
     * this observer.
     */
    private final UserObserver userObserver = new UserObserver() {
        @Override
        public void onUserInvalid() {
            dismiss();
        }
    };

    private PaymentSelectorDialog(Context context) {
        super(context);
    }

    /**
     * Button taps and cancels both close through here, so the observer registered in show is
     * removed on each of these paths.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        RastarSdkUser.getInstance().unregisterObserver(userObserver);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses first. Only the close button also sends SDK_PAY_CANCEL to the
        // callback. The listener receives this dialog with 1 for close, 2 for the first pay option
        // and 3 for the other option.
        int id = v.getId();
        if (R.id.rs_ibtn_pay_selector_close == id) {
            dismiss();
            LogUtils.d("user cancel pay. on click cancel btn.");
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
            if (listener != null) listener.onClick(this, 1);
        } else if (R.id.rs_ll_pay_selector_google_pay == id) {
            dismiss();
            if (listener != null) listener.onClick(this, 2);
        } else if (R.id.rs_ll_pay_selector_other_pay == id) {
            dismiss();
            if (listener != null) listener.onClick(this, 3);
        }
    }

    @Override
    public View onCreateView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_dialog_payment_selector, null);
        otherPayView = contentView.findViewById(R.id.rs_tv_pay_selector_other_pay);
        contentView.findViewById(R.id.rs_ibtn_pay_selector_close).setOnClickListener(this);
        contentView.findViewById(R.id.rs_ll_pay_selector_google_pay).setOnClickListener(this);
        contentView.findViewById(R.id.rs_ll_pay_selector_other_pay).setOnClickListener(this);
        setCancelable(true);
        // The back key cancels the dialog, which reports SDK_PAY_CANCEL to the callback but does
        // not call the listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d("user cancel pay. on click back key down.");
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
            }
        });
        // Taps outside the dialog do nothing, so a cancel comes only from the back key or the
        // close button.
        setCanceledOnTouchOutside(false);
        return contentView;
    }

    @Override
    public void setMaxHeight() {
        // Lets the dialog use up to the full screen height.
        mMaxHeight = mDisplayMetrics.heightPixels;
    }

    @Override
    public void setUiBeforeShow() {
        // The other option's label comes from the "other_pay_title" extra and falls back to the
        // default string when that extra is empty or missing.
        String otherPayTitle = payInfo.getStringExtra("other_pay_title");
        if (TextUtils.isEmpty(otherPayTitle)) {
            otherPayView.setText(R.string.rastar_sdk_other_payment);
        } else {
            otherPayView.setText(otherPayTitle);
        }
    }

    @Override
    public void show() {
        // The observer is registered only after super.show, which pairs it with the removal in
        // dismiss.
        super.show();
        RastarSdkUser.getInstance().registerObserver(userObserver);
    }

    /**
     * 创建支付选择框实例并显示
     * @param context 上下文
     * @param payInfo 支付信息
     * @param listener 选择监听
     * @param callback 支付回调
     * @return 已显示的支付选择框
     */
    public static PaymentSelectorDialog showDialog(Context context, PayInfo payInfo, DialogInterface.OnClickListener listener, RastarCallback callback) {
        PaymentSelectorDialog dialog = new PaymentSelectorDialog(context);
        // payInfo and callback are stored before show because the label setup and the cancel paths
        // read them.
        dialog.setPayArgs(payInfo, callback);
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * 设置支付信息和支付回调
     */
    private void setPayArgs(PayInfo payInfo, RastarCallback callback) {
        this.payInfo = payInfo;
        this.callback = callback;
    }

    private void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
