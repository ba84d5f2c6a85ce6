/*
 * Runs the phone binding and rebinding screens through the phone-area view. It supplies country
 * area codes, sends SMS codes and checks bind state, and binds or changes the account's mobile
 * number through the user singleton. loadAreaCodes serves the core singleton's cached area-code
 * data when present and otherwise fetches it, reporting either the list or an error message to the
 * view. On success, checkCaptcha lets the view start its countdown for the given request code.
 * bindPhone attaches a new number, while changePhone reads the stored old number so it can be sent
 * with the new one.
 */
package com.solrotra.sdk.oversea.en.account.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.contract.PhoneAreaContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

public class MobileBindPresenter implements PhoneAreaContract.Presenter {

    private Context context;
    private PhoneAreaContract.PhoneAreaView view;

    public MobileBindPresenter(Context context, PhoneAreaContract.PhoneAreaView view) {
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
     * A missing cache always triggers a request. With a cache, the cached list is shown at once
     * and a second request runs only when forceRefresh is set, so the view can receive
     * showAreaCodes twice. After a successful request, the list is read back from the core
     * singleton rather than from the callback result.
     */
    @Override
    public void loadAreaCodes(Context context, boolean forceRefresh) {
        MobileAreaCodeData mobileAreaCodeData = RastarSdkCore.getInstance().getMobileAreaCodeData();
        if (mobileAreaCodeData == null){
            LogUtils.e("手机号注册登录页面，无法获取缓存的手机区域代码数据，需要重新调用请求接口请求！");
            // The request uses the application context of the context parameter, not the field.
            RastarSdkCore.getInstance().requestMobileAreaCodeData(context.getApplicationContext(), null, new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    if (StatusCode.HTTP_SUCCESS == rastarResult.code){
                        view.showAreaCodes(RastarSdkCore.getInstance().getMobileAreaCodeData());
                    }else{
                        view.showCode(rastarResult.msg);
                    }
                }
            });
        }else{
            view.showAreaCodes(mobileAreaCodeData);
            if (forceRefresh) {
                LogUtils.d("手机号改绑页面，强制刷新手机区域代码数据。。。。");
                RastarSdkCore.getInstance().requestMobileAreaCodeData(context.getApplicationContext(), null, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult rastarResult) {
                        if (StatusCode.HTTP_SUCCESS == rastarResult.code) {
                            view.showAreaCodes(RastarSdkCore.getInstance().getMobileAreaCodeData());
                        } else {
                            view.showCode(rastarResult.msg);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void sendSmsCode(String areaCode, String mobile, String type, String captchaToken) {
        // A sent code shows the server message as a notice, and a failure is reported as error
        // slot 1.
        RastarSdkUser.getInstance().sendMobileVCode(context, areaCode, mobile, type, captchaToken, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.HTTP_SUCCESS){
                    view.showNotice(rastarResult.msg);
                }else{
                    view.showError(1,rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void bindPhone(String areaCode, String mobile, String vCode, String pwd) {
        Bundle bundle = new Bundle();
        bundle.putString("area_code",areaCode);
        bundle.putString("mobile",mobile);
        bundle.putString("vcode",vCode);
        // pwd is added only when it is non-empty, so null or "" leaves the key out of the request.
        if (!TextUtils.isEmpty(pwd)){
            bundle.putString("pwd",pwd);
        }
        // Type 8 is the same value used by checkCaptcha, changePhone and getBind_v(8), which
        // yields the bound mobile.
        RastarSdkUser.getInstance().bindAccount(context, bundle, 8, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // Only the bind-success status hides loading. Anything else is reported as error
                // slot 2 with the server message.
                if (rastarResult.code == StatusCode.SDK_ACCOUNT_BIND_SUCCESS){
                    view.hideLoading();
                    return;
                }
                view.showError(2,rastarResult.msg);
            }
        });
    }

    /**
     * %1s and %2s are minimum widths, not argument indexes, so the arguments are used in order.
     * For example, "86" and "5550100" give "86-5550100". An empty areaCode would be padded to a
     * single space.
     */
    @Override
    public void checkCaptcha(String areaCode, String mobile, String type, final int requestCode) {
        String bindStr = String.format("%1s-%2s",areaCode,mobile);
        RastarSdkUser.getInstance().verifyBindState(context, bindStr, type, 8, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (StatusCode.HTTP_SUCCESS == rastarResult.code){
                    view.showCountdown(requestCode);
                }else{
                    view.showError(requestCode,rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void changePhone(String areaCode, String mobile, String vCode, String pwd) {
        view.showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("area_code",areaCode);
        bundle.putString("mobile",mobile);
        bundle.putString("vcode",vCode);
        if (!TextUtils.isEmpty(pwd)){
            bundle.putString("pwd",pwd);
        }
        // the bound mobile is stored as "<area code>-<mobile>"
        String boundMobile = RastarSdkUser.getInstance().getBind_v(8);
        // The stored value must split into exactly two parts. "86-5550100" gives old_area_code 86
        // and old_mobile 5550100. A value with no dash, or with extra dashes such as "1-2-3",
        // skips the request and takes the error path below.
        if (boundMobile != null && boundMobile.contains("-")) {
            String[] parts = boundMobile.split("-");
            if (parts.length == 2) {
                bundle.putString("old_area_code", parts[0]);
                bundle.putString("old_mobile", parts[1]);
                RastarSdkUser.getInstance().changeBind(context, bundle, 8, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult rastarResult) {
                        if (rastarResult.code == StatusCode.SDK_ACCOUNT_BIND_SUCCESS) {
                            view.hideLoading();
                            return;
                        }
                        view.showError(2, rastarResult.msg);
                    }
                });
                // Returning here keeps the error report below from also running once the request
                // is sent.
                return;
            }
        }
        // Reached only when the stored mobile cannot be split. The account's uinfo, or a
        // placeholder when there is no account info, goes to error tracking, and the view gets
        // error 2 with the generic network-exception text.
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        RastarSdkTrack.getInstance().collectError("error_bind", "已绑定手机号的用户登录返回的用户信息中手机号信息有误：uinfo = " + (accountInfo == null ? "无法获取" : accountInfo.getUinfo()));
        view.showError(2, context.getString(R.string.rastar_sdk_network_exception));
    }


}
