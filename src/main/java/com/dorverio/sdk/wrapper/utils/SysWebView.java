/*
 * Sets up the game's WebView: a client that logs navigation, tells page JavaScript when the main
 * page finishes, answers SSL errors with a blocking dialog and serves locally cached resources; a
 * chrome client that hands file choosing to RuntimeActivity; a download listener that opens links
 * in another app; and settings enabling JavaScript, storage, file access and zoom, plus two
 * JavaScript bridges. Only the constructor taking a RuntimeActivity performs this setup, storing
 * the activity first because init and initWebViewSettings both use it.
 */
package com.dorverio.sdk.wrapper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorverio.sdk.wrapper.runtime.PreloadResControl;
import com.dorverio.sdk.wrapper.runtime.PushInterface;
import com.dorverio.sdk.wrapper.runtime.ResCacheControl;
import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.runtime.SDKInterface;
import com.dorverio.sdk.wrapper.runtime.WebIntercepter;
import com.dorrezo.mapler.sea.R;

/**
 * 功  能：系统自带生成的webview
 */
public class SysWebView extends WebView{
    // 当前activity
    RuntimeActivity mActivity;

    public SysWebView(RuntimeActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        init();
        initWebViewSettings();
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Creates a bare WebView: no clients, settings or bridges are installed and mActivity stays
     * null.
     */
    public SysWebView(Context context) {
        super(context);
    }

    private void init(){
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RuntimeActivity.sendLog("shouldOverrideUrlLoading --> url --> " + url);
                // Returning false lets this WebView load every link itself instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                RuntimeActivity.sendLog("onPageFinished --> "+url);
                // Matches by substring, so any finished URL containing h5LoadUrl, including ones
                // with extra query text, triggers the page_finish JavaScript call.
                if(url.contains(ResCacheControl.getInstance().activity.h5LoadUrl) ){
                    //通知页面加载完成了
                    RuntimeActivity.mActivity.onCallJsFunction(getResources().getString(R.string.page_finish));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                RuntimeActivity.sendLog("onReceivedError --> " + failingUrl + " errorCode = " + errorCode + " description = " + description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Funnels the newer callback into the older one so both report through the same
                // log line; it also fires for failed subresources.
                onReceivedError(view,error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
                // Uses the static RuntimeActivity.mActivity rather than this view's field; the
                // dialog cannot be dismissed, so one of its buttons must be chosen.
                AlertDialog.Builder builder = new AlertDialog.Builder(RuntimeActivity.mActivity);
                builder.setMessage(R.string.webview_ssl_error);
                builder.setPositiveButton(R.string.continue_game, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() tells WebView not to proceed, so the page with the certificate
                        // error is not loaded.
                        sslErrorHandler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.exit_game, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RuntimeActivity.mActivity.finish();
                        // Ends the whole process after finishing the activity.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Any error from the interceptor is swallowed and the request is handled as a
                // cache miss; this runs on a WebView background thread, not the UI thread.
                try {
                    // 拦截网络，查看是否有缓存文件
                    WebResourceResponse localInterceptResponse = WebIntercepter.getInstance().getInterceptRespone(url);

                    if (localInterceptResponse != null) {
                        return localInterceptResponse;
                    }
                }catch (Exception e){

                }

                //add url to list for prebuild cache
                PreloadResControl.getInstance().addWaitCopyUrl(url);

                // Only misses are queued for PreloadResControl; the super call returns null, so
                // WebView fetches them from the network.
                return super.shouldInterceptRequest(view, url);
            }
        });

        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                RuntimeActivity.sendLog("onJsConfirm --> url -> " + url + "msg -> " + message);

                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                RuntimeActivity.sendLog("onJsAlert --> url -> " + url + "msg -> " + message);
                return super.onJsAlert(view, url, message, result);
            }

            //For Android 3.0+
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // None of the openFileChooser methods carries @Override; each stores the
                // single-Uri callback in the activity's uploadFile and leaves completing it to
                // openFileChooseProcess.
                RuntimeActivity.sendLog("openFileChooser 3.0+");
                mActivity.uploadFile = uploadMsg;
                mActivity.openFileChooseProcess();
            }

            //For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                RuntimeActivity.sendLog("openFileChooser <3.0");
                mActivity.uploadFile = uploadMsg;
                mActivity.openFileChooseProcess();
            }

            //For Android  >= 4.1.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                RuntimeActivity.sendLog("openFileChooser >4.1.1");
                mActivity.uploadFile = uploadMsg;
                mActivity.openFileChooseProcess();
            }

            // For Android  >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                RuntimeActivity.sendLog("onShowFileChooser >=5.0.0");
                // Returning true takes charge of the chooser, so the activity must later answer
                // uploadFiles, with null to cancel.
                mActivity.uploadFiles = filePathCallback;
                mActivity.openFileChooseProcess();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

        });

        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Intent intent = new Intent();
                    // ACTION_VIEW with NEW_TASK passes the download URL to whichever app handles
                    // it, such as a browser; if none does, the exception is only printed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Needs mActivity for the files directory and the cookie manager, so it runs after the field
     * is set.
     */
    private void initWebViewSettings() {
        final WebSettings webSettings = this.getSettings();

        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // With multiple windows off, window.open targets load in this same view.
        webSettings.setSupportMultipleWindows(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //getBufferDirectory caches
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // One folder, webCache under the app's files directory, serves as both the database path
        // and the geolocation database path.
        String databasePath = mActivity.getFilesDir().getAbsolutePath() + "/webCache";
        webSettings.setDatabasePath(databasePath);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(databasePath);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Lets audio and video start without a tap, on API 17+ where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        //create cookie
        CookieSyncManager.createInstance(mActivity);
        // createInstance must come before getInstance, which otherwise throws.
        CookieSyncManager.getInstance().sync();

        //android 5.0
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ HTTPS pages may load some HTTP resources such as images.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //set UA
        webSettings.setUserAgentString(webSettings.getUserAgentString()+"/"+"ChukaiH5Client"+"/"+"Android");

        // js调用native指定接口
        this.addJavascriptInterface(new SDKInterface(mActivity),"sdkInterface");
        // Page JavaScript reaches these objects as window.sdkInterface and window.pushInterface;
        // the user agent set above is the default one with "/ChukaiH5Client/Android" appended.
        this.addJavascriptInterface(PushInterface.getInstance(),"pushInterface");

    }
}
