/*
 * Runs the forgotten-password flow for both email and phone, reporting each request to
 * ForgetPwdView as a numbered step: step 1 sends a code and step 2 verifies it. Every request uses
 * the "forget_pwd" type. On step 2 success the view receives the account key, either the email
 * itself or "areaCode-phone", in place of the response data. checkPhoneAccount reports under a
 * step number the caller chooses. loadAreaCodes serves cached area code data when the core has it;
 * otherwise it requests the data and reads the cache again.
 */
package com.solrotra.sdk.oversea.en.account;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.userlogin.contract.ForgetPwdContract.ForgetPwdPresenterContract;
import com.solrotra.sdk.oversea.en.userlogin.contract.ForgetPwdContract.ForgetPwdView;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

/**
 * 忘记密码 P 层逻辑接口实现类
 */

public class ForgetPwdPresenter implements ForgetPwdPresenterContract {

    private ForgetPwdView view;
    private Activity activity;

    public ForgetPwdPresenter(Activity activity, ForgetPwdView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void sendEmailCode(final String email) {
        // Only the email requests call showProgress; the phone requests below go straight to the
        // network.
        view.showProgress(1);
        RastarSdkUser.getInstance().sendVerificationCodeWithVerifyEmail(activity, email, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == StatusCode.HTTP_SUCCESS) {
                    view.onStepSuccess(1, result.msg, result.data);
                } else {
                    // A failed send both marks step 1 failed and shows the message as a tip.
                    view.onStepFailed(1, result.msg);
                    view.showTips(result.msg);
                }
            }
        });
    }


    @Override
    public void verifyEmailCode(final String email, String code) {
        view.showProgress(2);
        RastarSdkUser.getInstance().verifyEmailVerificationCode(activity, email, code, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == StatusCode.HTTP_SUCCESS) {
                    // Passes the email rather than result.data, so the next step knows which
                    // account was verified.
                    view.onStepSuccess(2, result.msg, email);
                } else {
                    view.onStepFailed(2, result.msg);
                }
            }
        });
    }

    @Override
    public void sendSmsCode(String areaCode, String mobile, String captchaToken) {
        RastarSdkUser.getInstance().sendMobileVCode(activity, areaCode, mobile, "forget_pwd", captchaToken, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    // Step 1 success carries result.data to the view, as the email send does.
                    view.onStepSuccess(1, result.msg, result.data); // 发送成功
                } else {
                    view.onStepFailed(1, result.msg); // 请求失败
                }
            }
        });
    }

    @Override
    public void checkPhoneAccount(final String areaCode, String phone, final int resultType) {
        // The account is sent as "areaCode-phone"; the %1s and %2s widths only pad very short
        // parts, so "86" and "13800000000" give "86-13800000000". The check uses type 8 and
        // reports under resultType, so the caller decides which step it counts as.
        RastarSdkUser.getInstance().verifyBindState(activity, String.format("%1s-%2s", areaCode, phone), "forget_pwd", 8, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    view.onStepSuccess(resultType, result.msg, result.data);
                } else {
                    view.onStepFailed(resultType, result.msg);
                }
            }
        });
    }

    @Override
    public void verifyPhoneCode(final String areaCode, final String phone, String code) {
        RastarSdkUser.getInstance().verifyMobileVCode(activity, areaCode, phone, "forget_pwd", code, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    // 不输出校验凭证内容
                    LogUtils.d("验证码校验成功");

                    // 【注意】手机这里返回的是区号-手机号，邮箱则是邮箱
                    view.onStepSuccess(2, result.msg, String.format("%1s-%2s", areaCode, phone));
                } else {
                    view.onStepFailed(2, result.msg);
                }
            }
        });
    }

    @Override
    public void loadAreaCodes(Context context) {
        MobileAreaCodeData data = RastarSdkCore.getInstance().getMobileAreaCodeData();
        // No cached data means a request is needed. The request gets the application context, not
        // the context passed in.
        if (data == null) {
            LogUtils.e("手机号注册登录页面，无法获取缓存的手机区域代码数据，需要重新调用请求接口请求！");
            RastarSdkCore.getInstance().requestMobileAreaCodeData(context.getApplicationContext(), null, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    if(StatusCode.HTTP_SUCCESS == result.code) {
                        // The callback reads the cache again after success instead of using
                        // result.data, so the view gets whatever the core stored.
                        view.onAreaCodeData(RastarSdkCore.getInstance().getMobileAreaCodeData());
                    } else {
                        view.onAreaCodeError(result.msg);
                    }
                }
            });
        } else{
            view.onAreaCodeData(data);
        }
    }
}
