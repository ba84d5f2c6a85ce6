/*
 * Plain Gson target for the create-order data: four fields with matching getters and setters, one
 * a nested CchData holding a channel product id and notify url. Nothing is validated; a key
 * missing from the JSON leaves its field null, and device must be decoded before use.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import java.util.Map;

/**
 * 下单结果数据（create order 接口返回的 data）
 * <p>
 * Gson 按字段名解析，字段名即接口中的 key。
 */
public class OrderData {

    /**
     * SDK 服务端订单号
     */
    private String r_order_no;
    /**
     * 支付方式配置，经过 SDKUtils.encodeSpecial 编码，解码后为 JSON（id, rs_url, other_pay）
     */
    private String device;
    /**
     * 网页支付参数，拼接到支付页面地址上
     */
    private Map<String, String> trade_data;
    /**
     * 渠道支付数据
     */
    private CchData cch_data;

    public String getR_order_no() {
        return r_order_no;
    }

    public void setR_order_no(String r_order_no) {
        this.r_order_no = r_order_no;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Map<String, String> getTrade_data() {
        return trade_data;
    }

    public void setTrade_data(Map<String, String> trade_data) {
        this.trade_data = trade_data;
    }

    public CchData getCch_data() {
        return cch_data;
    }

    public void setCch_data(CchData cch_data) {
        this.cch_data = cch_data;
    }

    /**
     * 渠道支付数据：渠道商品 id 与发货通知地址
     */
    public static class CchData {
        private String product_id;
        private String notify_url;

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public void setNotify_url(String notify_url) {
            this.notify_url = notify_url;
        }
    }
}
