package com.solrotra.sdk.oversea.na.framework.webwrapper;

/**
 * 网页加载过程回调，由 {@link SdkWebviewClient} 和 {@link SdkWebChromeClient} 调用
 */
public interface SdkWebCallback {

    /**
     * 页面开始加载
     */
    void loadStart(String url);

    /**
     * 页面加载完成
     */
    void loadFinish(String url);

    /**
     * 加载进度
     *
     * @param progress 0 - 100
     */
    void loading(int progress);

    /**
     * 页面加载出错
     *
     * @param url 出错的地址
     * @param msg 错误描述
     */
    void loadError(String url, String msg);

    /**
     * 页面内跳转
     */
    void shouldOverrideUrlLoading(String url);
}
