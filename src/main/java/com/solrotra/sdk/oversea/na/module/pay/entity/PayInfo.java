/*
 * A mutable bag of order data passed in by the game: goods, amount, order id, name and ext, role
 * and server, currency, and an open map of string extras. Every field starts null, and the setters
 * store values as given with no checks. toString lists every field and the extras map, for
 * logging.
 */
package com.solrotra.sdk.oversea.na.module.pay.entity;

import java.util.HashMap;

/**
 * 支付信息：游戏传入的订单、商品与角色数据，另可携带字符串扩展数据
 */
public class PayInfo {

    private String goodsName;
    private String goodsDesc;
    /**
     * The amount is kept as a String, so "0.99" stays exactly as the game passed it, with no
     * floating-point rounding.
     */
    private String money;
    private String orderId;
    private String orderName;
    private String orderExt;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String currency;

    /**
     * 字符串扩展数据，如下单返回的 other_pay_title
     */
    private final HashMap<String, String> stringExtras = new HashMap<>();

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void putStringExtra(String key, String value) {
        // Putting an existing key replaces its value. HashMap also accepts a null key and null
        // values.
        stringExtras.put(key, value);
    }

    /**
     * Returns null when the key was never put.
     */
    public String getStringExtra(String key) {
        // It also returns null when null was stored, so the result cannot tell the two cases
        // apart.
        return stringExtras.get(key);
    }

    @Override
    public String toString() {
        // The extras print through HashMap's toString, as {key=value, ...}.
        return "PayInfo{" +
                "goodsName='" + goodsName + '\'' +
                ", goodsDesc='" + goodsDesc + '\'' +
                ", money='" + money + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderName='" + orderName + '\'' +
                ", orderExt='" + orderExt + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", currency='" + currency + '\'' +
                ", stringExtras=" + stringExtras +
                '}';
    }
}
