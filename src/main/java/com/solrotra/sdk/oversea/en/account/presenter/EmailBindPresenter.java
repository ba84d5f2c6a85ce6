/*
 * Drives an email binding screen through the verify view. checkAccount asks the user singleton to
 * email a verification code, verify binds an email to the account with that code and a password,
 * and verifyWithExtra replaces a previously bound email. Each method hands its inputs to the user
 * singleton and reports the asynchronous result to the view: error slot 1 is for code sending and
 * slot 2 is for binding. The presenter keeps no state beyond its context and view, so its calls
 * can come in any order.
 */
package com.solrotra.sdk.oversea.en.account.presenter;

import android.content.Context;
import android.os.Bundle;

import com.solrotra.sdk.oversea.en.floatwindow.contract.VerifyContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

public class EmailBindPresenter implements VerifyContract.Presenter{

    /**
     * Context passed to every user-singleton call made by this presenter.
     */
    private Context context;
    private VerifyContract.VerifyView view;

    public EmailBindPresenter(Context context, VerifyContract.VerifyView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void checkAccount(final String email, String type) {
        // A sent code only shows the server message as a toast. On failure, the message is shown
        // both as a notice and as error 1 against the view.
        RastarSdkUser.getInstance().sendVerificationCodeWithVerifyEmail(context, email, type, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.HTTP_SUCCESS){
                    view.showToast(rastarResult.msg);
                }else{
                    view.showNotice(rastarResult.msg);
                    view.showError(1, rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void verify(final String email, final String captcha, String password) {
        // The bind request carries the address, password and code under the keys email, pwd and
        // vcode. It is sent with bind type 4, the same type verifyWithExtra uses for a change of
        // email.
        Bundle bundle = new Bundle();
        bundle.putString("email",email);
        bundle.putString("pwd",password);
        bundle.putString("vcode",captcha);
        RastarSdkUser.getInstance().bindAccount(context, bundle, 4, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // Only the bind-success status counts. Any other code, including a plain HTTP
                // success, shows a notice and error 2 with the server message.
                if (rastarResult.code == StatusCode.SDK_ACCOUNT_BIND_SUCCESS) {
                    view.hideLoading();
                    return;
                }
                view.showNotice(rastarResult.msg);
                view.showError(2,rastarResult.msg);
            }
        });
    }

    @Override
    public void verifyWithExtra(String oldEmail,final String email, final String captcha, String password) {
        // Loading is shown before the request and hidden only on bind success. The request also
        // carries old_email so the server knows which address is being replaced.
        view.showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("email",email);
        bundle.putString("pwd",password);
        bundle.putString("vcode",captcha);
        bundle.putString("old_email",oldEmail);
        RastarSdkUser.getInstance().changeBind(context, bundle, 4, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.SDK_ACCOUNT_BIND_SUCCESS) {
                    view.hideLoading();
                    return;
                }
                view.showNotice(rastarResult.msg);
            }
        });
    }
}
