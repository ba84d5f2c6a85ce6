/*
 * Handles the reward-notify response. Success consumes the purchase through the manager, and any
 * failure queries inventory again so the unconsumed purchase is found and sent again.
 */
package com.solrotra.sdk.oversea.google.pay;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;

class RewardNotifyResultCallback extends ApiCallback {
    final RewardNotifyCallback callback;
    RewardNotifyResultCallback(RewardNotifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {}

    @Override
    public void onFailure(Throwable t) {
        LogUtils.d("Notify google reward with exception ->" + t.toString());
        callback.manager.queryInventoryAsync();
    }

    @Override
    public void onSuccess(int statusCode, ResponseData result) {
        if(200 == result.getCode()) {
            LogUtils.d("Notify google reward success.");
            // The wrapper carries the purchase's empty order id, so consumeItem only logs on
            // success instead of marking a queue entry, then queries inventory.
            callback.manager.consumeItem(new RSPurchaseData<>(callback.purchase, callback.purchase.getOrderId(), callback.purchase.getProducts().get(0)));
        } else {
            LogUtils.d("Notify google reward failed. ->" + result.getMsg());
            // The purchase is still unconsumed, so this query finds it again and repeats the
            // reward request while the role is set.
            callback.manager.queryInventoryAsync();
            InternalAPI.trackingErrorLog2RS("error_pay", "预注册奖励上报失败(如果没有预注册奖励，需要特别关注)：" + result.getMsg());
        }
    }
}
