// Stand-in for the outside Google Play Billing library (com.android.billingclient.api): the listener of an acknowledge call.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
