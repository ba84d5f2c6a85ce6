/*
 * Base type for a platform UI provider that supplies the dialogs and views the SDK shows for exit,
 * server or network failure, forbidden payment, permission requests and payment choices. Every
 * platform must implement the abstract methods. The others return null or do nothing by default,
 * so a caller must allow for a null Dialog from showForbidRegisterDialog, showAccountFrozenDialog
 * and showPaymentAgeConfirmDialog.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.List;

/**
 * SDK的UI控件持有者，使不同的平台可各自实现其所需的对话框等UI控件并在合适的地方调用到。
 *
 */
public abstract class RSUIHolder {

    /**
     * Pay close button
     */
    public static final int BUTTON_PAY_CLOSE = 1;

    /**
     * Button ids are the distinct ints 1 to 6, grouped as close, payment channel and age level.
     * Code that tells buttons apart by id depends on these values staying distinct.
     */
    public static final int BUTTON_GOOGLE_PAY = 2;
    public static final int BUTTON_OTHER_PAY = 3;

    /**
     * The three age-level ids follow in order as 4, 5 and 6, right after the payment-channel ids 2
     * and 3.
     */
    public static final int BUTTON_PAY_AGE_LEVEL_ONE = 4;
    public static final int BUTTON_PAY_AGE_LEVEL_TWO = 5;
    public static final int BUTTON_PAY_AGE_LEVEL_THREE = 6;

    public abstract String getCommonErrorMsg(Context context);

    public abstract String getSdkRegion();

    public abstract Dialog showExitDialog(Context context, LogoutDialogData logoutData, DialogInterface.OnClickListener listener);

    public abstract Dialog showServerInvalidDialog(Context context, DialogInterface.OnClickListener listener);

    public abstract Dialog showNetworkInvalidDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);

    public abstract Dialog showForbidPayDialog(Context context, CharSequence msg, DialogInterface.OnClickListener positiveListener);

    /**
     * showForbidPayDialog above is required, while this dialog and the frozen-account dialog below
     * are optional and return null unless overridden.
     */
    public Dialog showForbidRegisterDialog(Context context, CharSequence msg, DialogInterface.OnClickListener positiveListener) {
        return null;
    }

    public Dialog showAccountFrozenDialog(Context context, CharSequence msg, DialogInterface.OnClickListener positiveListener,
                                          DialogInterface.OnClickListener negativeListener) {
        return null;
    }

    public abstract void showPermissionRationaleDialog(Context context, List<RSPermissionWrapper> permissionWrappers, DialogInterface.OnClickListener listener);

    public abstract void showPermissionStatementDialog(Context context, List<RSPermissionWrapper> permissionWrappers, DialogInterface.OnClickListener confirm);

    /**
     * Of the three permission dialogs, only this one also takes a requestCode supplied by the
     * caller.
     */
    public abstract void showPermissionSettingDialog(Context context, List<RSPermissionWrapper> permissionWrappers, DialogInterface.OnClickListener confirm, int requestCode);

    public Dialog showPaymentAgeConfirmDialog(Context context, DialogInterface.OnClickListener level, RastarCallback callback) {
        return null;
    }

    /**
     * Empty by default, so without an override no dialog appears and neither the button listener
     * nor the callback ever fires.
     */
    public void showPaymentSelectedDialog(Context context, PayInfo paymentInfo, DialogInterface.OnClickListener button, RastarCallback callback) {

    }

    public void showLoginSuccessView(int loginType, UserDetail userDetail) {
    }

    /**
     * Abstract, like dispose in RSAbsCore, so every platform must supply its own release step.
     */
    public abstract void dispose();
}
