/*
 * Handles the payment-method dialog for a web-payable order. Button 2 pays the server order
 * through the GOOGLE channel component, and button 3 opens the payment web view with the built
 * URL. Activity, payInfo, order and callback are read through the given OpenPayWebRunnable. Clicks
 * are debounced with lastClickTime, which is shared on the RastarSdkPay singleton.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.content.DialogInterface;

/**
 * @desc 支付方式选择弹窗点击处理，1秒内重复点击不生效
 */
class PaymentSelectClickListener implements DialogInterface.OnClickListener {

    final OpenPayWebRunnable openPayWebRunnable;

    PaymentSelectClickListener(final OpenPayWebRunnable openPayWebRunnable) {
        this.openPayWebRunnable = openPayWebRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every click on button 2 or 3 stores its time whether or not it acts, so a click counts
        // only when more than 1000 ms have passed since the previous click. For example, with
        // clicks at t, t+500 and t+1200, the first acts. The second comes 500 ms after the first
        // and the third 700 ms after the second, so both are dropped.
        long currentTime = System.currentTimeMillis();
        switch (which) {
            case 2:
                if (currentTime - RastarSdkPay.getInstance().lastClickTime > 1000) {
                    RastarSdkPay.getInstance().lastClickTime = currentTime;
                    // The singleton is fetched through getInstance() rather than payInstance, and
                    // its channelPay overwrites payInfo's order fields before paying.
                    RastarSdkPay.getInstance().channelPay(
                            openPayWebRunnable.createOrderCallback.activity,
                            "GOOGLE",
                            openPayWebRunnable.createOrderCallback.payInfo,
                            openPayWebRunnable.orderData,
                            openPayWebRunnable.createOrderCallback.callback);
                }
                RastarSdkPay.getInstance().lastClickTime = currentTime;
                break;
            case 3:
                if (currentTime - RastarSdkPay.getInstance().lastClickTime > 1000) {
                    RastarSdkPay.getInstance().lastClickTime = currentTime;
                    openPayWebRunnable.createOrderCallback.payInstance.openPayWebView(
                            openPayWebRunnable.createOrderCallback.activity,
                            openPayWebRunnable.payWebUrl,
                            openPayWebRunnable.orderData.getR_order_no(),
                            openPayWebRunnable.createOrderCallback.callback);
                }
                RastarSdkPay.getInstance().lastClickTime = currentTime;
                break;
        }
    }
}
