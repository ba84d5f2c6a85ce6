// Stand-in for the outside Google Play Billing library (com.android.billingclient.api): the result code and debug message of a billing call.
package com.android.billingclient.api;

/**
 * 计费调用的结果：响应码（见 BillingClient.BillingResponseCode）和调试信息。
 */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
