/*
 * Backs the floating menu's platform-account binding and password-state checks. isValid and
 * refresh both read the cached account info from the user singleton: isValid reports whether the
 * password flag is set, and refresh sets that flag and hands the account info to updateAccountInfo
 * when it was zero. sendCode starts the platform bind with the activity and passes the outcome to
 * the view.
 */
package com.solrotra.sdk.oversea.en.account.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.oversea.en.floatwindow.contract.FloatMenuContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

public class PlatformBindPresenter implements FloatMenuContract.Presenter {

    private Activity activity;
    private FloatMenuContract.FloatMenuView view;
    /**
     * Handler bound to the main looper, created with the presenter.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PlatformBindPresenter(Activity activity, FloatMenuContract.FloatMenuView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean isValid() {
        // Null account info counts as not valid, and any nonzero password flag, not only 1, counts
        // as set.
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (accountInfo == null){
            return false;
        }
        return accountInfo.getIsPasswordSet() != 0;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void sendCode(String platform, final int bindType) {
        // The view receives one of two results: code 2007 shows the tip for bindType, and any
        // other code shows the server message as text.
        RastarSdkUser.getInstance().bindPlatformAccount(activity, platform, bindType, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (StatusCode.SDK_ACCOUNT_BIND_SUCCESS == rastarResult.code){
                    view.showTip(bindType);
                }else {
                    view.showText(rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // With no account info there is nothing to change, so the method returns quietly.
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (accountInfo == null){
            return;
        }
        // Only a zero flag is changed, so a flag that is already set causes no update call. The
        // cached object is modified in place, then passed to updateAccountInfo with the
        // application context.
        if (accountInfo.getIsPasswordSet() == 0){
            accountInfo.setIsPasswordSet(1);
            RastarSdkUser.getInstance().updateAccountInfo(activity.getApplicationContext(), accountInfo);
        }
    }
}
