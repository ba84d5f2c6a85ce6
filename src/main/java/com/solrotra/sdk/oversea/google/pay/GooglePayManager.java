/*
 * Runs Google Play in-app purchases for the SDK as one shared instance that owns a BillingClient,
 * a stored delivery queue and the state of at most one pay flow at a time. pay saves the notify
 * URL and calls startPayFlow, which sets payInProgress and either launches the purchase now or
 * connects first. In that case the setup callback launches the purchase, or, with no flow running,
 * asks the queue to query inventory. Purchases from purchasesListener or queryInventoryAsync are
 * acknowledged when needed, wrapped and queued, then sent through doNotifyDelivery. The holder
 * methods handed to the queue (doNotifyDelivery, onDeliveryResult, consumeItem) end in finishPay,
 * which reports to the caller only while a flow is running. Purchases without an order id go to
 * the reward notification path instead of the queue.
 */
package com.solrotra.sdk.oversea.google.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RSAbsPay;
import com.solrotra.sdk.oversea.na.pay.RSPurchaseDeliveryQueue;
import com.solrotra.sdk.oversea.na.pay.RSPurchaseHolder;
import com.solrotra.sdk.oversea.na.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class GooglePayManager extends RSAbsPay implements RSPurchaseHolder<Purchase> {
    /**
     * Storage key for purchase entries, handed to the delivery queue in init together with the
     * queue data key below.
     */
    private static final String purchaseDataKey = "rs_purchase_data";
    private static final String purchaseQueueDataKey = "rs_purchase_queue_data_2";
    /**
     * Formatted with the app package name, so a package "com.example.game" gives the queue path
     * "pay/.com.example.game_google_iab_data".
     */
    private static final String iabDataPathFormat = "pay/.%s_google_iab_data";
    private static final String logPrefix = "GG iab-billing : ";
    /**
     * Preferences file and key holding the order extension from the last pay call, read back as
     * the notify URL when a delivery payload is built.
     */
    private static final String payCacheName = "rs_google_pay_cache";
    private static final String payNotifyUrlKey = "pay_notify_url";

    /**
     * Created lazily under the class lock in getInstance and never cleared, so dispose followed by
     * init reuses the same object.
     */
    private static GooglePayManager instance;
    private Activity activity;
    private RastarCallback callback;
    /**
     * To query the inventory and pay
     */
    private BillingClient billingClient;

    private RSPurchaseDeliveryQueue<Purchase> deliveryQueue;
    /**
     * True from startPayFlow until finishPay; it blocks a second flow, makes the setup callback
     * launch a purchase instead of querying inventory, and gates result callbacks and some error
     * logs.
     */
    private boolean payInProgress = false;
    /**
     * Order id last passed to launchBillingFlow; a launch for the same order id again is skipped
     * so the Google UI opens once per order.
     */
    private String lastLaunchedOrderId;

    /**
     * State of the current flow, all set together in startPayFlow; productId and orderId are read
     * later by launchPurchaseFlow and by the purchase listener.
     */
    private String productId;
    private String goodsName;
    private String orderId;
    private String money;
    private String orderExt;

    private SPHelper spHelper;

    private GooglePayManager() {}

    /**
     * Synchronizing on the class lets concurrent first calls create only one instance.
     */
    static GooglePayManager getInstance() {
        synchronized(GooglePayManager.class) {
            if(null == instance) {
                instance = new GooglePayManager();
            }

            return instance;
        }
    }

    /**
     * Must run before the other entry points, because queryInventoryAsync, consumeItem and the
     * setup callback all use deliveryQueue and billingClient. The queue is built and loaded before
     * the client connects, since a successful setup can call deliveryQueue.queryInventory right
     * away.
     */
    public void init(Activity activity, RastarCallback callback) {
        this.activity = activity;
        this.callback = callback;

        //Init delivery queue.
        deliveryQueue = new RSPurchaseDeliveryQueue<>(
                activity, this, String.format(iabDataPathFormat, AppUtils.getAppPackageName(activity)),
                purchaseQueueDataKey, purchaseDataKey,
                new TypeToken<Purchase>(){}.getType(),
                new TypeToken<HashMap<String, RSPurchaseData<Purchase>>>(){}.getType());
        // Loads stored entries so purchases that were not delivered in an earlier session are
        // known before the first inventory query.
        deliveryQueue.readFromStorage();

        //创建内购客户端
        billingClient = BillingClient.newBuilder(this.activity.getApplicationContext())
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();

        //初始化缓存
        spHelper = SPHelper.newInstance(activity, payCacheName);

        //连接谷歌支付服务
        connectBillingClient();
    }

    /**
     * Queries owned in-app purchases. When the client is not ready a connection is started and the
     * query is still issued in the same call. Every result branch ends with
     * notifyAllDeliveryDelay, so queued deliveries are retried whether the query found purchases,
     * found none or failed.
     */
    @Override
    public void queryInventoryAsync() {
        if(null == billingClient) return;

        if (!billingClient.isReady()) {
            connectBillingClient();
        }

        LogUtils.d("queryInventoryAsync");
        QueryPurchasesParams queryInappPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryInappPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(logPrefix + "Query inventory was successful.");
                    LogUtils.d(logPrefix + "Query inventory purchases size -> " + list.size());

                    //回调空数组，所有额外补单请求序列发起
                    if(list.isEmpty()) {
                        deliveryQueue.notifyAllDeliveryDelay();
                        return;
                    }

                    //处理订单
                    for(final Purchase purchase : list) {
                        // A purchase with no order id is handled as a reward and never queued. It
                        // is only sent when the current role has both a role id and a server id;
                        // otherwise it stays owned and is seen again on the next query.
                        if(TextUtils.isEmpty(purchase.getOrderId())) {
                            //Purchase without order id: notify google reward
                            RoleInfo roleInfo = InternalAPI.getCurrentRoleInfo();
                            if(roleInfo != null && !TextUtils.isEmpty(roleInfo.getRoleId()) && !TextUtils.isEmpty(roleInfo.getServerId())) {
                                notifyGoogleReward(purchase, roleInfo);
                            }
                            continue;
                        }

                        // Pending purchases fall through here: they are neither queued nor
                        // acknowledged until they reach PURCHASED.
                        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                            //Add to the queue if not queued yet
                            if (null == deliveryQueue.getPurchaseByOrderId(purchase.getOrderId()) && !purchase.getProducts().isEmpty()) {
                                RSPurchaseData<Purchase> purchaseData = new RSPurchaseData<>(purchase, purchase.getOrderId(), purchase.getProducts().get(0));
                                deliveryQueue.inQueue(purchaseData);
                            }

                            // An acknowledged purchase is only queued here and left to
                            // notifyAllDeliveryDelay. An unacknowledged one is acknowledged and
                            // then delivered at once.
                            if (!purchase.isAcknowledged()) {
                                //If the item is purchased and not acknowledged, we need to acknowledge the purchase.
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        LogUtils.d(String.format(Locale.getDefault(), "%sAcknowledge purchase result--[%d]-%s", logPrefix, billingResult.getResponseCode(), billingResult.getDebugMessage()));
                                        // Runs whatever code the acknowledge returned;
                                        // deliverPurchase queues the purchase again and notifies
                                        // with isQueryInventory set to true.
                                        deliverPurchase(purchase);
                                    }
                                });
                            }
                        }
                    }

                    //执行额外补单请求序列发起
                    deliveryQueue.notifyAllDeliveryDelay();
                } else {
                    LogUtils.d(logPrefix + "Failed to query inventory: " + billingResult);
                    //如果查询失败尝试额外补单
                    deliveryQueue.notifyAllDeliveryDelay();
                }
            }
        });
    }

    /**
     * Builds the server payload from the account identifiers that launchPurchaseFlow set: the
     * profile id carries the SDK order id and the account id carries the uid. Amount, product id
     * and product name are sent empty, and the notify URL comes from the preferences cache.
     * Purchases without both identifiers fall back to a JSON payload in the developer payload
     * field.
     */
    @Override
    public void doNotifyDelivery(RSPurchaseData<Purchase> purchaseData, boolean isQueryInventory) {
        AccountIdentifiers accountIdentifiers = purchaseData.getPurchaseData().getAccountIdentifiers();
        if(null != accountIdentifiers
                && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedProfileId())
                && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
            String notifyUrlTemp = spHelper.getString(payNotifyUrlKey);
            String orderId = accountIdentifiers.getObfuscatedProfileId();
            String uid = accountIdentifiers.getObfuscatedAccountId();
            RSPayloadData payloadData = new RSPayloadData();
            payloadData.setUid(uid);
            payloadData.setOrder_no(orderId);
            payloadData.setOrder_amt("");
            payloadData.setProduct_id("");
            payloadData.setProduct_name("");
            if(TextUtils.isEmpty(payloadData.getNotify_url()) || !notifyUrlTemp.equals(payloadData.getNotify_url())) {
                payloadData.setNotify_url(notifyUrlTemp);
            }

            // The original JSON and signature from Google travel with the payload so the queue can
            // pass them on for verification.
            Purchase purchase = purchaseData.getPurchaseData();
            deliveryQueue.doNotifyDelivery(purchaseData, payloadData, purchase.getOriginalJson(), purchase.getSignature(), isQueryInventory);
        } else {
            //兼容老用户
            if(!TextUtils.isEmpty(purchaseData.getPurchaseData().getDeveloperPayload())) {
                Purchase purchase = purchaseData.getPurchaseData();
                RSPayloadData payloadData;
                try {
                    payloadData = new Gson().fromJson(purchase.getDeveloperPayload(), RSPayloadData.class);
                } catch (Exception e) {
                    finishPay(5007, "Pay failed: notify delivery failed, developer payload data error.", null);
                    return;
                }
                deliveryQueue.doNotifyDelivery(purchaseData, payloadData, purchase.getOriginalJson(), purchase.getSignature(), isQueryInventory);
            } else {
                finishPay(5007, "Pay failed: notify delivery failed, order accountIdentifiers is empty.", null);
            }
        }
    }

    /**
     * Only code 5001 is passed on as success; any other code becomes 5007. finishPay reports only
     * while a flow is running, so results for purchases found by inventory queries reach no
     * callback.
     */
    @Override
    public void onDeliveryResult(int code, String msg, RSPurchaseData<Purchase> purchaseData) {
        if(5001 == code) {
            finishPay(5001, "Pay successfully.", null);
        } else {
            finishPay(5007, "Pay failed: notify delivery failed.", null);
            // The error log is sent only for a failure during an active flow, not for background
            // deliveries.
            if (payInProgress) {
                InternalAPI.trackingErrorLog2RS("error_pay", "Google Pay failed: notify delivery failed: " + purchaseData);
            }
        }
    }

    @Override
    public boolean isBillingServiceAvailable(Context context) {
        // True only for a non-null context on which Google Play services reports SUCCESS.
        return null != context && (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    /**
     * Replaces the stored activity and callback with those of this call, so later results go to
     * the latest caller.
     */
    @Override
    public void pay(Activity activity, PayInfo payInfo, RastarCallback callback) {
        this.activity = activity;
        this.callback = callback;

        //缓存缓存数据
        if(null == spHelper) {
            spHelper = SPHelper.newInstance(activity, payCacheName);
        }

        // Saved before the availability check, so later deliveries, including ones from an
        // inventory query after a restart, read this value as the notify URL.
        spHelper.put(payNotifyUrlKey, payInfo.getOrderExt());

        if(isBillingServiceAvailable(activity)) {
            // The goods description is passed in the productId position, so it is the value sent
            // to Google as the product id.
            startPayFlow(payInfo.getGoodsDesc(), payInfo.getGoodsName(), payInfo.getOrderId(), payInfo.getMoney(), payInfo.getOrderExt());
        } else {
            finishPay(5002, "Google iab billing service not available.", null);
            InternalAPI.trackingErrorLog2RS("error_pay", "Google iab billing service not available.");
        }
    }

    /**
     * Consumes the purchase by its token. On success, purchases with an order id are marked
     * consumed in the queue under their order id and first product, while reward purchases without
     * one are only logged. Failure ends the flow with 5006.
     */
    @Override
    public void consumeItem(RSPurchaseData<Purchase> purchaseData) {
        if(null == billingClient) return;

        if(!billingClient.isReady()) {
            connectBillingClient();
        }

        final Purchase consumedPurchase = purchaseData.getPurchaseData();

        //Consume async
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(consumedPurchase.getPurchaseToken())
                .build();

        // The consume result can arrive on a Billing library thread, so everything in this lambda
        // runs there.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtils.d(purchaseToken + "： 消耗成功");
                if(TextUtils.isEmpty(consumedPurchase.getOrderId())) {
                    LogUtils.d("Not a iap purchase!");
                } else {
                    //标记已经被消耗的订单
                    if(!consumedPurchase.getProducts().isEmpty()) {
                        RSPurchaseData<Purchase> consumedPurchaseData = new RSPurchaseData<>(consumedPurchase, consumedPurchase.getOrderId(), consumedPurchase.getProducts().get(0));
                        deliveryQueue.setConsumed(consumedPurchaseData, true);
                        LogUtils.d(logPrefix + "consume successful.");
                    }
                }
            } else {
                LogUtils.d(purchaseToken + "： 消耗失败");
                finishPay(5006, "Pay failed: consume item failed.", null);
            }

            //这里是每次消耗后回调，无法区分是来自补单逻辑还是支付逻辑，确保每次消耗后更新
            deliveryQueue.queryInventory(true);

            LogUtils.d(logPrefix + "End the process of consumption.");
        });
    }

    /**
     * Returns 400 right away when the client is missing or not connected and starts a connection,
     * so the caller has to ask again once setup has finished.
     */
    @Override
    public void querySkuDetailsAsync(List<String> skuList, RastarCallback callback) {
        if (billingClient == null || billingClient.isReady() == false) {
            RastarResult.onResult(callback, 400, "SDK Not initialized,Please try again later!", null);
            connectBillingClient();
            return;
        }

        if (skuList == null || skuList.isEmpty()) {
            RastarResult.onResult(callback, 400, "Sku list is empty", null);
            return;
        }

        // Each requested id is queried as an INAPP product; subscription ids are not looked up.
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String item : skuList) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (productDetailsList.isEmpty()) {
                                RastarResult.onResult(callback, 400, "SkuDetails not found", null);
                            } else {
                                JSONArray json = new JSONArray();
                                // One JSON object per product. Price fields appear only when
                                // one-time offer details exist, and price_amount_micros counts
                                // millionths of the currency unit, so a 0.99 price reads 990000.
                                for (ProductDetails skuDetails : productDetailsList) {
                                    try {
                                        JSONObject js = new JSONObject();
                                        js.put("productId", skuDetails.getProductId());
                                        js.put("type", skuDetails.getProductType());
                                        js.put("title", skuDetails.getTitle());
                                        js.put("description", skuDetails.getDescription());

                                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = skuDetails.getOneTimePurchaseOfferDetails();
                                        if (offerDetails != null) {
                                            js.put("price", offerDetails.getFormattedPrice());
                                            js.put("price_currency_code", offerDetails.getPriceCurrencyCode());
                                            js.put("price_amount_micros", offerDetails.getPriceAmountMicros());
                                        }

                                        // A product whose JSON build throws is left out of the
                                        // array without any error.
                                        json.put(js);
                                    } catch (Exception e) {
                                    }
                                }

                                // Success is posted to the UI thread, while the not-found and
                                // failure results above are called on whatever thread the listener
                                // runs on.
                                RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RastarResult.onResult(callback, 200, "Query SkuDetails success", json.toString());
                                    }
                                });
                            }
                        } else {
                            String errMsg = String.format(Locale.getDefault(), "Query SkuDetails failed: %d - %s", billingResult.getResponseCode(), billingResult.getDebugMessage());

                            RastarResult.onResult(callback, 400, errMsg, null);
                        }
                    }
                });
    }

    /**
     * Saves the queue before closing the connection. Nulling billingClient makes
     * queryInventoryAsync and consumeItem return early, and only init creates a new client.
     */
    @Override
    public void dispose() {
        LogUtils.d(logPrefix + "dispose");

        if(null != deliveryQueue) {
            deliveryQueue.writeToStorage();
        }

        //Dispose payment service connection.
        if(null != billingClient) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void notifySupplementDelivery() {
        // Does nothing unless the client is connected; no connection is started here.
        if(null == billingClient || !billingClient.isReady()) {
            return;
        }

        if(null != deliveryQueue) {
            deliveryQueue.queryInventory(false);
        }
    }

    /**
     * Receives every purchase update from the client, including the results of launchBillingFlow.
     * OK results are handled per purchase and return early, while every other code falls through
     * to the single finishPay at the end.
     */
    private final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            LogUtils.d("Google 支付状态更新");
            int errorCode;
            String errorMsg;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtils.d(logPrefix + "Purchase successful.");
                if(null == list) {
                    return;
                }

                for(Purchase purchase : list) {
                    if(TextUtils.isEmpty(purchase.getOrderId())) {
                        RoleInfo roleInfo = InternalAPI.getCurrentRoleInfo();
                        //Purchase without order id: notify google reward
                        if(roleInfo != null && !TextUtils.isEmpty(roleInfo.getRoleId()) && !TextUtils.isEmpty(roleInfo.getServerId())) {
                            notifyGoogleReward(purchase, roleInfo);
                        }
                        continue;
                    }

                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    // Purchases from this flow carry both identifiers. If either is missing, the
                    // flow ends with 5002 and the method returns, skipping any later purchases in
                    // the list.
                    if(null == accountIdentifiers
                            || TextUtils.isEmpty(accountIdentifiers.getObfuscatedProfileId())
                            || TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                        InternalAPI.trackingErrorLog2RS("error_pay", "Purchase data invalid: AccountIdentifiers data is null");
                        finishPay(5002, "Purchase data invalid", null);
                        return;
                    }

                    // Acknowledged purchases are delivered directly, and PURCHASED ones are
                    // acknowledged first. Anything else is pending, and it ends the flow with 5008
                    // only when its profile id equals the current order id.
                    if (purchase.isAcknowledged()) {
                        deliverPurchase(purchase);
                    } else if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                        //If the state is purchased and not acknowledged, we need to acknowledge the purchase.
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                LogUtils.d(String.format(Locale.getDefault(), "%sAcknowledge purchase result--[%d]-%s", logPrefix, billingResult.getResponseCode(), billingResult.getDebugMessage()));
                                deliverPurchase(purchase);
                            }
                        });
                    } else {
                        if(orderId.equals(accountIdentifiers.getObfuscatedProfileId())) {
                            finishPay(5008, "Purchase pending", null);
                        }
                    }
                }
                // Keeps the OK path from reaching the error log and the finishPay call below.
                return;

            } else if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
                //user canceled the purchase
                //正常取消
                {
                    errorCode = 5003;
                    errorMsg = "Google in-app billing purchase user canceled.";

                    // Only during an active flow, every queue entry for the current product id is
                    // notified with (false, true).
                    if(payInProgress) {
                        //将该商品所有派单状态更改
                        List<RSPurchaseData<Purchase>> dataList = deliveryQueue.getPurchaseByProductId(productId);
                        for(RSPurchaseData<Purchase> data : dataList) {
                            deliveryQueue.notifyDelivery(data, false, true);
                        }
                    }
                }

            } else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.getResponseCode()) {
                //user already owns the item.
                {
                    errorCode = 5004;
                    errorMsg = "Google in-app billing purchase busy, item already owned";

                    if(payInProgress) {
                        //将该商品所有派单状态更改
                        List<RSPurchaseData<Purchase>> dataList = deliveryQueue.getPurchaseByProductId(productId);
                        for(RSPurchaseData<Purchase> data : dataList) {
                            deliveryQueue.notifyDelivery(data, false, true);
                        }
                    }

                    //User already owned the item, query inventory.
                    deliveryQueue.queryInventory(false);

                    InternalAPI.trackingErrorLog2RS("error_pay", errorMsg);
                }

            } else if(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED == billingResult.getResponseCode()) {
                // A reconnection is started, but the flow still ends here with 5002.
                errorCode = 5002;
                if(null != activity) {
                    connectBillingClient();
                }
                errorMsg = "Pay failed internal error: BillingClient disconnected.";
            } else {
                //other Google error
                errorCode = 5002;
                errorMsg = String.format(Locale.getDefault(), "Google in-app billing purchase error: [%d]-%s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                InternalAPI.trackingErrorLog2RS("error_pay", errorMsg);
                InternalAPI.showDebugDialog(activity, "error_pay", errorMsg);
            }

            LogUtils.d(GooglePayManager.logPrefix + "Error purchasing: " + errorMsg);
            // Every non-OK branch ends here; finishPay clears payInProgress, so a later setup
            // callback queries inventory instead of launching.
            finishPay(errorCode, errorMsg, null);
        }
    };

    /**
     * Starts a connection only when a client exists. A successful setup launches the pending
     * purchase on the UI thread if a flow is running, and otherwise has the queue query inventory.
     * A failed setup reports 5002 only during a flow.
     */
    private void connectBillingClient() {
        if(null != billingClient) {
            //Start connection for get purchase updated.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    LogUtils.d("Google 支付服务断开连接");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        LogUtils.d("Google 支付服务启动成功");
                        LogUtils.d(logPrefix + "Google iab-billing Setup successful. ");

                        if(payInProgress) {
                            LogUtils.d(logPrefix + "Do process of launch purchase.");
                            InternalAPI.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    launchPurchaseFlow();
                                }
                            });
                        } else {
                            LogUtils.d(logPrefix + "Do process of query purchase.");
                            deliveryQueue.queryInventory(false);
                        }
                    } else {
                        String errorMsg = String.format(Locale.getDefault(), "Google Billing service connect failed: %d - %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        LogUtils.e(errorMsg);
                        if(payInProgress) {
                            InternalAPI.trackingErrorLog2RS("error_pay", errorMsg);
                            finishPay(5002, errorMsg, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rejects a second flow with 5004 while one is running, and stores this order's fields before
     * any asynchronous step reads them.
     */
    private void startPayFlow(String productId, String goodsName, String orderId, String money, String orderExt) {
        if (payInProgress) {
            finishPay(5004, "Pay failed: another pay flow is dealing", null);
            return;
        }

        payInProgress = true;

        this.productId = productId;
        this.goodsName = goodsName;
        this.orderId = orderId;
        this.money = money;
        this.orderExt = orderExt;

        // When not ready, connecting is enough, because payInProgress is already true and the
        // setup callback calls launchPurchaseFlow.
        if (billingClient.isReady()) {
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    launchPurchaseFlow();
                }
            });
        } else {
            connectBillingClient();
        }
    }

    /**
     * Looks up the product details for the stored productId, then opens the Google purchase UI
     * with the order id and uid attached. The order id check runs inside the response, so an empty
     * order fails only after the query returns.
     */
    private void launchPurchaseFlow() {
        //Check product
        QueryProductDetailsParams.Product product =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(product))
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        //Invalid order number check
                        if(TextUtils.isEmpty(orderId)) {
                            InternalAPI.trackingErrorLog2RS("error_pay", "Invalid order: orderId is null when start google pay flow!");
                            finishPay(5002, "Invalid order, Please place another order !", null);
                            return;
                        }

                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(productDetailsList.isEmpty()) {
                                InternalAPI.trackingErrorLog2RS("error_pay", "Query skuDetails error： response data is null");
                                finishPay(5002, "Query skuDetails error： response data is null", null);
                            } else {

                                // A logged-in account is required because its uid is sent as the
                                // purchase's account id.
                                AccountInfo info = InternalAPI.getCurrentAccountInfo();
                                if(null == info) {
                                    LogUtils.e(logPrefix + "Account info is null. please login again");
                                    finishPay(5002, "Account info is null. please login again", null);
                                    return;
                                }
                                String uid = info.getUserDetail().getUid();

                                //Create params for start launch purchase flow.
                                BillingFlowParams.ProductDetailsParams productDetailsParamsList =
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetailsList.get(0))
                                                .build();

                                // The profile id carries the order id and the account id carries
                                // the uid; doNotifyDelivery and the purchase listener read both
                                // back from the purchase.
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsList))
                                        .setObfuscatedProfileId(orderId)
                                        .setObfuscatedAccountId(uid)
                                        .build();

                                //检查订单，同一订单只发起一次
                                if(!orderId.equals(lastLaunchedOrderId)) {
                                    lastLaunchedOrderId = orderId;

                                    //launch Google pay UI
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                }
                            }
                        } else {
                            String errorMsg = String.format(Locale.getDefault(), "Query skuDetails failed: %d - %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                            InternalAPI.trackingErrorLog2RS("error_pay", errorMsg);
                            finishPay(5002, errorMsg, null);
                        }
                    }
                });
    }

    /**
     * Purchases without a product are dropped, since the queue entry needs the first product id.
     * Otherwise the purchase is queued and notified at once with isQueryInventory set to true.
     */
    private void deliverPurchase(Purchase purchase) {
        //Generate purchase wrapper
        if(purchase.getProducts().isEmpty()) {
            return;
        }
        RSPurchaseData<Purchase> purchaseData = new RSPurchaseData<>(purchase, purchase.getOrderId(), purchase.getProducts().get(0));

        //Add to the queue for delivery
        deliveryQueue.inQueue(purchaseData);
        doNotifyDelivery(purchaseData, true);
    }

    /**
     * Returns whatever RSPayloadData.toString produces for the six given fields.
     */
    private String buildPayloadJson(String uid, String orderNo, String amount, String productId, String productName, String notifyUrl) {
        RSPayloadData payloadData = new RSPayloadData();
        payloadData.setUid(uid);
        payloadData.setOrder_no(orderNo);
        payloadData.setOrder_amt(amount);
        payloadData.setProduct_id(productId);
        payloadData.setProduct_name(productName);
        payloadData.setNotify_url(notifyUrl);

        return payloadData.toString();
    }

    /**
     * The callback runs at most once per flow, because payInProgress is cleared before it is
     * posted. queryOrderStatus runs on every call, even with no flow running.
     */
    private void finishPay(final int code, String msg, String data) {
        if(payInProgress) {
            payInProgress = false;

            if (null != callback) {
                InternalAPI.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new RastarResult(code, data, msg));
                    }
                });
            }
        }

        InternalAPI.queryOrderStatus();
    }

    /**
     * Fetches a common token first; RewardNotifyCallback then builds and sends the reward request.
     * A purchase with no product is skipped, since that callback reads the first product id.
     */
    private void notifyGoogleReward(Purchase purchase, RoleInfo roleInfo) {
        if(purchase.getProducts().isEmpty()) {
            return;
        }

        //get common token and notify google reward
        InternalAPI.getToken(new RewardNotifyCallback(this, roleInfo, purchase));
    }
}
