/*
 * Shows a web page inside the floating window. The URL comes from the "url" argument and is loaded
 * in onViewCreated, after onCreateView has built and set up the SdkWebview. Page scripts can call
 * into Java through an object exposed as "webUtils". File-picker results come back through
 * RSCallbackManager under the PICK_FILE request code and are passed to the chrome client. A
 * progress bar follows load progress, and the title bar shows only in portrait, checked at
 * creation and on every configuration change.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebCallback;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebChromeClient;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebJsInterface;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebviewClient;

public class FloatWebFragment extends BaseFragment {
    /**
     * Derived from the PICK_FILE offset; onCreate registers this same value and passes it back to
     * chromeClient.onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_FILE =
            RSCallbackManagerImpl.RequestCodeOffset.PICK_FILE.toRequestCode();
    private RSTitleBar titleBar;
    private SdkWebview webView;
    private ProgressBar progressBar;

    private SdkWebChromeClient chromeClient;
    /**
     * Only loading acts; load start, finish, errors and URL overrides are ignored.
     */
    private SdkWebCallback webCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String startUrl) {
        }

        @Override
        public void loadFinish(String resultUrl) {
        }

        @Override
        public void shouldOverrideUrlLoading(String target) {

        }

        @Override
        public void loadError(String url, String errorMsg) {
        }

        @Override
        public void loading(int progress) {
            if (progressBar != null) {
                // The bar is shown only at exactly 0 and hidden only at exactly 100; values in
                // between leave its visibility unchanged.
                if (progress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

    };

    public static FloatWebFragment newInstance(Bundle args) {

        FloatWebFragment fragment = new FloatWebFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void initViews(View contentView) {
        titleBar = contentView.findViewById(R.id.rs_tb_float_web);
        webView = contentView.findViewById(R.id.rs_fw_wv_fragment_web);
        progressBar = contentView.findViewById(R.id.rs_fw_pb_fragment_progress);

        setupWebView();

        // Portrait shows the title bar and any other orientation hides it; onConfigurationChanged
        // repeats this check on rotation.
        titleBar.setVisibility(Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_float_web, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing or empty url loads nothing and leaves the web view blank.
            String url = args.getString("url", "");
            if (!TextUtils.isEmpty(url)) {
                LogUtils.d(String.format("Loading url: %s", url));
                webView.loadUrl(url);
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        //获得webview的设置类
        WebSettings settings = webView.getSettings();
        webView.setWebViewClient(new SdkWebviewClient(getActivity()));

        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebChromeClient(chromeClient);

        // 关闭硬件加速
        webView.setEnableHardwareAccelerated(false);
        // The chrome client gets webCallback so progress reaches the bar. It is kept in a field so
        // the file-pick callback registered in onCreate can forward results to it.
        chromeClient = new SdkWebChromeClient(getActivity(), webCallback);
        webView.setWebViewClient(new SdkWebviewClient(getActivity()));
        webView.setWebChromeClient(chromeClient);

        String ua = webView.getSettings().getUserAgentString();
        // Appends an SDK marker to the default user agent, so pages can tell they are running
        // inside this web view.
        webView.getSettings().setUserAgentString(ua + "/RaStar/OverSea/Android");

        // Page scripts reach WebJsInterface as webUtils; only methods marked @JavascriptInterface
        // can be called from the page.
        webView.addJavascriptInterface(new WebJsInterface(getActivity()), "webUtils");

        webView.setBackgroundColor(Color.TRANSPARENT);

        // Remote debugging of web contents is turned on only when the Debug_Switch property is
        // true, and only on KitKat or later, where the API exists.
        if (RSProperties.getInstance().getBoolean("Debug_Switch", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RSCallbackManager.getInstance()
                .registerCallbackImpl(REQUEST_CODE_PICK_FILE, new RSCallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // chromeClient is null until the view has been set up, so a result that
                        // arrives earlier is dropped but still reported as handled.
                        if (chromeClient != null) {
                            chromeClient.onActivityResult(REQUEST_CODE_PICK_FILE, resultCode, data);
                        }
                        return true;
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        titleBar.setVisibility(Configuration.ORIENTATION_PORTRAIT == newConfig.orientation ? View.VISIBLE : View.GONE);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    class WebJsInterface extends SdkWebJsInterface {

        public WebJsInterface(Context context) {
            // The context is cast to Activity, so it must be one; setupWebView passes
            // getActivity().
            super((Activity) context, webView);
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            super.enClose();
            LogUtils.d("wap 调用enClose");
        }

        @JavascriptInterface
        public void enRefresh() {
            LogUtils.d("FlowatRestarWebView: enRefresh");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // After the base class handles the click, the title bar's close button exits the flow.
        if (v.getId() == RSTitleBar.ID_CLOSE) {
            exit();
        }
    }
}
