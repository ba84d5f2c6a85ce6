/*
 * Holds ten String values that InitData keeps as its web section. Each field has a plain getter
 * and setter, and toString renders the object as JSON through Gson. Nothing is validated or
 * derived, and every field stays null until its setter runs.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

import com.google.gson.Gson;

public class WebData {

    private String gift;
    private String initiation_protocol;
    private String judgment_protocol;
    private String kf;
    private String kf_dialog;
    private String operation_protocol;
    private String private_protocol;
    private String transaction_protocol;
    /**
     * user_agreement and user_protocol are two independent fields, so setting one leaves the other
     * null.
     */
    private String user_agreement;
    private String user_protocol;

    public String getGift() {
        return this.gift;
    }

    public String getInitiation_protocol() {
        return this.initiation_protocol;
    }

    public String getJudgment_protocol() {
        return this.judgment_protocol;
    }

    public String getKf() {
        return this.kf;
    }

    public String getKf_dialog() {
        return this.kf_dialog;
    }

    public String getOperation_protocol() {
        return this.operation_protocol;
    }

    public String getPrivate_protocol() {
        return this.private_protocol;
    }

    public String getTransaction_protocol() {
        return this.transaction_protocol;
    }

    public String getUser_agreement() {
        return this.user_agreement;
    }

    public String getUser_protocol() {
        return this.user_protocol;
    }

    /**
     * Stores the value as given. Passing null removes the gift key from the toString output, while
     * an empty string keeps the key with value "".
     */
    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setInitiation_protocol(String initiation_protocol) {
        this.initiation_protocol = initiation_protocol;
    }

    public void setJudgment_protocol(String judgment_protocol) {
        this.judgment_protocol = judgment_protocol;
    }

    public void setKf(String kf) {
        this.kf = kf;
    }

    public void setKf_dialog(String kf_dialog) {
        this.kf_dialog = kf_dialog;
    }

    public void setOperation_protocol(String operation_protocol) {
        this.operation_protocol = operation_protocol;
    }

    public void setPrivate_protocol(String private_protocol) {
        this.private_protocol = private_protocol;
    }

    public void setTransaction_protocol(String transaction_protocol) {
        this.transaction_protocol = transaction_protocol;
    }

    public void setUser_agreement(String user_agreement) {
        this.user_agreement = user_agreement;
    }

    public void setUser_protocol(String user_protocol) {
        this.user_protocol = user_protocol;
    }

    @Override
    public String toString() {
        // Only non-null fields appear. If only setGift("x") was called, the result is
        // {"gift":"x"}, and with nothing set it is {}. Inside InitData.toString the same object
        // appears nested under the key web.
        return new Gson().toJson(this);
    }
}
