/*
 * Answers binding questions for one user from two maps keyed by account type: bind_info says
 * whether a type is bound, and bind_v holds its value. Every lookup treats a missing map as no
 * binding at all.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import java.util.Map;

/**
 * 用户详情，即登录返回的 uinfo。
 * bind_info 记录各类账号是否已绑定，bind_v 记录绑定值，两者的 key 相同:
 * google_play, face_book, email, xh_account, twitter, line, hua_wei, mobile（bind_v 另有 full_mobile，格式为 "区号-手机号"）
 */
public class UserDetail {

    private String uid;

    private String uname;

    /**
     * 绑定状态
     */
    private Map<String, Boolean> bind_info;

    /**
     * 绑定值
     */
    private Map<String, String> bind_v;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public Map<String, Boolean> getBind_info() {
        return bind_info;
    }

    /**
     * 获取某类账号的绑定值, 没有时返回null
     */
    public String getBind_v(String key) {
        if (bind_v == null) {
            return null;
        }
        return bind_v.get(key);
    }

    /**
     * 是否已绑定某类账号
     */
    public boolean hadBoundAccount(String key) {
        if (bind_info == null) {
            return false;
        }
        // Only an explicit true counts; a missing key, a null value or false all give false.
        return Boolean.TRUE.equals(bind_info.get(key));
    }

    /**
     * 是否绑定了任意账号（包括手机）
     */
    public boolean hadBoundAccount() {
        if (bind_info == null) {
            return false;
        }
        // Example: {email=false, mobile=true} returns true at mobile; an empty map or all-false
        // values return false.
        for (Boolean bound : bind_info.values()) {
            if (Boolean.TRUE.equals(bound)) {
                return true;
            }
        }
        return false;
    }
}
