/*
 * Handles clicks on the payment age-confirm dialog that CreateOrderCallback shows when the server
 * returns code 6004. It keeps that callback and the server response, so a click can either end the
 * order with an error or start the whole payment again.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * @desc 支付年龄确认弹窗点击处理
 */
class AgeConfirmClickListener implements DialogInterface.OnClickListener {
    final ResponseData responseData;
    final CreateOrderCallback createOrderCallback;
    AgeConfirmClickListener(final CreateOrderCallback createOrderCallback, final ResponseData responseData) {
        this.createOrderCallback = createOrderCallback;
        this.responseData = responseData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button 1 reports 5002 with the server message, and buttons 4, 5 and 6 retry. Any other
        // value is ignored here.
        if (1 == which) {
            RastarResult.onResult(createOrderCallback.callback, 5002, responseData.getMsg(), null);
        } else if (4 == which
                || 5 == which
                || 6 == which) {
            // 重新发起支付
            createOrderCallback.payInstance.paying = false;
            // paying is cleared first because pay() answers 5004 while the flag is set, and it
            // stays set for 3 seconds after a call. The retry reuses the original activity,
            // payInfo and callback, so it fetches a new token and creates a new order.
            createOrderCallback.payInstance.pay(createOrderCallback.activity, createOrderCallback.payInfo, createOrderCallback.callback);
        }
    }
}
