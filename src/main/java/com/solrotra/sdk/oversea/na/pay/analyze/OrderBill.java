/*
 * Mutable pair of an order id, fixed after construction, and a counter the caller updates through
 * setRetryCount; nothing here increments or bounds the counter, and toString serves logging.
 */
package com.solrotra.sdk.oversea.na.pay.analyze;

/**
 * 待查询支付结果的订单，retryCount 为已查询次数
 */
public class OrderBill {

    private String orderId;
    private int retryCount;

    public OrderBill(String orderId, int retryCount) {
        this.orderId = orderId;
        this.retryCount = retryCount;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String toString() {
        return "OrderBill{" +
                "orderId='" + orderId + '\'' +
                ", retryCount=" + retryCount +
                '}';
    }
}
