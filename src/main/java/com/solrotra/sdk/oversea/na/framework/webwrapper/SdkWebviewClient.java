/*
 * Relays page loading to an optional SdkWebCallback and decides where a link opens.
 * shouldOverrideUrlLoading first reports each URL to the callback. It then keeps http and https in
 * the WebView and sends any other scheme to the system as an ACTION_VIEW intent. Page start, page
 * finish and the four-argument onReceivedError map to loadStart, loadFinish and loadError. With a
 * null callback only the routing happens.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotra.sdk.library.utils.LogUtils;

/**
 * SDK网页的 WebViewClient：把加载过程交给 {@link SdkWebCallback}；http(s) 地址在本控件中打开，
 * 其他协议（mailto:、market: 等）交给系统处理。
 */
public class SdkWebviewClient extends WebViewClient {

    private Context mContext;
    private SdkWebCallback mCallback;

    public SdkWebviewClient(Context context) {
        // Without a callback only link routing applies.
        this(context, null);
    }

    public SdkWebviewClient(Context context, SdkWebCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mCallback != null) {
            mCallback.shouldOverrideUrlLoading(url);
        }
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A context that is not an Activity needs NEW_TASK to start the target app.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w("no app can open url: " + url);
        }
        // Returns true even when no app could open the URL, so the WebView never tries a non-web
        // scheme. "mailto:a@b" opens a mail app or is logged, and the page stays where it is.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mCallback != null) {
            mCallback.loadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) {
            mCallback.loadFinish(url);
        }
    }

    /**
     * Main-frame errors only (the request-based overload forwards main-frame errors here).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtils.e("web load error " + errorCode + ": " + description + " (" + failingUrl + ")");
        if (mCallback != null) {
            // The error description is passed on as loadError's msg.
            mCallback.loadError(failingUrl, description);
        }
    }
}
