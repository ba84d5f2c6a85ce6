// Stand-in for the outside Google Play Billing library (com.android.billingclient.api): the billing client. It answers unpaid; only a test's own call gives it products or a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 计费客户端替身。连接总能成功，但默认没有商品、没有购买：
 * 商品查询返回 OK 和空列表，购买查询返回 OK 和空列表，
 * launchBillingFlow 以用户取消（USER_CANCELED）结束。
 * 只有测试自己调用 setTestProducts / setTestPurchase 时才有商品或购买；产品代码不调用它们。
 * 所有监听器都在主线程回调。
 */
public final class BillingClient {

    /**
     * Defines only four of the real library's response codes, with the same values the library
     * gives them.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    // ---- 测试用的数据（进程内共享） ----
    private static final List<ProductDetails> sTestProducts = new ArrayList<>();
    private static Purchase sTestPurchase;
    private static final List<Purchase> sOwnedPurchases = new ArrayList<>();

    /**
     * 仅供测试：之后的商品查询返回这些商品（按商品 id 匹配）。传空则恢复为没有商品。
     */
    public static synchronized void setTestProducts(List<ProductDetails> products) {
        sTestProducts.clear();
        if (products != null) {
            sTestProducts.addAll(products);
        }
    }

    /**
     * 仅供测试：下一次 launchBillingFlow 把这笔购买交给 PurchasesUpdatedListener。
     * 购买数据里没有的商品 id、混淆账号/订单 id 和购买 token 由购买流程的参数补上（Play 会这样做）。
     * 交付后这笔购买为已拥有，购买查询能查到，直到被消耗。传 null 清除它与所有已拥有的购买。
     */
    public static synchronized void setTestPurchase(Purchase purchase) {
        sTestPurchase = purchase;
        if (purchase == null) {
            sOwnedPurchases.clear();
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * The context is ignored in this stub, whereas the real builder keeps it to bind to the
         * Play billing service.
         */
        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without a call to enablePendingPurchases, which has no
         * effect here; the real builder throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 连接总会成功。
     */
    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>());
                }
            });
            return;
        }
        final List<ProductDetails> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                for (ProductDetails details : sTestProducts) {
                    if (details.getProductId().equals(product.getProductId())
                            && details.getProductType().equals(product.getProductType())) {
                        result.add(details);
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), result);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(disconnected(), null);
                }
            });
            return;
        }
        final List<SkuDetails> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                for (ProductDetails details : sTestProducts) {
                    if (details.getProductId().equals(sku) && details.getProductType().equals(params.getSkuType())) {
                        result.add(toSkuDetails(details));
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), result);
            }
        });
    }

    /**
     * 返回已拥有（已交付、未消耗）的购买。
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
                }
            });
            return;
        }
        final List<Purchase> result;
        synchronized (BillingClient.class) {
            result = new ArrayList<>(sOwnedPurchases);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), result);
            }
        });
    }

    /**
     * 打开购买界面。没有测试购买时，如同用户没有付款就关掉了界面：监听器收到 USER_CANCELED。
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            final BillingResult result = disconnected();
            post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(result, null);
                }
            });
            return result;
        }

        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = sTestPurchase;
            sTestPurchase = null;
            if (purchase != null) {
                purchase = completePurchase(purchase, params);
                sOwnedPurchases.add(purchase);
            }
        }

        final BillingResult result;
        final List<Purchase> purchases;
        if (purchase == null) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow.");
            purchases = null;
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * 确认总会成功；已拥有的这笔购买记为已确认。
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // Unlike the real client, this does not check isReady, so it answers OK even before
        // startConnection or after endConnection, where the library reports SERVICE_DISCONNECTED.
        synchronized (BillingClient.class) {
            for (int i = 0; i < sOwnedPurchases.size(); i++) {
                Purchase owned = sOwnedPurchases.get(i);
                if (owned.getPurchaseToken().equals(params.getPurchaseToken())) {
                    sOwnedPurchases.set(i, withField(owned, "acknowledged", true));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * 消耗总会成功；这笔购买不再为已拥有。
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        // Like acknowledgePurchase, this skips the isReady check that makes the real client answer
        // SERVICE_DISCONNECTED, and it answers OK for a token it does not own.
        synchronized (BillingClient.class) {
            for (int i = sOwnedPurchases.size() - 1; i >= 0; i--) {
                if (sOwnedPurchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    sOwnedPurchases.remove(i);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
            }
        });
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 用购买流程的参数补上购买数据里缺少的商品 id、混淆 id 和 token。
     */
    private static Purchase completePurchase(Purchase purchase, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            if (!json.has("productIds") && !json.has("productId")) {
                JSONArray ids = new JSONArray();
                for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
                    ids.put(p.getProductDetails().getProductId());
                }
                json.put("productIds", ids);
            }
            if (!json.has("obfuscatedAccountId") && params.getObfuscatedAccountId() != null) {
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            }
            if (!json.has("obfuscatedProfileId") && params.getObfuscatedProfileId() != null) {
                json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            }
            if (!json.has("purchaseToken")) {
                json.put("purchaseToken", UUID.randomUUID().toString());
            }
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            return purchase;
        }
    }

    private static Purchase withField(Purchase purchase, String name, boolean value) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put(name, value);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            return purchase;
        }
    }

    private static SkuDetails toSkuDetails(ProductDetails details) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", details.getProductId());
            json.put("type", details.getProductType());
            json.put("title", details.getTitle());
            json.put("description", details.getDescription());
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            if (offer != null) {
                json.put("price", offer.getFormattedPrice());
                json.put("price_amount_micros", offer.getPriceAmountMicros());
                json.put("price_currency_code", offer.getPriceCurrencyCode());
            }
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
