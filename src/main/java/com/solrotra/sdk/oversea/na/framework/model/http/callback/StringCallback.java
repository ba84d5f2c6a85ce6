package com.solrotra.sdk.oversea.na.framework.model.http.callback;

/**
 * 原始文本结果的回调：不解析响应体，直接返回响应文本（如 HEAD 探测请求）
 */
public abstract class StringCallback {

    public abstract void onStart();

    /**
     * @param statusCode   请求id
     * @param responseText 响应文本
     */
    public abstract void onSuccess(int statusCode, String responseText);

    public abstract void onFailure(Throwable throwable);
}
