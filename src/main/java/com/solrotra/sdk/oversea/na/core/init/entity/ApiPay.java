/*
 * Groups four String values that ApiData keeps as its pay section. Each getter returns exactly
 * what its matching setter last stored, or null before any call, with no checking, trimming or
 * copying.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

public class ApiPay {
    private String  create_order;
    private String  op_quota;
    private String  paycenter;
    private String  reward;

    public String getCreate_order() {
        return this.create_order;
    }

    public String getOp_quota() {
        return this.op_quota;
    }

    public String getPaycenter() {
        return this.paycenter;
    }

    public String getReward() {
        return this.reward;
    }

    public void setCreate_order(String create_order) {
        this.create_order = create_order;
    }

    public void setOp_quota(String op_quota) {
        this.op_quota = op_quota;
    }

    public void setPaycenter(String paycenter) {
        this.paycenter = paycenter;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
