package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import java.util.List;

/**
 * <p>
 * 支付模块接口，RastarSdkPay 与各渠道 PAY 组件都继承此类。
 * 除 pay 与 dispose 外都有默认实现，渠道只覆盖它支持的调用。
 */
public abstract class RSAbsPay {

    /**
     * 初始化渠道支付，SDK 初始化成功时由 RastarSdkPay.initialize 对每个 PAY 组件调用。
     * 默认不做任何事。
     */
    public void init(Activity activity, RastarCallback callback) {
    }

    /**
     * 发起支付
     *
     * @param activity 活动
     * @param payInfo  支付信息
     * @param callback 支付结果回调
     */
    public abstract void pay(Activity activity, PayInfo payInfo, RastarCallback callback);

    /**
     * 释放资源
     */
    public abstract void dispose();

    /**
     * 补单：重新发送未完成的发货通知。默认不做任何事。
     */
    public void notifySupplementDelivery() {
    }

    /**
     * 角色进入游戏。默认不做任何事。
     */
    public void onRoleEnterGame(RoleInfo roleInfo) {
    }

    /**
     * 查询商品信息。不支持查询的渠道回调 400。
     *
     * @param skuList  商品 id 列表
     * @param callback 结果回调，200 时 data 为商品信息 JSON 数组
     */
    public void querySkuDetailsAsync(List<String> skuList, RastarCallback callback) {
        RastarResult.onResult(callback, 400, "Query sku details not supported", null);
    }
}
