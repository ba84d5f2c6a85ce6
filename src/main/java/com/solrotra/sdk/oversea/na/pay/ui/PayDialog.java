/*
 * Shows a payment web page in a dialog and turns its JavaScript signals into results for the
 * caller's RastarCallback. setPayParams must run before the dialog is created, because onCreate
 * builds the view and initWebView loads payUrl. The page calls methods on the payUtils bridge,
 * which post a result code to handler; handleMessage then closes the dialog and reports success,
 * failure, cancel or pending, and each of those four outcomes asks PayAnalyzer for a status check
 * ten seconds later. While shown, the dialog listens for the user becoming invalid and closes
 * itself.
 */
package com.solrotra.sdk.oversea.na.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.framework.view.loading.LoadingDialog;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebCallback;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebChromeClient;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebJsInterface;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebviewClient;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.observer.UserObserver;

public class PayDialog extends Dialog implements View.OnClickListener, Handler.Callback {
    private SdkWebview webView;

    /**
     * Receives the results; when it is null, the four outcome handlers show a toast instead.
     */
    private RastarCallback callback;

    private SdkWebviewClient webViewClient;
    private SdkWebChromeClient chromeClient;

    private LoadingDialog loadingDialog;

    /**
     * Set by setPayParams and loaded once in initWebView.
     */
    private String payUrl;
    private Context context;

    /**
     * System UI flags copied from the owning activity in onCreate and reapplied each time the
     * dialog gains focus.
     */
    protected int uiVisibility = 0;


    /**
     * Dialog WebView Callback
     */
    private SdkWebCallback webCallback = new SdkWebCallback() {

        // Reports 5002 and closes the dialog; the toast sits in finally so the message still shows
        // when dismiss throws.
        @Override
        public void loadError(String errorUrl, String msg) {
            if (callback != null) {
                callback.onResult(new RastarResult<>(5002, null, "network exception. load payinfo error."));
            }

            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                showToast(msg);
            }
        }

        @Override
        public void shouldOverrideUrlLoading(String url) {

        }

        @Override
        public void loadFinish(String finishUrl) {
            try {
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadStart(String startUrl) {
            showLoading();
        }

        // Receives the page's load progress; a value of 42 becomes the message " 42 %".
        @Override
        public void loading(int loadingPercent) {
            updateLoadingMessage(" " + loadingPercent + " %");
        }
    };

    private final UserObserver userObserver = new UserObserver() {

        @Override
        public void onUserInvalid() {
            // User invalid. close pay page.
            if (PayDialog.this.isShowing()) {
                PayDialog.this.dismiss();
            }
        }
    };

    /**
     * Cancelling by the back key also ends in dismiss, so the observer registered in show is
     * removed on that path too.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        RastarSdkUser.getInstance().unregisterObserver(userObserver);
    }

    /**
     * Used to deal with message from H5 page.
     */
    private final Handler handler = new Handler(this);

    /**
     * Runs on the looper of the thread that created the dialog, not on the bridge's calling
     * thread. Loading is stopped and the dialog closed before dispatch, so a code outside the four
     * cases, such as an unexpected value from payDismiss, only closes the dialog with no callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isShowing()) {
            dismiss();
        }
        switch (msg.what) {
            case 5001:
                onPaySuccess();
                break;
            case 5003:
                onPayCancel("pay cancel.");
                break;
            case 5002:
                onPayFail("pay fail.");
                break;
            case 5008:
                onPayPending("Pay pending");
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before initView inflates the layout so the views pick it up.
        getContext().setTheme(R.style.rastar_sdk_service_center_activity_theme);
        Window window = getWindow();
        if (null != window && context instanceof Activity) {
            // Mirror the owner activity's fullscreen and system UI state.
            Activity activity = (Activity) context;
            // Saved so onWindowFocusChanged can push the same flags onto the dialog's own decor
            // view.
            uiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

            if (SDKScreenUtils.isFullScreen(activity)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            WindowManager.LayoutParams ownerLayoutParams = activity.getWindow().getAttributes();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The owner's flags are OR-ed in, so bars hidden by the activity stay hidden while the
            // dialog is shown.
            layoutParams.systemUiVisibility |= ownerLayoutParams.systemUiVisibility;
            window.setAttributes(layoutParams);

        } else {
            // Without an Activity context the flags come from the SDK's current activity, if any,
            // and no window flags are changed.
            Activity activity = RastarSdkCore.getInstance().getActivity();
            if (activity != null) {
                uiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            }
        }

        initView();
        // Must come after initView, which assigns webView.
        new SoftInputResizer(webView).attach();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                // The saved flags are applied again on every gain of focus, not only the first.
                window.getDecorView().setSystemUiVisibility(uiVisibility);
            }
        }

    }

    @Override
    public void show() {
        super.show();
        // Paired with the unregister in dismiss.
        RastarSdkUser.getInstance().registerObserver(userObserver);
    }

    public PayDialog(Context context) {
        super(context);
        // Kept so onCreate can read the owning activity's window state.
        this.context = context;
    }



    /**
     * Init webview and loading.
     */
    private void initWebView() {
        chromeClient = new SdkWebChromeClient(getContext(), webCallback);
        webViewClient = new SdkWebviewClient(getContext(), webCallback);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // The bridge is added before loadUrl so the page can reach payUtils from its first load;
        // PayJsInterface reads webView in its constructor, so webView must already be set.
        webView.addJavascriptInterface(new PayJsInterface(RastarSdkCore.getInstance().getActivity()), "payUtils");
        webView.getSettings().setDomStorageEnabled(true);
        String userAgentString = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgentString + "/RaStar/OverSea/Android");
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        webView.loadUrl(payUrl);
        // A value of 0 is fully transparent, so the dialog background shows until the page paints.
        webView.setBackgroundColor(0);
    }

    /**
     * Shows only while this dialog is showing; after hideLoading has cleared the field, a new
     * LoadingDialog is built here without the cancel settings from initWebView.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        if (isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void initView() {
        setContentView(R.layout.rastar_sdk_pay_pay_ing_dialog);
        webView = findViewById(R.id.rs_ppid_webview);
        setCanceledOnTouchOutside(false);
        // The back key cancels; the listener below reports 5003 but, unlike onPayCancel, schedules
        // no status check.
        setCancelable(true);
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d("in paying. user cancel pay. on click back key down.");
                if (callback != null) {
                    callback.onResult(new RastarResult<>(5003, null, "user cancel pay."));
                }
            }
        });
        initWebView();
    }

    private void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Clearing the field makes the next showLoading build a fresh instance.
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the dialog is first shown, since onCreate loads the URL stored here.
     */
    public void setPayParams(RastarCallback callback, String url) {
        this.callback = callback;
        this.payUrl = url;
    }

    private void onPaySuccess() {
        if (callback != null) {
            // Only the success path also tracks a channel event, and that event is skipped when
            // there is no callback.
            callback.onResult(new RastarResult<>(5001, null, "pay successfully."));
            // tracking event
            RastarSdkTrack.getInstance().channelEventTracking("pay_success", null);
        } else {
            showToast("pay successfully");
        }
        // schedule an order status query in 10 seconds
        PayAnalyzer.getInstance().scheduleStatusCheck();
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void onPayFail(String msg) {
        if (callback != null) {
            callback.onResult(new RastarResult<>(5002, null, msg));
        } else {
            showToast(msg);
        }

        // Unlike the other outcomes, a failure is also shown in the debug dialog and collected as
        // an error, with or without a callback.
        DebugDialog.showDebugDialog(getContext(), "error_pay", msg);
        RastarSdkTrack.getInstance().collectError("error_pay", msg);

        // schedule an order status query in 10 seconds
        PayAnalyzer.getInstance().scheduleStatusCheck();
    }

    private void onPayCancel(String msg) {
        if (callback != null) {
            // The callback always gets the fixed text "pay cancel."; msg is used only for the
            // toast.
            callback.onResult(new RastarResult<>(5003, null, "pay cancel."));
        } else {
            showToast(msg);
        }
        // schedule an order status query in 10 seconds
        PayAnalyzer.getInstance().scheduleStatusCheck();
    }

    private void updateLoadingMessage(String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setLoadingMessage(msg);
        }
    }

    private void onPayPending(String msg) {
        if (callback != null) {
            // As in onPayCancel, the callback gets fixed text and msg is used only for the toast.
            callback.onResult(new RastarResult<>(5008, null, "pay pending."));
        } else {
            showToast(msg);
        }
        // schedule an order status query in 10 seconds
        PayAnalyzer.getInstance().scheduleStatusCheck();
    }

    /**
     * Exposed to the page as payUtils; JavascriptInterface methods are called off the main thread,
     * so each result is handed to handler instead of touching the dialog directly.
     */
    public class PayJsInterface extends SdkWebJsInterface {
        public PayJsInterface(Activity context) {
            super(context, PayDialog.this.webView);
        }

        @JavascriptInterface
        public void chooseLanguage(final String language) {
        }

        @JavascriptInterface
        public void openUrlWithBrowser(final String url) {
            // Clearing component and selector leaves the intent resolved only by its view action,
            // data and browsable category; FLAG_ACTIVITY_NEW_TASK lets startActivity accept a
            // context that is not an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PayDialog.this.getContext().startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void payDismiss(int result) {
            super.payDismiss(result);
            // The page's integer is used directly as the message code: 5001, 5002, 5003 and 5008
            // map to outcomes, and any other value only closes the dialog.
            PayDialog.this.handler.sendEmptyMessage(result);
        }

        @Override
        @JavascriptInterface
        public void payClose() {
            super.payClose();
            // Closing the page counts as a cancel.
            PayDialog.this.handler.sendEmptyMessage(5003);
        }

        @Override
        @JavascriptInterface
        public void paySuccess() {
            super.paySuccess();
            PayDialog.this.handler.sendEmptyMessage(5001);
        }

        @Override
        @JavascriptInterface
        public void payFail() {
            super.payFail();
            PayDialog.this.handler.sendEmptyMessage(5002);
        }

        @JavascriptInterface
        public void payPending() {
            LogUtils.d("Pay pending(unknown result)");
            // Pending results still close the dialog and schedule a status check like the other
            // outcomes.
            PayDialog.this.handler.sendEmptyMessage(5008);
        }
    }

    /**
     * Keeps the WebView's height equal to the visible part of the window when the soft keyboard
     * hides more than a quarter of it, and restores the full root height otherwise.
     */
    private static class SoftInputResizer {
        private View contentView;
        /**
         * Starts at 0, so the first layout pass always sets an explicit height.
         */
        private int lastVisibleHeight;
        private ViewGroup.LayoutParams contentLayoutParams;

        public SoftInputResizer(View contentView) {
            this.contentView = contentView;
        }

        private void resize() {
            // calculate visible height
            int visibleHeight = computeVisibleHeight();

            // check if need resize
            if (visibleHeight != lastVisibleHeight) {
                // calculate root view height
                int rootViewHeight = contentView.getRootView().getHeight();

                // calculate hidden height
                int hideHeight = rootViewHeight - visibleHeight;

                // Example: root 2000 px and visible 1200 give 800 hidden, above 500, so the height
                // becomes 1200; visible 1900 gives 100 hidden, below 500, so the full 2000 is
                // used.
                if (hideHeight > (rootViewHeight / 4)) {
                    contentLayoutParams.height = rootViewHeight - hideHeight;
                } else {
                    contentLayoutParams.height = rootViewHeight;
                }

                // request re-layout
                contentView.requestLayout();

                // save visible height
                lastVisibleHeight = visibleHeight;
            }
        }

        /**
         * The listener fires on later layout passes, by which time contentLayoutParams has been
         * read; the view must already sit in a layout for getLayoutParams to return a value.
         */
        public void attach() {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resize();
                }
            });
            contentLayoutParams = contentView.getLayoutParams();
        }

        private int computeVisibleHeight() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            // Height of the window area left visible, which shrinks when the keyboard covers part
            // of the window.
            return r.bottom - r.top;
        }
    }
}
