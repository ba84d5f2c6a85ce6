/*
 * Holds a game role's identity, server, balance, vip level and party name, plus two timestamps and
 * an extra string. toString turns every field into JSON with Gson, using the field names as keys.
 * The setters store whatever they get, and Gson by default leaves out fields that are null.
 */
package com.solrotra.sdk.oversea.na.module.collect.entity;

import com.google.gson.Gson;

/**
 * 角色信息。字符串字段默认为空串，时间默认为 0。
 */
public class RoleInfo {

    /**
     * The empty defaults mean an unset field still appears in the JSON, as "roleId":"", rather
     * than being left out.
     */
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String balance = "";
    private String vip = "";
    private String partyName = "";
    /**
     * The two long fields are written as numbers, 0 when never set.
     */
    private long timeCreate = 0L;
    private long timeLevelUp = 0L;
    /**
     * extra is sent as a plain string, like the other text fields.
     */
    private String extra = "";

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public long getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public long getTimeLevelUp() {
        return timeLevelUp;
    }

    public void setTimeLevelUp(long timeLevelUp) {
        this.timeLevelUp = timeLevelUp;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * JSON form; the role action report sends it as role_info.
     */
    @Override
    public String toString() {
        // A new Gson is made on each call. The output looks like
        // {"roleId":"1","roleName":"",...,"timeCreate":0,...}.
        return new Gson().toJson(this);
    }
}
