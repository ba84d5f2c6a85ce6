/*
 * Hosts the H5 game in one full-screen SysWebView and drives startup: onCreate hands this activity
 * to the download, intercept and cache singletons, then starts SDK init, whose success asks for
 * login, whose token leads to a game-URL request and a page load. The shared state is h5LoadUrl,
 * mToken and mLanguage, and every reload reuses the stored token and language. JavaScript calls,
 * link opening and the page's file chooser all go through this activity, and each lifecycle,
 * result and permission callback is passed on to SDKProxy.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dorrezo.mapler.sea.BuildConfig;
import com.dorverio.sdk.wrapper.runtime.download.DownLoadControl;
import com.dorverio.sdk.wrapper.sdk.SDKProxy;
import com.dorverio.sdk.wrapper.sdk.SkuProxy;
import com.dorverio.sdk.wrapper.utils.NetUtils;
import com.dorverio.sdk.wrapper.utils.SysWebView;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 功  能：启动页，初始化SDK、登录，然后从游戏服拿到游戏地址并在 SysWebView 中加载H5游戏
 */
public class RuntimeActivity extends Activity {
    private static final String TAG = "RuntimeActivity";
    // 选择文件的请求码
    private static final int FILE_CHOOSER_CODE = 0x2711;

    // 当前实例
    public static RuntimeActivity mActivity = null;
    // 游戏页面地址
    public String h5LoadUrl = "";
    // 页面选择文件的回调
    public ValueCallback<Uri> uploadFile;
    /**
     * Multi-file callback from the page; onActivityResult answers it with a one-element array, or
     * null when nothing was picked, and then clears it.
     */
    public ValueCallback<Uri[]> uploadFiles;

    /**
     * Created in onCreate and used as the whole content view; loadUrl and evaluateJavascript on it
     * are only issued on the UI thread.
     */
    private SysWebView mWebView;
    // 登录得到的token，重新加载游戏时沿用
    private String mToken = null;
    // 游戏语言，为空时用系统语言
    private String mLanguage = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; keeping it in a field lets onDestroy
     * pass the same instance.
     */
    private BroadcastReceiver mNetworkReceiver;

    public static void sendLog(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * True only when an active network exists, is connected and is Wi-Fi; a missing
     * ConnectivityManager counts as not connected.
     */
    public static boolean isWifiConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first; onDestroy clears it only while it still points at this instance.
        mActivity = this;
        mWebView = new SysWebView(this, null);
        setContentView(mWebView);

        // ResCacheControl takes its cache root from getFilesDir here, and getPathSuffix reads
        // h5LoadUrl through this activity, so these calls come before any page is loaded.
        DownLoadControl.getInstance().setActivity(this);
        DownLoadControl.getInstance().begin();
        WebIntercepter.getInstance().setActivity(this);
        ResCacheControl.getInstance().setActivity(this);
        // Each connectivity broadcast re-checks the network and tells DownLoadControl whether
        // Wi-Fi is now up or lost.
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isWifiConnect(context)) {
                    DownLoadControl.getInstance().onWifiConnect();
                } else {
                    DownLoadControl.getInstance().onWifiLossConnect();
                }
            }
        };
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Init callbacks chain the startup: init success asks for login, and login or switch
        // success loads the game with the new token.
        SkuProxy.getInstance().init(this);
        SDKProxy.getInstance().initSDK(this, new SDKEventHandler() {
            @Override
            public void onInitSuccess() {
                sendLog("init success");
                SDKProxy.getInstance().userLogin();
            }

            @Override
            public void onInitFail(String msg) {
                sendLog("init fail " + msg);
            }

            @Override
            public void onLoginSuccess(String token) {
                sendLog("login success");
                loadGameUrl(token);
            }

            @Override
            public void onLoginFail(String msg) {
                sendLog("login fail " + msg);
            }

            @Override
            public void onLoginCancel() {
                sendLog("login cancel");
                // Cancelling login shows it again, so the game never starts without an account.
                SDKProxy.getInstance().userLogin();
            }

            @Override
            public void onSwitchSuccess(String token) {
                sendLog("switch success");
                loadGameUrl(token);
            }

            @Override
            public void onSwitchFail(String msg) {
                sendLog("switch fail " + msg);
            }

            @Override
            public void onSwitchCancel() {
                sendLog("switch cancel");
                // The switch's logout left the game without a session: the stored account logs in again.
                if (!SDKProxy.getInstance().isLogin()) {
                    SDKProxy.getInstance().userLogin();
                }
            }

            @Override
            public void onPaySuccess() {
                sendLog("pay success");
            }

            @Override
            public void onPayFail(String msg) {
                sendLog("pay fail " + msg);
            }

            @Override
            public void onPayCancel() {
                sendLog("pay cancel");
            }

            @Override
            public void onLogoutSuccess() {
                sendLog("logout success");
            }

            @Override
            public void onExitSuccess() {
                sendLog("exit success");
                // The SDK's exit confirmation is what closes the activity; onBackPressed only
                // shows the dialog.
                finish();
            }
        });
    }

    /**
     * Asks the game server for the game page and loads it with the login token. A null token
     * reloads with the last one.
     */
    public void loadGameUrl(String token) {
        if (token != null) {
            mToken = token;
        }
        // Allows one request per configured game host; with three hosts the attempts run with
        // hostsLeft 3, 2, 1 and then stop.
        requestGameUrl(NetUtils.GameHosts.length);
    }

    /**
     * A failed request has switched NetUtils to the next game host; asks again there, at most once
     * for each host.
     */
    private void requestGameUrl(final int hostsLeft) {
        // The language is fixed for this request and its retries, and is sent both to the server
        // and in the page URL.
        final String lang = mLanguage != null ? mLanguage : Locale.getDefault().getLanguage();
        NetUtils.getGameUrl(SDKProxy.getInstance().getCch_id(), SDKProxy.getInstance().getApp_id(),
                BuildConfig.VERSION_NAME, lang, null, new NetUtils.JsonCallBack() {
                    @Override
                    public void execute(JSONObject jsonData) {
                        // A null jsonData means the request itself failed; a response without a
                        // url also ends up empty but is not retried.
                        String url = jsonData == null ? "" : jsonData.optString("url", "");
                        if (url.length() == 0) {
                            // Retries only after a failed request while hosts remain; hostsLeft 1
                            // means this was the last host.
                            if (jsonData == null && hostsLeft > 1) {
                                sendLog("getGameUrl retry on " + NetUtils.GameHost);
                                requestGameUrl(hostsLeft - 1);
                                return;
                            }
                            sendLog("getGameUrl failed " + jsonData);
                            return;
                        }
                        final String pageUrl = url + (url.contains("?") ? "&" : "?") + "token="
                                + Uri.encode(mToken == null ? "" : mToken) + "&lang=" + Uri.encode(lang);
                        // The callback is not tied to the UI thread, and WebView calls must run
                        // there, so the load is posted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set before loadUrl so getPathSuffix already measures request
                                // urls against the new page's folder.
                                h5LoadUrl = pageUrl;
                                sendLog("load game " + pageUrl);
                                mWebView.loadUrl(pageUrl);
                            }
                        });
                    }
                });
    }

    /**
     * Stores the language for every later request, then reloads the game with the stored token.
     */
    public void loadGameUrlByLanguage(String language) {
        mLanguage = language;
        loadGameUrl(null);
    }

    /**
     * Runs the JavaScript in the game page; callers may be on any thread.
     */
    public void onCallJsFunction(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendLog("call js " + js);
                // A null result callback means the script's return value is ignored.
                mWebView.evaluateJavascript(js, null);
            }
        });
    }

    /**
     * Opens the app link first, and the web link when no app takes it.
     */
    public void openFacebook(String webUrl, String appUrl) {
        // openUrl returns false when the app link is empty or no installed app handles it; only
        // then is the web link tried.
        if (!openUrl(appUrl)) {
            openUrl(webUrl);
        }
    }

    /**
     * Same fallback as openFacebook: app link first, web link when that fails.
     */
    public void openDiscord(String webUrl, String appUrl) {
        if (!openUrl(appUrl)) {
            openUrl(webUrl);
        }
    }

    public void openBrowserByUrl(String url) {
        openUrl(url);
    }

    /**
     * Returns whether an ACTION_VIEW activity was started; only ActivityNotFoundException is
     * caught, so other errors propagate.
     */
    private boolean openUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            sendLog("no app for " + url);
            return false;
        }
    }

    /**
     * Lets the user pick one openable file of any type; the pick returns to onActivityResult under
     * FILE_CHOOSER_CODE and feeds uploadFile or uploadFiles.
     */
    public void openFileChooseProcess() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_CODE) {
            // Cancel, a failed result and missing data all yield null, which still answers the
            // page's pending request.
            Uri result = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
            if (uploadFile != null) {
                uploadFile.onReceiveValue(result);
                // Cleared after use so a later result cannot call the same callback twice.
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
                uploadFiles = null;
            }
            // The chooser result is handled here and never reaches SDKProxy.
            return;
        }
        // All other request codes belong to the SDK.
        SDKProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Each lifecycle override calls super first and then forwards to SDKProxy with this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SDKProxy.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKProxy.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKProxy.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKProxy.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: SDK first, then the receiver registered in onCreate, then the WebView;
        // super runs last.
        SDKProxy.getInstance().onDestroy(this);
        unregisterReceiver(mNetworkReceiver);
        mWebView.destroy();
        // A newer instance may already have set mActivity; only this instance's own reference is
        // cleared.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKProxy.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKProxy.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKProxy.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 返回键弹出退出框
     */
    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity by itself; closing comes through
        // the exit dialog's onExitSuccess.
        SDKProxy.getInstance().onBackPressed(this);
        SDKProxy.getInstance().showExitDialog();
    }
}
