package com.solrotra.sdk.oversea.en.module.captcha.entity;

/**
 * Captcha token data returned by the captcha token endpoint, parsed by Gson from the response
 * data. show_captcha tells whether a captcha must be solved; capt_type 1 is the slider.
 */
public class CaptchaTokenData {

    private boolean show_captcha;
    private int capt_type;
    private String capt_token;
    private String en_key;

    public boolean isShowCaptcha() {
        return show_captcha;
    }

    public int getCapt_type() {
        return capt_type;
    }

    public String getCapt_token() {
        return capt_token;
    }

    public String getEn_key() {
        return en_key;
    }
}
