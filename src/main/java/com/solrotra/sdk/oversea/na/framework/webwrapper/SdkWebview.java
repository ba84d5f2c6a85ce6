/*
 * A WebView for SDK pages. Every constructor, including the ones used when inflating a layout,
 * runs init. init enables JavaScript, DOM storage, automatic image loading and script-opened
 * windows, sets UTF-8 as the default text encoding, and fits pages to the screen width.
 * setEnableHardwareAccelerated switches the view's layer type.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * SDK网页控件：JavaScript、DOM存储已打开，可在布局中使用
 */
public class SdkWebview extends WebView {

    public SdkWebview(Context context) {
        super(context);
        init();
    }

    public SdkWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SdkWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with overview mode, a page with a viewport meta tag uses its own width, and
        // other pages load zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * 是否开启硬件加速；关闭时使用软件绘制
     */
    public void setEnableHardwareAccelerated(boolean enable) {
        // A software layer draws the view on the CPU into a bitmap; the null argument means no
        // custom Paint.
        setLayerType(enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
}
