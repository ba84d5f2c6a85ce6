// Stand-in for the outside Google Play Billing library (com.android.billingclient.api): the details of one product, read from a JSON string.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情，由 JSON 字符串构造（只有测试经 BillingClient.setTestProducts 给出商品）：
 * {"productId":"gem_1","type":"inapp","title":"Gems","description":"100 gems",
 *  "oneTimePurchaseOfferDetails":{"formattedPrice":"$0.99","priceAmountMicros":990000,"priceCurrencyCode":"USD"}}
 */
public final class ProductDetails {

    private final String jsonString;
    private final JSONObject parsedJson;

    /**
     * Public in this stub; the library's constructor is not public.
     */
    public ProductDetails(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.parsedJson = new JSONObject(jsonString);
    }

    public String getProductId() {
        return parsedJson.optString("productId");
    }

    public String getProductType() {
        return parsedJson.optString("type");
    }

    public String getTitle() {
        return parsedJson.optString("title");
    }

    public String getDescription() {
        return parsedJson.optString("description");
    }

    /**
     * 没有一次性购买报价时为 null。
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = parsedJson.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + jsonString + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject offer;

        OneTimePurchaseOfferDetails(JSONObject offer) {
            this.offer = offer;
        }

        public String getFormattedPrice() {
            return offer.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return offer.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return offer.optString("priceCurrencyCode");
        }
    }
}
