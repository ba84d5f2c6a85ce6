/*
 * Dialog button handler with the same behaviour as AmountLimitClickListener: any button sends 5002
 * with the kept response's message and null data to the CreateOrderCallback's callback, so both
 * dialogs end the order the same way.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * @desc 禁止支付弹窗点击处理，确认后以服务端消息回调 5002
 */
class ForbidPayClickListener implements DialogInterface.OnClickListener {
    final ResponseData responseData;
    final CreateOrderCallback createOrderCallback;

    ForbidPayClickListener(final CreateOrderCallback createOrderCallback, final ResponseData responseData) {
        this.createOrderCallback = createOrderCallback;
        this.responseData = responseData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RastarResult.onResult(createOrderCallback.callback, 5002, responseData.getMsg(), null);
    }
}
