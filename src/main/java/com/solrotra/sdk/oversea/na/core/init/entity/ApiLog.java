/*
 * Carries the log group's eight addresses with plain getters and setters and no checks.
 * ApiUrl.updateUrls reads each getter through pick. A field left null or set to an empty string
 * keeps the current ApiUrl address, while any other string, even one of only spaces, replaces it.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * Log group of ApiData ("log"). ApiUrl.updateUrls copies each value that is set into the matching
 * ApiUrl field; device_collect2 and run_log2 are the fallback-host addresses.
 */
public class ApiLog {

    /**
     * device_collect and device_collect2 are picked separately, so setting only one leaves the
     * other ApiUrl address at its previous value.
     */
    private String device_collect;
    private String device_collect2;
    private String enter_game;
    private String error_log;
    private String role_action;
    private String run_log;
    private String run_log2;
    private String two_day_login;

    public String getDevice_collect() {
        return this.device_collect;
    }

    public String getDevice_collect2() {
        return this.device_collect2;
    }

    public String getEnter_game() {
        return this.enter_game;
    }

    public String getError_log() {
        return this.error_log;
    }

    public String getRole_action() {
        return this.role_action;
    }

    public String getRun_log() {
        return this.run_log;
    }

    public String getRun_log2() {
        return this.run_log2;
    }

    public String getTwo_day_login() {
        return this.two_day_login;
    }

    /**
     * Setters accept any string; nothing here checks that it is an address.
     */
    public void setDevice_collect(String device_collect) {
        this.device_collect = device_collect;
    }

    public void setDevice_collect2(String device_collect2) {
        this.device_collect2 = device_collect2;
    }

    public void setEnter_game(String enter_game) {
        this.enter_game = enter_game;
    }

    public void setError_log(String error_log) {
        this.error_log = error_log;
    }

    public void setRole_action(String role_action) {
        this.role_action = role_action;
    }

    public void setRun_log(String run_log) {
        this.run_log = run_log;
    }

    public void setRun_log2(String run_log2) {
        this.run_log2 = run_log2;
    }

    public void setTwo_day_login(String two_day_login) {
        this.two_day_login = two_day_login;
    }
}
