// Stand-in for the outside Google Play Billing library (com.android.billingclient.api): the listener of an SKU details query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
