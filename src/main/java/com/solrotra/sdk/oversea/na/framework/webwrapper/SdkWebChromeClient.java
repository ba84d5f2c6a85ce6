/*
 * Relays a WebView's chrome events. Progress goes to SdkWebCallback.loading, and a page's file
 * input opens the system chooser through the Activity found behind the context. The page's
 * ValueCallback waits in mFilePathCallback from onShowFileChooser until onActivityResult, so the
 * host Activity must forward its results here. At most one callback is pending at a time.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;

/**
 * SDK网页的 WebChromeClient：加载进度交给 {@link SdkWebCallback}；网页选择文件时打开系统文件选择，
 * 结果须由宿主经 {@link #onActivityResult(int, int, Intent)} 传回。
 */
public class SdkWebChromeClient extends WebChromeClient {

    /**
     * 选择文件的请求码
     */
    public static final int REQUEST_CODE_PICK_FILE = RSCallbackManagerImpl.RequestCodeOffset.PICK_FILE.toRequestCode();

    /**
     * This may be an Activity or a wrapper around one; findActivity unwraps it.
     */
    private Context mContext;
    private SdkWebCallback mCallback;
    /**
     * Set only while a chooser started here is waiting for its result.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public SdkWebChromeClient(Context context, SdkWebCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mCallback != null) {
            mCallback.loading(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Activity activity = findActivity(mContext);
        if (activity == null) {
            // Returning false means this client did not take the request, and filePathCallback is
            // not kept.
            return false;
        }
        // A chooser still open is answered with nothing.
        if (mFilePathCallback != null) {
            // The older page request is answered with no files before the new callback replaces
            // it.
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            // The chooser is started on the host Activity, so its result comes back to that
            // Activity's onActivityResult under REQUEST_CODE_PICK_FILE.
            activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_PICK_FILE);
        } catch (ActivityNotFoundException e) {
            LogUtils.w("no file chooser: " + e.getMessage());
            // Cleared because false was returned, so no later result is delivered to this request.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * @return true 表示是选择文件的结果并已交给网页
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_FILE) {
            // Other request codes are left for the caller to handle.
            return false;
        }
        if (mFilePathCallback != null) {
            // parseResult gives null for a cancelled chooser, which tells the page that nothing
            // was picked.
            mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
        // Returns true even with no pending callback, because the request code still belongs to
        // this client.
        return true;
    }

    private static Activity findActivity(Context context) {
        // Walks down the base contexts. A ContextThemeWrapper around an Activity yields that
        // Activity; an application context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
