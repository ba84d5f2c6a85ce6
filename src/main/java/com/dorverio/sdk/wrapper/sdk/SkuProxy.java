/*
 * Wraps a single Google Play BillingClient for the hosting RuntimeActivity and passes in-app
 * product details to page JavaScript. init stores the activity and builds the client once, which
 * starts an asynchronous connection; the state listener sets billingClientInited when setup
 * succeeds and clears it when the service drops. querySkuDetailsAsync does nothing until that flag
 * is true, then asks Play for the listed in-app SKUs and hands the results to the activity as a
 * JavaScript call string. The activity, client and flag all live in the one shared instance.
 */
package com.dorverio.sdk.wrapper.sdk;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功  能：sku代理类
 */
public class SkuProxy {

    // 单例实例
    private static SkuProxy instance = null;
    // 初始化SKU
    private boolean billingClientInited = false;
    // 当前activity
    private RuntimeActivity mActivity;

    /**
     * 单例
     *
     * @return SkuProxy实例
     */
    public static SkuProxy getInstance() {
        // Created on first use and then reused, so the listeners below that call getInstance()
        // reach this same object.
        if (instance == null) {
            instance = new SkuProxy();
        }
        return instance;
    }

    private SkuProxy() {

    }

    private BillingClient billingClient = null;
    // sku更新回调
    private PurchasesUpdatedListener purchasesUpdatedListener = null;
    private BillingClientStateListener billingClientStateListener = null;

    /**
     * Later calls only replace the stored activity; the client built on the first call keeps the
     * context it was built with.
     */
    public void init(RuntimeActivity activity) {
        this.mActivity = activity;
        if (billingClient == null) {
            initBillingClient();
        }
    }

    /**
     * 初始化SKU SDK
     */
    private void initBillingClient() {

        if (billingClient != null) {
            return;
        }

        // Purchase updates delivered here are discarded; the client only needs a listener to be
        // built.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            }

        };

        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Only an OK setup marks the client usable; any other code leaves
                // querySkuDetailsAsync returning early.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    getInstance().billingClientInited = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, queries are skipped until a later setup callback reports OK.
                getInstance().billingClientInited = false;
            }
        };

        // Builds from mActivity, so init must store the activity before this runs.
        billingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous; the flag turns true only in onBillingSetupFinished, so a
        // query made right after init is dropped.
        billingClient.startConnection(billingClientStateListener);

    }

    /**
     * 获取商品信息
     *
     * @param ids sku信息
     * @param separator 分隔符
     */
    public void querySkuDetailsAsync(String ids, String separator) {
        if (!billingClientInited || billingClient == null) {
            return;
        }

        // split treats separator as a regular expression: "a,b" with "," gives [a, b], but "|"
        // would split between every character and "." must be escaped; ids must not be null.
        List<String> skuList = Arrays.asList(ids.split(separator));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A null list sends nothing to the page; the billingResult code is not checked,
                // and an empty list still produces respSkuDetails([]).
                if (list != null) {
                    try {
                        //筛选结果列表中每一个商品信息，显示商品信息，构建商品信息

                        JSONArray details = new JSONArray();
                        for (SkuDetails skuDetailsItem : list) {
                            String productId = skuDetailsItem.getSku();
                            String price = skuDetailsItem.getPrice();
                            JSONObject product_item = new JSONObject();
                            product_item.put("productId", productId);
                            product_item.put("amount", price);
                            product_item.put("title", skuDetailsItem.getTitle());
                            product_item.put("description", skuDetailsItem.getDescription());
                            product_item.put("price_currency_code", skuDetailsItem.getPriceCurrencyCode());
                            product_item.put("price_amount_micros", skuDetailsItem.getPriceAmountMicros());
                            // Each product is added as its JSON text, so the array holds strings
                            // such as "{\"productId\":...}" that the page must parse again.
                            details.put(product_item.toString());

                        }

                        // The JSONArray's text becomes the call argument, e.g.
                        // mx.SDKMgr.getInstance().respSkuDetails(["{...}","{...}"]).
                        String msg = "mx.SDKMgr.getInstance().respSkuDetails(" + details + ")";
                        sendLog("querySkuDetailsAsync msg -> " + details);
                        // Goes through the singleton, so the call reaches whichever activity the
                        // latest init stored.
                        getInstance().mActivity.onCallJsFunction(msg);
                    } catch (Exception e) {
                        sendLog("querySkuDetailsAsync msg -> " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 日志输出
     *
     * @param msg 具体内容
     */
    private static void sendLog(String msg) {
        LogUtils.log("SKUProxy --> " + msg);
    }

}
