package com.solrotra.sdk.oversea.na.pay;

import android.content.Context;

import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;

/**
 * 渠道内购的持有者，RSPurchaseDeliveryQueue 通过它查询库存、构建发货数据和消耗商品
 *
 * @param <T> 渠道的购买数据类型
 */
public interface RSPurchaseHolder<T> {

    /**
     * 查询渠道中未消耗的购买，查询结束时须调用 RSPurchaseDeliveryQueue.notifyAllDeliveryDelay()
     */
    void queryInventoryAsync();

    /**
     * 为购买记录构建发货数据，再调用 RSPurchaseDeliveryQueue.doNotifyDelivery 发送发货通知
     *
     * @param purchaseData     购买记录
     * @param isQueryInventory 发货失败后是否重新查询库存
     */
    void doNotifyDelivery(RSPurchaseData<T> purchaseData, boolean isQueryInventory);

    /**
     * 发货结果：5001 成功，其他为失败
     */
    void onDeliveryResult(int code, String msg, RSPurchaseData<T> purchaseData);

    /**
     * 渠道支付服务是否可用
     */
    boolean isBillingServiceAvailable(Context context);

    /**
     * 消耗商品，成功时须调用 RSPurchaseDeliveryQueue.setConsumed(purchaseData, true)
     */
    void consumeItem(RSPurchaseData<T> purchaseData);
}
