/*
 * Plain holder of the account data; toString writes it back with Gson under the field names
 * themselves, such as access_token and uinfo. Getters add defaults so callers need no null checks
 * for the menus or the uinfo string, and isVisitor derives the guest state from the nested
 * UserDetail.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号信息，即登录/绑定接口返回的 data。
 * toString() 为 Gson JSON，UserAccountManager 以 SDKUtils.encodeSpecial(toString()) 存入 SP "rs_account_data"/"account_info"。
 */
public class AccountInfo {

    private String access_token;

    /**
     * 用户详情
     */
    private UserDetail uinfo;

    /**
     * 0: 本次为新注册账号的首次登录, 其他: 老账号登录
     */
    private int first_login;

    /**
     * 是否已设置密码, 0: 未设置
     */
    private int is_password_set;

    /**
     * 悬浮窗左侧菜单
     */
    private List<MenuItemData> outside_menu;

    /**
     * 悬浮窗"更多"页菜单
     */
    private List<MenuItemData> inside_menu;

    public String getAccess_token() {
        return access_token;
    }

    public UserDetail getUserDetail() {
        return uinfo;
    }

    /**
     * uinfo 的 JSON 字符串, 作为请求参数 "uinfo" 发送; 没有时为空串
     */
    public String getUinfo() {
        // Serialised again on each call; an account without uinfo yields "" rather than "null".
        return uinfo == null ? "" : new Gson().toJson(uinfo);
    }

    public String getUinfoJSONString() {
        return getUinfo();
    }

    public int getFirstLogin() {
        return first_login;
    }

    public int getIsPasswordSet() {
        return is_password_set;
    }

    public void setIsPasswordSet(int isPasswordSet) {
        this.is_password_set = isPasswordSet;
    }

    /**
     * 游客: 没有绑定任何账号（包括手机）
     */
    public boolean isVisitor() {
        // Missing uinfo counts as a visitor, as does a uinfo whose bind_info has no entry set to
        // true.
        return uinfo == null || !uinfo.hadBoundAccount();
    }

    public List<MenuItemData> getOutside_menu() {
        // When the list is absent, a new empty list is returned each time, so adding to it does
        // not change this account.
        return outside_menu == null ? new ArrayList<MenuItemData>(0) : outside_menu;
    }

    public List<MenuItemData> getInside_menu() {
        return inside_menu == null ? new ArrayList<MenuItemData>(0) : inside_menu;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
