package com.solrotra.sdk.oversea.na.api;

/**
 * SDK结果回调接口，所有接口的结果（code、msg、data）都通过此回调返回
 */
public interface RastarCallback {

    /**
     * @param result 结果，code 见 {@link StatusCode}
     */
    void onResult(RastarResult result);
}
