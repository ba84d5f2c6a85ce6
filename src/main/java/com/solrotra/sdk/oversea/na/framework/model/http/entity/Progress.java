/*
 * Immutable snapshot of transfer progress, passed to the upload and download callbacks'
 * onProgress.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

/**
 * 上传/下载进度
 */
public class Progress {

    /**
     * Amount transferred so far. Nothing here checks it against totalSize or derives done from the
     * sizes.
     */
    private final long currentSize;
    private final long totalSize;
    private final boolean done;

    public Progress(long currentSize, long totalSize, boolean done) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.done = done;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public String toString() {
        return "Progress{" +
                "currentSize=" + currentSize +
                ", totalSize=" + totalSize +
                ", done=" + done +
                '}';
    }
}
