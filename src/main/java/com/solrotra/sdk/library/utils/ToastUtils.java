/*
 * Shows long toasts from any thread by posting the work to the main looper.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司相关工具类
 */
public final class ToastUtils {

    /**
     * One handler, bound to the main looper when the class loads, is shared by every call.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 安全地显示长时吐司（可在任意线程调用，切到主线程显示）
     */
    public static void showLongSafe(final Context context, final CharSequence text) {
        // Only the application context is kept in the posted Runnable, so the caller's context,
        // such as an Activity, is not held until the toast is shown.
        final Context appContext = context.getApplicationContext();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, even when showLongSafe was called from a
                // background thread.
                Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
