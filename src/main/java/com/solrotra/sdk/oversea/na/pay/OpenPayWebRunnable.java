/*
 * Runs on the UI thread once CreateOrderCallback has built a web payment URL. When the
 * onlyThirdPay property is true it opens the payment web view for the order immediately. Otherwise
 * it shows the payment-method dialog and hands itself to PaymentSelectClickListener, which reads
 * the URL, order and callback from it.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.pay.entity.OrderData;

class OpenPayWebRunnable implements Runnable {
    final String payWebUrl;
    final OrderData orderData;
    final CreateOrderCallback createOrderCallback;

    OpenPayWebRunnable(final CreateOrderCallback createOrderCallback, final String payWebUrl, final OrderData orderData) {
        this.createOrderCallback = createOrderCallback;
        this.payWebUrl = payWebUrl;
        this.orderData = orderData;
    }

    @Override
    public void run() {
        if(RSProperties.getInstance().getBoolean("onlyThirdPay",false)){
            // R_order_no is the number that openPayWebView records as an order bill before the
            // page is shown.
            createOrderCallback.payInstance.openPayWebView(createOrderCallback.activity, payWebUrl, orderData.getR_order_no(), createOrderCallback.callback);
        }else{
            // 选择支付方式
            RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
            // Without a UI holder nothing is shown and no result is sent from this method.
            if (null != uiHolder) {
                uiHolder.showPaymentSelectedDialog(createOrderCallback.activity, createOrderCallback.payInfo, new PaymentSelectClickListener(this), createOrderCallback.callback);
            }
        }
    }
}
