/*
 * One queued purchase: the channel's purchase object with its order and product ids, plus three
 * state flags. Only consumed is written when RSPurchaseDeliveryQueue stores the queue with Gson,
 * because delivered and delivering are transient. After a restart both read back false, so
 * notifyAllDeliveryDelay picks the record up again.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

/**
 * 待发货的购买记录，由 RSPurchaseDeliveryQueue 按订单号保存
 *
 * @param <T> 渠道的购买数据类型（如 Google 的 Purchase）
 */
public class RSPurchaseData<T> {

    /**
     * The only field inQueue replaces for an order id already queued; orderId and productId have
     * no setters.
     */
    private T purchaseData;
    private String orderId;
    private String productId;
    /**
     * 本次运行中发货通知已成功，只在内存中有效：重启后未消耗的记录会再次通知发货
     */
    private transient boolean delivered = false;
    /**
     * 商品已消耗
     */
    private boolean consumed = false;
    /**
     * 发货通知正在进行中，只在内存中有效
     */
    private transient boolean delivering = false;

    public RSPurchaseData(T purchaseData, String orderId, String productId) {
        this.purchaseData = purchaseData;
        this.orderId = orderId;
        this.productId = productId;
    }

    public T getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(T purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public boolean isDelivering() {
        return delivering;
    }

    public void setDelivering(boolean delivering) {
        this.delivering = delivering;
    }

    @Override
    public String toString() {
        // Leaves out the channel purchase object and the delivering flag.
        return "RSPurchaseData{" +
                "orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", delivered=" + delivered +
                ", consumed=" + consumed +
                '}';
    }
}
