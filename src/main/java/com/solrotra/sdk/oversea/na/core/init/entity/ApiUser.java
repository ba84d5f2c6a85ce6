/*
 * Stores a flat set of String values that ApiData keeps as its user section, with one getter and
 * one setter for each field and no other logic. Nothing is derived, validated or copied: a getter
 * hands back exactly what its matching setter last stored, or null if that setter never ran.
 * InitData.toString serializes the whole tree with Gson, so these field names are also the keys
 * under which the values appear in that JSON.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

public class ApiUser {

    /**
     * The field is spelled acount_reg, and getAcount_reg and setAcount_reg repeat that spelling.
     * Gson takes its JSON key from the field, so renaming the field alone changes the key in
     * InitData.toString output while the accessor names stay as they are.
     */
    private String  acount_reg;
    private String  bind_info;
    private String  bind_per;
    private String  change_bind;
    private String  change_pwd;
    private String  change_pwd_email;
    private String  change_pwd_mobile;
    private String  change_uname;
    private String  channel_login;
    private String  check_email;

    private String  check_uname;

    private String  cs_notice_push;

    private String  firebase_push;

    private String  general_reg;

    /**
     * This field is separate from bind_info above. The accessors put get or set in front of the
     * field name as it stands, which yields getGet_bind_info and setGet_bind_info. The same
     * pattern gives getGet_mobile_area_code.
     */
    private String  get_bind_info;

    private String  get_mobile_area_code;

    private String  login;

    private String  mobile_format_verify;

    private String  mobile_send;

    private String  mobile_sms_check;

    private String  normal_login;

    private String  per_normal;

    private String  reg_per_login;

    private String  send_email;

    private String  silent_login;

    /**
     * This is kept as a String rather than a number, so nothing here parses it or checks its
     * range. Gson writes it as a quoted JSON string, so a value set as "123" appears as "123" with
     * quotes.
     */
    private String  timestamp;

    /**
     * Whatever is stored here is included in the JSON that InitData.toString builds, because Gson
     * writes every non-null field of the nested objects.
     */
    private String  token;

    private String  unbind;

    private String  unbind_url;

    private String  user_freeze;

    private String  valid_email;

    private String  verify_bind_email;

    private String  ws_connect;

    private String  ws_token;

    /**
     * Returns null until setAcount_reg has run, so callers that concatenate or compare the result
     * must handle that case.
     */
    public String getAcount_reg() {
        return this.acount_reg;
    }

    public String getBind_info() {
        return this.bind_info;
    }

    /**
     * The one-line accessors here and below read the field without this. They behave the same as
     * the multi-line forms, because no parameter or local variable shadows the field.
     */
    public String getBind_per() { return bind_per; }

    public String getChange_bind() { return change_bind;}

    public String getChange_pwd() { return change_pwd;}

    public String getChange_pwd_email() { return change_pwd_email;}

    public String getChange_pwd_mobile() { return change_pwd_mobile;}

    public String getChange_uname() { return change_uname; }

    public String getChannel_login() { return this.channel_login; }

    public String getCheck_email() { return this.check_email; }

    public String getCheck_uname() {
        return this.check_uname;
    }

    public String getCs_notice_push() {
        return this.cs_notice_push;
    }

    public String getFirebase_push() {
        return this.firebase_push;
    }

    public String getGeneral_reg() {
        return this.general_reg;
    }

    public String getGet_bind_info() {
        return this.get_bind_info;
    }

    public String getGet_mobile_area_code() {
        return this.get_mobile_area_code;
    }

    public String getLogin() {
        return this.login;
    }

    public String getMobile_format_verify() {
        return this.mobile_format_verify;
    }

    public String getMobile_send() {
        return this.mobile_send;
    }

    public String getMobile_sms_check() {
        return this.mobile_sms_check;
    }

    public String getNormal_login() {
        return this.normal_login;
    }

    public String getPer_normal() {
        return this.per_normal;
    }

    public String getReg_per_login() {
        return this.reg_per_login;
    }

    public String getSend_email() {
        return this.send_email;
    }

    public String getSilent_login() {
        return this.silent_login;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getToken() {
        return this.token;
    }

    public String getUnbind() {
        return this.unbind;
    }

    public String getUnbind_url() {
        return this.unbind_url;
    }

    public String getUser_freeze() {
        return this.user_freeze;
    }

    public String getValid_email() {
        return this.valid_email;
    }

    public String getVerify_bind_email() {
        return this.verify_bind_email;
    }

    public String getWs_connect() {
        return this.ws_connect;
    }

    public String getWs_token() {
        return this.ws_token;
    }

    /**
     * Setters accept any value, null included. A null field is left out of the Gson JSON, while an
     * empty string is kept and written as "".
     */
    public void setAcount_reg(String acount_reg) {
        this.acount_reg = acount_reg;
    }

    public void setBind_info(String bind_info) {
        this.bind_info = bind_info;
    }

    public void setBind_per(String bind_per) { this.bind_per = bind_per; }

    public void setChange_bind(String change_bind) { this.change_bind = change_bind; }

    public void setChange_pwd(String change_pwd) { this.change_pwd = change_pwd; }

    public void setChange_pwd_email(String change_pwd_email) { this.change_pwd_email = change_pwd_email; }

    public void setChange_pwd_mobile(String change_pwd_mobile) { this.change_pwd_mobile = change_pwd_mobile; }

    public void setChange_uname(String change_uname) { this.change_uname = change_uname; }

    public void setChannel_login(String channel_login) { this.channel_login = channel_login; }

    public void setCheck_email(String check_email) { this.check_email = check_email; }

    public void setCheck_uname(String check_uname) {
        this.check_uname = check_uname;
    }

    public void setCs_notice_push(String cs_notice_push) {
        this.cs_notice_push = cs_notice_push;
    }

    public void setFirebase_push(String firebase_push) {
        this.firebase_push = firebase_push;
    }

    public void setGeneral_reg(String general_reg) {
        this.general_reg = general_reg;
    }

    public void setGet_bind_info(String get_bind_info) {
        this.get_bind_info = get_bind_info;
    }

    public void setGet_mobile_area_code(String get_mobile_area_code) {
        this.get_mobile_area_code = get_mobile_area_code;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setMobile_format_verify(String mobile_format_verify) {
        this.mobile_format_verify = mobile_format_verify;
    }

    public void setMobile_send(String mobile_send) {
        this.mobile_send = mobile_send;
    }

    public void setMobile_sms_check(String mobile_sms_check) {
        this.mobile_sms_check = mobile_sms_check;
    }

    public void setNormal_login(String normal_login) {
        this.normal_login = normal_login;
    }

    public void setPer_normal(String per_normal) {
        this.per_normal = per_normal;
    }

    public void setReg_per_login(String reg_per_login) {
        this.reg_per_login = reg_per_login;
    }

    public void setSend_email(String send_email) {
        this.send_email = send_email;
    }

    public void setSilent_login(String silent_login) {
        this.silent_login = silent_login;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnbind(String unbind) {
        this.unbind = unbind;
    }

    public void setUnbind_url(String unbind_url) {
        this.unbind_url = unbind_url;
    }

    public void setUser_freeze(String user_freeze) {
        this.user_freeze = user_freeze;
    }

    /**
     * Stores the argument as given, with no trimming or format check, so a value padded with
     * spaces keeps its spaces.
     */
    public void setValid_email(String valid_email) { this.valid_email = valid_email; }

    public void setVerify_bind_email(String verify_bind_email) { this.verify_bind_email = verify_bind_email; }

    public void setWs_connect(String ws_connect) {
        this.ws_connect = ws_connect;
    }

    /**
     * Every setter only assigns its own field, so calling them in any order gives the same final
     * state.
     */
    public void setWs_token(String ws_token) {
        this.ws_token = ws_token;
    }
}
