/*
 * Shows one web page in an SdkWebview under an RSTitleBar. A progress bar appears while the page
 * loads, and a tips view appears when there is no url or the main page fails; tapping the tips
 * view reloads the page. showDialog is a shortcut that sets the title and url and then shows the
 * dialog. With the constructor route, setTitle and setUrl must be called before setUiBeforeShow,
 * the only place where the title bar and the load read them. The WebViewClient drives the progress
 * and tips visibility, while the WebChromeClient ignores progress and page titles, so the bar
 * keeps the caller's title.
 */
package com.solrotra.sdk.oversea.en.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;

public class FullWebviewDialog extends BaseDialog<FullWebviewDialog> implements View.OnClickListener {
    private RSTitleBar titleBar;
    private SdkWebview webView;
    private ProgressBar progressBar;
    private TextView tipsView;
    private String title;
    private String url;

    public FullWebviewDialog(Context context) {
        super(context);
        getContext().setTheme(R.style.rastar_sdk_dialog_theme);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // KEY_BACK is compared against the clicked view's id, so the title bar's back view closes
        // the dialog.
        if (id == RSTitleBar.KEY_BACK) {
            this.dismiss();
        } else if (id == R.id.rs_tv_full_webview_dialog_user_tips) { //当加载失败时, 点击加载
            // With no url there is nothing to reload and the tips view stays as it is; otherwise
            // reload restarts the current page, and onPageStarted hides the tips again.
            if (!TextUtils.isEmpty(url)) {
                webView.reload();
            }
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_full_webview_dialog, null);
        titleBar = view.findViewById(R.id.rs_tb_full_webview_dialog_title);
        titleBar.setTitleBarClickListener(this);
        webView = view.findViewById(R.id.rs_wv_full_webview_dialog);
        progressBar = view.findViewById(R.id.rs_pb_full_webview_dialog);
        tipsView = view.findViewById(R.id.rs_tv_full_webview_dialog_user_tips);
        configureWebView(webView);

        tipsView.setOnClickListener(this);

        webView.setBackgroundColor(getContext().getResources().getColor(R.color.rastar_sdk_color_white));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the progress bar is hidden here, so tips shown by an error earlier in the
                // same load stay visible.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load or reload clears any previous error display before the page begins
                // loading.
                progressBar.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
            }

            // This overload also fires for failed subresources; only a main-page failure shows the
            // retry tips, so a broken image or script leaves a loaded page as it is.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    progressBar.setVisibility(View.GONE);
                    tipsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Both callbacks are empty, so load progress does not move the progress bar and the
            // page title does not replace the one set through setTitle.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        return view;
    }

    @Override
    public void setMaxHeight() {
        // The height cap is raised to the full screen height only when the main activity is full
        // screen; otherwise mMaxHeight keeps whatever value it already has.
        if (SDKScreenUtils.isFullScreen(InternalAPI.getMainActivity())) {
            mMaxHeight = ScreenUtils.getScreenHeight(getContext());
        }
    }

    @Override
    public void setUiBeforeShow() {
        titleBar.setTitle(title);
        // An empty url never starts a load, so the tips view is shown at once and tapping it does
        // nothing.
        if (TextUtils.isEmpty(url)) {
            tipsView.setVisibility(View.VISIBLE);
        }else {
            webView.loadUrl(url);
        }
    }

    public static FullWebviewDialog showDialog(Context context, String title, String url) {
        FullWebviewDialog webviewDialog = new FullWebviewDialog(context);
        webviewDialog.setTitle(title);
        webviewDialog.setUrl(url);
        webviewDialog.show();
        return webviewDialog;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private void configureWebView(WebView webView) {
        // With no view, every setting stays at its default.
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);  //设置网页加载时是否缩放到合适的视图大小
        settings.setUseWideViewPort(true);  //是否开启 meta viewport 属性
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setLoadsImagesAutomatically(true);//设置不阻止网络图像，当打开网页时自动加载图片
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setAppCacheEnabled(true);
        // The application cache is kept in the app's cache directory, which is taken from the
        // application context.
        settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
