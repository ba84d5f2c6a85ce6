/*
 * Success and failure are passed on to the subclass on the calling thread. onUIProgressFilter
 * re-posts each progress update to the main thread.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.Progress;

import java.io.File;

/**
 * 文件下载的回调；进度在主线程回调。
 */
public abstract class DownloadCallback {

    /**
     * It is bound to the main looper, so the callback can be constructed on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param file 下载完成的文件
     */
    public abstract void onSuccess(File file);

    public abstract void onProgress(Progress progress);

    public abstract void onFailure(Throwable e);

    public void onSuccessFilter(File file) {
        onSuccess(file);
    }

    public void onUIProgressFilter(final Progress progress) {
        // Updates are posted rather than run inline, so they arrive later on the main thread, in
        // posting order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });
    }

    public void onFailureFilter(Exception e) {
        onFailure(e);
    }
}
