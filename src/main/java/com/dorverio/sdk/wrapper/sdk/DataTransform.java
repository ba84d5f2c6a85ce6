/*
 * Each method parses one JSON object string from the game with org.json and copies its keys into a
 * new SDK entity, one setter at a time from top to bottom. The order of the setter calls therefore
 * decides which fields survive a failure part way through. Each method prints and swallows its
 * exceptions, so SDKProxy.userPay and the role upload methods always get an entity back and pass
 * it to the SDK as it is.
 */
package com.dorverio.sdk.wrapper.sdk;

import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the JSON strings the game sends into the SDK's PayInfo and RoleInfo entities. Every
 * method returns a non-null entity. After a JSON error (or, in the role methods, a timestamp that is
 * not a number), fields read before the failing key stay set and the rest keep the entity's defaults.
 */
public class DataTransform {
    /**
     * The single "subject" value fills the goods name, the goods description and the order name.
     * "channel" and "channelName" become the server id and server name, and "amt" is copied as
     * text with no numeric check.
     */
    public static PayInfo transformPayData(String data) {
        PayInfo info = new PayInfo();

        try {
            // Input that is not a JSON object throws here, before any setter runs, so the returned
            // PayInfo holds only its defaults, currency included.
            JSONObject json = new JSONObject(data);
            info.setGoodsName(json.getString("subject"));
            info.setGoodsDesc(json.getString("subject"));
            info.setMoney(json.getString("amt"));
            info.setOrderId(json.getString("orderNo"));
            info.setOrderName(json.getString("subject"));
            info.setOrderExt(json.getString("extra"));
            info.setRoleId(json.getString("roleId"));
            info.setRoleName(json.getString("roleName"));
            info.setRoleLevel(json.getString("roleLevel"));
            info.setServerId(json.getString("channel"));
            info.setServerName(json.getString("channelName"));
            // Currency is fixed rather than read from the input, and it is set after every key is
            // read, so any missing key also leaves it unset.
            info.setCurrency("USD");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Reads eleven keys for the role create, enter and level-up reports. "vipLevel" feeds setVip,
     * and the two timestamps become longs.
     */
    public static RoleInfo transformSubmitData(String data) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject json = new JSONObject(data);
            info.setRoleId(json.getString("roleId"));
            info.setRoleName(json.getString("roleName"));
            info.setRoleLevel(json.getString("roleLevel"));
            info.setServerId(json.getString("serverId"));
            info.setServerName(json.getString("serverName"));
            info.setBalance(json.getString("balance"));
            info.setVip(json.getString("vipLevel"));
            info.setPartyName(json.getString("partyName"));
            // Both timestamps are read as strings and parsed as long: plain decimal integers such as
            // "1700000000". Anything else stops the copy there, as a JSON error does.
            info.setTimeCreate(Long.parseLong(json.getString("timeRoleCreate")));
            info.setTimeLevelUp(Long.parseLong(json.getString("timeRoleUpgrade")));
            info.setExtra(json.getString("extra"));
        } catch (JSONException | NumberFormatException e) {
            // NumberFormatException is caught here and in the change-name method because only
            // these two parse numbers. "extra" is read last, so a bad timestamp also leaves it
            // unset.
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Reads the same keys in the same order as transformSubmitData but without "extra", so the
     * extra field always keeps the RoleInfo default.
     */
    public static RoleInfo transformSubmitChangeNameData(String data) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject json = new JSONObject(data);
            info.setRoleId(json.getString("roleId"));
            info.setRoleName(json.getString("roleName"));
            info.setRoleLevel(json.getString("roleLevel"));
            info.setServerId(json.getString("serverId"));
            info.setServerName(json.getString("serverName"));
            info.setBalance(json.getString("balance"));
            info.setVip(json.getString("vipLevel"));
            info.setPartyName(json.getString("partyName"));
            info.setTimeCreate(Long.parseLong(json.getString("timeRoleCreate")));
            info.setTimeLevelUp(Long.parseLong(json.getString("timeRoleUpgrade")));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads six keys and takes "vipLevel" before the server pair, so input without "serverId"
     * still yields the id, name, level and VIP. Nothing here parses numbers, hence only
     * JSONException is caught.
     */
    public static RoleInfo transformGeneralData(String data) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject json = new JSONObject(data);
            info.setRoleId(json.getString("roleId"));
            info.setRoleName(json.getString("roleName"));
            info.setRoleLevel(json.getString("roleLevel"));
            info.setVip(json.getString("vipLevel"));
            info.setServerId(json.getString("serverId"));
            info.setServerName(json.getString("serverName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads the same six keys in the same order as transformGeneralData, so both build identical
     * RoleInfo values from the same input.
     */
    public static RoleInfo transformTaskData(String data) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject json = new JSONObject(data);
            info.setRoleId(json.getString("roleId"));
            info.setRoleName(json.getString("roleName"));
            info.setRoleLevel(json.getString("roleLevel"));
            info.setVip(json.getString("vipLevel"));
            info.setServerId(json.getString("serverId"));
            info.setServerName(json.getString("serverName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Another copy of transformGeneralData's key list; a change to one of the three six-key
     * readers does not carry over to the others.
     */
    public static RoleInfo transformHonorData(String data) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject json = new JSONObject(data);
            info.setRoleId(json.getString("roleId"));
            info.setRoleName(json.getString("roleName"));
            info.setRoleLevel(json.getString("roleLevel"));
            info.setVip(json.getString("vipLevel"));
            info.setServerId(json.getString("serverId"));
            info.setServerName(json.getString("serverName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
