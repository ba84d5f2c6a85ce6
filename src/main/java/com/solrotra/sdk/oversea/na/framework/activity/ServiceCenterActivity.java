/*
 * Shows one web page, taken from the launching intent's "url" extra, in an SdkWebview inside this
 * activity, and closes when the page cannot be shown. onCreate sets up the view and posts
 * MSG_LOAD_URL to mHandler; handleMessage loads currentUrl, or shows an error toast and schedules
 * MSG_CLOSE. LocalWebViewClient arms a timeout runnable on each page start and treats its firing
 * as a timeout error, which either posts a reload or ends in the error toast. The page's
 * JavaScript reaches the activity through the "webUtils" bridge, and every close, reload or error
 * step is funnelled through messages on the main-looper handler.
 */
package com.solrotra.sdk.oversea.na.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.NetworkUtils;
import com.solrotra.sdk.library.utils.ResourceUtils;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.base.BaseActivity;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.framework.view.loading.LoadingDialog;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebCallback;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebChromeClient;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebJsInterface;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebviewClient;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebViewHandler;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebviewUtils;

import java.util.Locale;

public class ServiceCenterActivity extends BaseActivity implements Handler.Callback {

    /**
     * Milliseconds a page may take before the timeout runnable fires; it is also passed to
     * WebviewUtils.isLoadOneTime when the page finishes.
     */
    private long LOAD_TIMEOUT = 5 * 1000;
    private static final String TAG = "ServiceCenterActivity: ";
    /**
     * A timed-out url is reloaded only while its stored load count is below this value.
     */
    private static final int RETRY_LOAD_COUNTS = 3;
    //msg
    private static final int MSG_CLOSE = 1;
    private static final int MSG_SHOW_ERROR_TIPS = 2;
    private static final int MSG_LOAD_URL = 3;

    private LoadingDialog mLoadingDialog;
    private SdkWebview mWebView;
    private SdkWebChromeClient sdkWebChromeClient;
    private Runnable runnable;
    /**
     * Url that MSG_LOAD_URL loads; it starts as the intent extra and is replaced by each url
     * passed to onPageStarted, so a reload targets the page last started.
     */
    private String currentUrl;
    private SdkWebCallback mWebCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
        }

        @Override
        public void loadFinish(String url) {

        }

        @Override
        public void loading(int progress) {
            // Turns a progress of 42 into "42%"; the text only changes while the loading dialog is
            // showing.
            updateLoadingDialog(String.format(Locale.getDefault(), "%s%d%%", "", progress));
        }

        @Override
        public void loadError(String url, String msg) {

        }


        @Override
        public void shouldOverrideUrlLoading(String url) {

        }
    };

    private boolean isTransparent = false;

    /**
     * Handler on the main looper with this activity as callback; JS bridge calls and WebView
     * callbacks hand work to the UI thread through it, and onDestroy drops all of its pending
     * messages.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);


    @Override
    protected int getContainerId() {
        return 0;
    }


    /**
     * 隐藏加载的等待框
     */
    private void hideWaitDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Every close path, including MSG_CLOSE and the back key, reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);
        super.finish();
    }

    /**
     * 手打印TAG的Log
     *
     * @param msg log内容
     */
    private void printLog(final String msg) {
        LogUtils.e(TAG + msg);
    }


    private class LocalWebViewClient extends SdkWebviewClient {

        public LocalWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            printLog("myWeb onPageFinished");
            super.onPageFinished(view, url);
            // The page finished, so the pending timeout must not fire and trigger a reload.
            removeTimeoutCheckingRunnable();
            if (WebviewUtils.isLoadOneTime(ServiceCenterActivity.this, url, LOAD_TIMEOUT)) {
                printLog("当前页面:超时前加载完成");
                // When WebviewUtils.isLoadOneTime is true for this url and LOAD_TIMEOUT, its
                // stored load count is set back to 1.
                WebviewUtils.setUrlLoadCount(ServiceCenterActivity.this, url, 1);

            } else {
                printLog("当前页面:超时后加载完成");
            }
            hideWaitDialog();
            // The WebView stays invisible from onCreate until the first page finishes, so users
            // see only the loading dialog before then.
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            printLog("myWeb onPageStarted");
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
            LogUtils.e("请求地址： " + url);
            // Cancels any timeout left over from a previous page start, so only one timeout
            // runnable is pending at a time.
            removeTimeoutCheckingRunnable();
            runnable = new Runnable() {
                @Override
                public void run() {
                    printLog("myWeb timeout..");
                    // Routes a timeout into the same error handling as a real WebView error, with
                    // ERROR_TIMEOUT as the code.
                    onReceivedError(view, WebViewClient.ERROR_TIMEOUT, ResourceUtils.getStringByName("rastar_sdk_load_error_tips",
                            ServiceCenterActivity.this), url);
                }
            };
            WebViewHandler.postDelayed(runnable, LOAD_TIMEOUT);
            // Records the start time per url so onPageFinished can judge, through WebviewUtils,
            // whether the load beat the timeout.
            WebviewUtils.setUrlLoadTime(ServiceCenterActivity.this, url, System.currentTimeMillis());
            showWaitDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            printLog("myWeb onReceivedError");
            removeTimeoutCheckingRunnable();
            if (WebViewClient.ERROR_TIMEOUT == errorCode) {
                //超时处理
                int count = WebviewUtils.getUrlLoadCount(ServiceCenterActivity.this, failingUrl);
                // Retry trace: a stored count of 2 is below 3, so 3 is stored and the url reloads
                // after 500 ms; the next timeout reads 3 and shows the error instead.
                if (count < RETRY_LOAD_COUNTS) {
                    printLog("超时处理，准备加载第" + (count + 1) + "次");
                    WebviewUtils.setUrlLoadCount(ServiceCenterActivity.this, failingUrl, count + 1);
                    mHandler.sendEmptyMessageDelayed(MSG_LOAD_URL, 500);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_ERROR_TIPS, 200);
                }
            } else {
                // Errors other than a timeout are never retried; they show the error toast, and
                // MSG_SHOW_ERROR_TIPS then closes the activity.
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_ERROR_TIPS, 200);
            }
        }
    }


    /**
     * 删除加载超时检查线程
     */
    private void removeTimeoutCheckingRunnable() {
        // Setting the field to null after removal keeps repeated calls from onPageFinished,
        // onReceivedError and onDestroy harmless.
        if (runnable != null) {
            WebViewHandler.removeCallbacks(runnable);
            runnable = null;
        }
    }


    /**
     * 下载监听
     */
    private class WebViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the WebView; the url is handed to
            // SDKWebUtils.openUrlByBrowser.
            SDKWebUtils.openUrlByBrowser(ServiceCenterActivity.this, url);
        }
    }

    private class WebViewJsInterface extends SdkWebJsInterface {

        public WebViewJsInterface(Context context) {
            // The context must be an Activity, and mWebView must already be assigned, as onCreate
            // does before building this bridge.
            super((Activity) context, mWebView);
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            super.enClose();
            printLog("wap 调用enClose");
            // JavaScript bridge methods do not run on the UI thread, so closing is posted to the
            // main-looper handler rather than calling finish here.
            mHandler.sendEmptyMessage(MSG_CLOSE);
        }

        /**
         * 刷新
         */
        @JavascriptInterface
        public void enRefresh() {
            printLog("wap 调用enRefresh");
            // Reloads currentUrl, which by then holds the url of the page last started.
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_URL, 200);

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the chrome client.
        if (sdkWebChromeClient != null && sdkWebChromeClient.onActivityResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is not closed by touches outside its window; only the close button, the
        // back key or a MSG_CLOSE message end it.
        setFinishOnTouchOutside(false);
        Window win = getWindow();
        if (null != win) {
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        currentUrl = getIntent().getStringExtra("url");
        printLog("load url ：" + currentUrl);
        if (TextUtils.isEmpty(currentUrl)) {
            // With no url there is nothing to show, so the activity closes before any layout or
            // WebView is created.
            mHandler.sendEmptyMessage(MSG_CLOSE);
            return;
        }
        setContentView(R.layout.rastar_sdk_dialog_service_center);
        mWebView = findViewById(R.id.rastar_sdk_service_center_webview);
        findViewById(R.id.rastar_sdk_ibtn_service_center_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.setEnableHardwareAccelerated(false);
        sdkWebChromeClient = new SdkWebChromeClient(this, mWebCallback);
        mWebView.setDownloadListener(new ServiceCenterActivity.WebViewDownloadListener());
        mWebView.setWebViewClient(new ServiceCenterActivity.LocalWebViewClient(this));
        mWebView.setWebChromeClient(sdkWebChromeClient);
        // Remote debugging of web content is turned on only when the "Debug_Switch" property is
        // true and the device runs KitKat or later, the first level that has this method.
        if (RSProperties.getInstance().getBoolean("Debug_Switch", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }
        String agent = mWebView.getSettings().getUserAgentString();
        // Appends a fixed suffix to the default user agent, which the page can read to tell this
        // client apart.
        mWebView.getSettings().setUserAgentString(agent + "/Nimbus/OverSea/Android");
        mWebView.getSettings().setDomStorageEnabled(true);
        // Exposes WebViewJsInterface to page scripts as window.webUtils.
        mWebView.addJavascriptInterface(new ServiceCenterActivity.WebViewJsInterface(this), "webUtils");
        // The first load is posted with a 100 ms delay instead of being started directly, so it
        // goes through handleMessage and its url and network checks.
        mHandler.sendEmptyMessageDelayed(MSG_LOAD_URL, 100);
        mWebView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        printLog("WebView 被销毁，先关闭加载进度框");
        // The dialog is dismissed before the WebView is destroyed so it does not outlive the
        // window.
        hideWaitDialog();
        removeTimeoutCheckingRunnable();
        // Drops pending close, reload and error messages so none of them reach a destroyed
        // WebView.
        mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mWebView.destroy();
        }
        // Clears the stored load times and counts, so the next opening of this activity starts its
        // retries afresh.
        WebviewUtils.clearWebviewPrefs(this);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the whole activity instead of going back through the WebView's history.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 展示等待框
     */
    private void showWaitDialog() {
        // Skips showing the dialog once the activity is finishing, since the dialog would outlive
        // its window.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 修改加载框内容
     *
     * @param str 需要展示的字符串
     */
    private void updateLoadingDialog(String str) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.setLoadingMessage(str);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CLOSE:                            //关闭
                finish();
                return true;
            case MSG_SHOW_ERROR_TIPS:                  //加载出错，提示用户
                showShortToast(RastarSdkCore.getInstance().getCommonErrorMsg(ServiceCenterActivity.this));
                // The close is delayed one second so the error toast shows first.
                mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 1000);
                return true;
            case MSG_LOAD_URL:                          //加载url
                //1.如果url为空
                if (TextUtils.isEmpty(currentUrl)) {
                    showShortToast(RastarSdkCore.getInstance().getCommonErrorMsg(ServiceCenterActivity.this));
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 1000);
                    return true;
                }
                //2.如果有网络
                if (NetworkUtils.isConnected(this)) {
                    // handleMessage already runs on the main looper, so this runnable runs at once
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(currentUrl);
                            // The WebView background is made transparent only when isTransparent
                            // is set.
                            if (isTransparent) {
                                mWebView.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    });
                } else {
                    showShortToast(RastarSdkCore.getInstance().getCommonErrorMsg(ServiceCenterActivity.this));
                    mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 1000);
                }
                return true;
        }
        // Messages with any other code are left unhandled.
        return false;
    }
}
