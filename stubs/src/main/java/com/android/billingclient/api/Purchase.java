// Stand-in for the outside Google Play Billing library (com.android.billingclient.api): one purchase, read from its JSON purchase data and signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一笔购买，由购买数据 JSON 与签名构造（只有测试经 BillingClient.setTestPurchase 给出购买）：
 * {"orderId":"GPA.1234","packageName":"...","productIds":["gem_1"],"purchaseTime":0,
 *  "purchaseState":0,"purchaseToken":"...","acknowledged":false,
 *  "obfuscatedAccountId":"...","obfuscatedProfileId":"...","developerPayload":""}
 * purchaseState: 0 或缺省为已购买，4 为待处理。也接受单个的 "productId"。
 * 只保存 JSON 与签名两个字段，每次读取时解析，所以可以用 Gson 存取。
 */
public final class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // 先解析一次，JSON 不合法时与构造失败一样抛出
        new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    private JSONObject json() {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getOrderId() {
        return json().optString("orderId");
    }

    public List<String> getProducts() {
        JSONObject json = json();
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public int getPurchaseState() {
        return json().optInt("purchaseState", 0) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        // Reads only the "purchaseToken" key; the library also accepts a "token" key and prefers
        // it.
        return json().optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        // A missing "acknowledged" key gives false here; the library defaults it to true.
        return json().optBoolean("acknowledged", false);
    }

    public String getDeveloperPayload() {
        return json().optString("developerPayload");
    }

    /**
     * 两个混淆 id 都没有时为 null。
     */
    public AccountIdentifiers getAccountIdentifiers() {
        JSONObject json = json();
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
