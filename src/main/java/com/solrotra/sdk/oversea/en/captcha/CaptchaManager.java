/*
 * Asks CaptchaRepository whether an action needs a captcha and passes the result to the caller's
 * SmsCodeCallback. verifyCaptcha fetches token data for the action. A slider type opens
 * CaptchaDialog, which later reports through the same callback; in every other case the returned
 * token goes straight to onSuccess. Cancel and error from the fetch are forwarded unchanged.
 */
package com.solrotra.sdk.oversea.en.captcha;

import android.content.Context;

import com.solrotra.sdk.oversea.en.captcha.api.CaptchaRepository;
import com.solrotra.sdk.oversea.en.module.captcha.entity.CaptchaTokenData;

/**
 * Package:          com.solrotra.sdk.oversea.en.captcha
 * ClassName:        com.solrotra.sdk.oversea.en.captcha.CaptchaManager
 * Description:      验证码管理类
 */
public class CaptchaManager {

    /**
     * Compared with the capt_type the repository returns; a value of 1 opens the slider dialog.
     */
    public static final int TYPE_SLIDER = 1;
    public static final int TYPE_OTHER = 2;

    public final static String SMS_LOGIN = "sms_login";
    public final static String SMS_UP_PWD = "sms_up_pwd";
    public final static String SMS_BIND = "sms_bind";
    public final static String SMS_CHANGE_BIND = "sms_change_bind";
    public final static String SMS_FIND_PWD = "sms_find_pwd";

    private static final CaptchaManager instance = new CaptchaManager();

    public static CaptchaManager getInstance() {
        return instance;
    }

    private CaptchaManager() {
    }

    public void verifyCaptcha(final Context context, final String action, final SmsCodeCallback<String> callback) {
        CaptchaRepository.getCaptchaToken(context, action, "", new SmsCodeCallback<CaptchaTokenData>() {
            @Override
            public void onSuccess(CaptchaTokenData tokenData) {
                // Three outcomes: captcha required with type 1 opens the dialog, captcha required
                // with any other type returns the token at once, and no captcha required also
                // returns the token at once.
                if (tokenData.isShowCaptcha()) {
                    if (TYPE_SLIDER == tokenData.getCapt_type()) {
                        // The dialog receives the caller's own callback, so in this case
                        // onSuccess, onError or onCancel comes from the dialog later, not from
                        // here.
                        CaptchaDialog.showCaptcha(context, action, tokenData.getCapt_type(),
                                tokenData.getCapt_token(), tokenData.getEn_key(), callback);
                    } else {
                        // todo 其他验证码
                        if (callback != null) {
                            callback.onSuccess(tokenData.getCapt_token());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(tokenData.getCapt_token());
                    }
                }
            }

            // A cancel or error from the token request reaches the caller as it is, and no dialog
            // is shown.
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

}
