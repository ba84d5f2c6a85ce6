// Stand-in for the outside Google Play Billing library (com.android.billingclient.api): the listener of a consume call.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
