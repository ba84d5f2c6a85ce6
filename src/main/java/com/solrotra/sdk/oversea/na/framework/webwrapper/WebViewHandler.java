/*
 * Holds one static Handler on the main looper that all callers share, so delayed tasks run on the
 * main thread. To cancel a task, removeCallbacks must get the same Runnable instance that was
 * posted.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.os.Handler;
import android.os.Looper;

/**
 * 网页相关的延时任务（如加载超时检查），在主线程执行
 */
public class WebViewHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only static use; no instances are created.
     */
    private WebViewHandler() {
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
