/*
 * Changes the password with changePwdByEmail and sends each result two ways: to the PasswordView
 * and to the SDK global callback. The presenter keeps no state beyond its context and view, and
 * subscribe and unSubscribe do nothing.
 */
package com.solrotra.sdk.oversea.en.account.presenter;

import android.content.Context;

import com.solrotra.sdk.oversea.en.floatwindow.contract.PasswordContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Presenter that changes the password using an email verification code.
 */
public class ResetPasswordPresenter implements PasswordContract.Presenter{

    /**
     * The context is handed to changePwdByEmail for each submit.
     */
    private Context context;
    private PasswordContract.PasswordView view;

    public ResetPasswordPresenter(Context context, PasswordContract.PasswordView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
    /**
     * Success clears the input and reports 8001 with the result data to the global callback.
     * Failure shows the message and reports 8002 with the message.
     */
    @Override
    public void submit(final String email, final String newPwd) {
        // The email and new password are passed through as given, so any checking of the input
        // happens before submit is called.
        RastarSdkUser.getInstance().changePwdByEmail(context, email, newPwd, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // Any code other than 200 takes the failure branch. As a result, each result
                // produces exactly one view update and one global callback.
                if (rastarResult.code == StatusCode.HTTP_SUCCESS){
                    view.clearInput();
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_SUCCESS, "account reset password success", rastarResult.data);
                }else {
                    view.showMessage(rastarResult.msg);
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_FAIL, "account reset password fail", rastarResult.msg);
                }
            }
        });
    }
}
