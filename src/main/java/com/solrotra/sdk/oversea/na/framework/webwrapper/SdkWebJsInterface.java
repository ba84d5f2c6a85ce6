package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solrotra.sdk.library.utils.LogUtils;

/**
 * 网页调用的JS接口基类。Pages call these on the bridge object; each host overrides the calls it
 * acts on (close the page, finish a payment) and keeps the {@link JavascriptInterface} mark on the
 * override.
 */
public class SdkWebJsInterface {

    protected Activity mHostActivity;
    protected WebView mHostWebView;

    public SdkWebJsInterface(Activity activity, WebView webView) {
        this.mHostActivity = activity;
        this.mHostWebView = webView;
    }

    /**
     * 网页请求关闭
     */
    @JavascriptInterface
    public void enClose() {
        LogUtils.d("js call: enClose");
    }

    /**
     * 支付页面关闭并带回结果码（5001 成功、5002 失败、5003 取消、5008 待处理）
     */
    @JavascriptInterface
    public void payDismiss(int result) {
        LogUtils.d("js call: payDismiss " + result);
    }

    @JavascriptInterface
    public void payClose() {
        LogUtils.d("js call: payClose");
    }

    @JavascriptInterface
    public void paySuccess() {
        LogUtils.d("js call: paySuccess");
    }

    @JavascriptInterface
    public void payFail() {
        LogUtils.d("js call: payFail");
    }
}
