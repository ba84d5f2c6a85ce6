/*
 * Lets callers that hold parameters in any Map reuse the HashMap-based signing of
 * HttpRequestHelper. The sign entry is added to the caller's own map.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import com.solrotra.sdk.oversea.na.framework.model.http.request.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求签名。签名规则只有一份，见
 * {@link HttpRequestHelper#signParams(String, HashMap)}；
 * 这里只是让以 {@code Map} 持有参数的调用方（WebSocketManager）也能使用它。
 */
public final class RequestSigner {

    private RequestSigner() {
    }

    /**
     * 与 HttpRequestHelper.signParams 相同：在传入的参数集中加入 sign 并返回该参数集
     */
    public static Map<String, String> signParams(String url, Map<String, String> params) {
        // Null, or any HashMap (LinkedHashMap included), is passed straight through without a
        // copy.
        if (params == null || params instanceof HashMap) {
            return HttpRequestHelper.signParams(url, (HashMap<String, String>) params);
        }
        // Other map types are signed through a HashMap copy, and only the sign value is written
        // back.
        HashMap<String, String> signed = HttpRequestHelper.signParams(url, new HashMap<>(params));
        params.put("sign", signed.get("sign"));
        return params;
    }
}
