/*
 * Sends password change requests through RastarSdkUser and passes each result back to a ResetView:
 * code 200 clears the input, and any other code shows the server message. resetPassword and
 * checkCode both call changePwdByOldPwd with a null old password, and only checkCode also updates
 * the stored account's password flag. sendCode goes through changePwdByEmail instead. The
 * presenter holds only the context and view it was built with, so calls need no particular order.
 */
package com.solrotra.sdk.oversea.en.account.presenter;

import android.content.Context;

import com.solrotra.sdk.oversea.en.floatwindow.contract.ResetContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * Presenter for setting or resetting the account password.
 */
public class PasswordPresenter implements ResetContract.Presenter {

    /**
     * Passed to every SDK request; checkCode also uses its application context when persisting
     * account info.
     */
    private Context context;
    private ResetContract.ResetView view;

    public PasswordPresenter(Context context, ResetContract.ResetView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void resetPassword(String email, String newPwd) {
        // The old password is passed as null. On 200 only the input is cleared, and the stored
        // account info is left as it was, which is where this differs from checkCode.
        RastarSdkUser.getInstance().changePwdByOldPwd(context, null, newPwd, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (StatusCode.HTTP_SUCCESS == rastarResult.code) {
                    view.clearInput();
                } else {
                    view.showMessage(rastarResult.msg);
                }
            }
        });
    }

    /**
     * On success the local password flag is set to 1 and persisted before the input is cleared.
     * That makes PlatformBindPresenter.isValid return true afterwards. With no account info, only
     * the input is cleared.
     */
    @Override
    public void checkCode(String email, String newPwd) {
        RastarSdkUser.getInstance().changePwdByOldPwd(context, null, newPwd, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (StatusCode.HTTP_SUCCESS == rastarResult.code) {
                    AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
                    if (accountInfo != null) {
                        // The flag is changed on the shared AccountInfo object first, so
                        // updateAccountInfo saves the new value.
                        accountInfo.setIsPasswordSet(1);
                        RastarSdkUser.getInstance().updateAccountInfo(context.getApplicationContext(), accountInfo);
                    }
                    // This runs whether or not account info was found, so the view is cleared on
                    // every 200.
                    view.clearInput();
                } else {
                    view.showMessage(rastarResult.msg);
                }
            }
        });
    }

    /**
     * Same handling as ResetPasswordPresenter.submit, including the 8001 and 8002 global
     * callbacks.
     */
    @Override
    public void sendCode(String email, final String newPwd) {
        RastarSdkUser.getInstance().changePwdByEmail(context, email, newPwd, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.HTTP_SUCCESS){
                    view.clearInput();
                    // The success report carries the result data, while the failure report below
                    // carries the message text instead.
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_SUCCESS, "account reset password success", rastarResult.data);
                }else {
                    view.showMessage(rastarResult.msg);
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_FAIL, "account reset password fail", rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
