/*
 * Sends and checks verification codes for the current account as one flow. checkOld and updateInfo
 * pass null where an address could go, while submitChange and changeName work with the bound
 * mobile. submitChange saves the split area code and number in fields so that changeName can reuse
 * them. changeName re-reads the stored mobile only when either field is empty. Successful checks
 * pass the raw response data to showEmail, and failed checks pass the message to showAvatar.
 */
package com.solrotra.sdk.oversea.en.account.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.contract.ModifyContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import org.json.JSONObject;

public class VerifyCodePresenter implements ModifyContract.Presenter {

    private Context context;
    private ModifyContract.ModifyView view;
    /**
     * Area code and number of the bound mobile, set by submitChange or by changeName. Null until
     * one of them splits the stored value.
     */
    private String areaCode;
    private String phone;

    public VerifyCodePresenter(Context context, ModifyContract.ModifyView view) {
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
    public void checkOld(String type) {
        // A sent code passes the server message to showName, and a failure passes it to showError.
        RastarSdkUser.getInstance().sendVerificationCode(context, null, type,  new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.HTTP_SUCCESS){
                    view.showName(rastarResult.msg);
                }else{
                    view.showError(rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void submitChange(String type, String captchaToken) {
        // the bound mobile is stored as "<area code>-<mobile>"
        String boundMobile = RastarSdkUser.getInstance().getBind_v(8);
        // Only a value that splits into exactly two parts is used. For example, "44-7700900" gives
        // areaCode 44 and phone 7700900, and anything else falls through to the error report
        // below.
        if (boundMobile != null && boundMobile.contains("-")) {
            String[] parts = boundMobile.split("-");
            if (parts.length == 2) {
                areaCode = parts[0];
                phone = parts[1];
                RastarSdkUser.getInstance().sendMobileVCode(context, parts[0], parts[1], type,  captchaToken, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult rastarResult) {
                        if (rastarResult.code == StatusCode.HTTP_SUCCESS){
                            view.showName(rastarResult.msg);
                        }else{
                            view.showError(rastarResult.msg);
                        }
                    }
                });
                return;
            }
        }

        // Reached only when the stored mobile cannot be split. The uinfo JSON, or a placeholder,
        // goes to error tracking and the view shows the generic network-exception text.
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        RastarSdkTrack.getInstance().collectError("error_bind", "已绑定手机号的用户登录返回的用户信息中手机号信息有误：uinfo = " + (accountInfo == null ? "无法获取" : accountInfo.getUinfoJSONString()));
        view.showError(context.getString(R.string.rastar_sdk_network_exception));
    }

    @Override
    public void updateInfo(String type, final String vcode) {
        // Loading is shown here. On success the raw data string goes to showEmail, and on failure
        // the message goes to showAvatar.
        view.showLoading();
        RastarSdkUser.getInstance().verifyEmailVerificationCode(context, null, vcode, type, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.HTTP_SUCCESS){
                    LogUtils.d("验证码校验成功：data = " + SDKUtils.decodeSpecial(rastarResult.data));
                    view.showEmail(rastarResult.data);
                }else{
                    view.showAvatar(rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void changeName(String type, final String vcode) {
        // Fields from an earlier submitChange are reused. If either is empty, the stored value is
        // split again, and if that also fails the request goes out with whatever the fields hold,
        // possibly null.
        if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(phone)){
            String boundMobile = RastarSdkUser.getInstance().getBind_v(8);
            if (boundMobile != null && boundMobile.contains("-")) {
                String[] parts = boundMobile.split("-");
                if (parts.length == 2) {
                    areaCode = parts[0];
                    phone = parts[1];
                }
            }
        }
        RastarSdkUser.getInstance().verifyMobileVCode(context, areaCode, phone, type, vcode, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.HTTP_SUCCESS){
                    // The data is parsed only to log its vcode_verify value. If it is not a JSON
                    // object, the whole data is logged instead, and either way showEmail receives
                    // the unparsed data.
                    try {
                        JSONObject jsonObject = new JSONObject(rastarResult.data);
                        String data = jsonObject.optString("vcode_verify");
                        LogUtils.d("验证码校验成功：data -> vcode_verify = " + SDKUtils.decodeSpecial(data));
                    } catch (Exception e) {
                        LogUtils.d("验证码校验成功：data = " + SDKUtils.decodeSpecial(rastarResult.data));
                    }
                    view.showEmail(rastarResult.data);
                }else{
                    view.showAvatar(rastarResult.msg);
                }
            }
        });
    }

}
