package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * Captcha group of ApiData ("captcha"): the slider captcha's load, check and token endpoints.
 * ApiUrl.updateUrls copies them into API_CAPTCHA_INIT, API_CAPTCHA_VERIFY and API_CAPTCHA_TOKEN.
 */
public class ApiCaptcha {

    private String init;
    private String verify;
    private String token;

    public String getInit() {
        return this.init;
    }

    public String getVerify() {
        return this.verify;
    }

    public String getToken() {
        return this.token;
    }

    public void setInit(String init) {
        this.init = init;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
