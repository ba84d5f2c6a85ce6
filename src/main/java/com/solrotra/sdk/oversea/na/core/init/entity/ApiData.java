/*
 * Holds one configuration record made of four nested section objects (captcha, log, pay and user)
 * and two plain String values. All of them are null until set. Nothing is checked or copied: each
 * getter returns the very reference its setter stored, so a change made through a returned section
 * object is seen by every holder of this record.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

public class ApiData {

    private ApiCaptcha captcha;
    private String     game_queue_up;
    private String     init_api;
    private ApiLog     log;
    private ApiPay     pay;
    private ApiUser    user;

    public ApiCaptcha getCaptcha() {
        return this.captcha;
    }

    public String getGame_queue_up() {
        return this.game_queue_up;
    }

    public String getInit_api() {
        return this.init_api;
    }

    public ApiLog getLog() {
        return this.log;
    }

    public ApiPay getPay() {
        return this.pay;
    }

    public ApiUser getUser() {
        return this.user;
    }

    public void setCaptcha(ApiCaptcha captcha) {
        this.captcha = captcha;
    }

    public void setGame_queue_up(String game_queue_up) {
        this.game_queue_up = game_queue_up;
    }

    public void setInit_api(String init_api) {
        this.init_api = init_api;
    }

    public void setLog(ApiLog log) {
        this.log = log;
    }

    public void setPay(ApiPay pay) {
        this.pay = pay;
    }

    public void setUser(ApiUser user) {
        this.user = user;
    }
}
