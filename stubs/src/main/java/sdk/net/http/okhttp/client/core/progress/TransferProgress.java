// Stand-in for the outside HTTP client library sdk.net.http: the progress of an upload or download.
package sdk.net.http.okhttp.client.core.progress;

/**
 * 传输进度：已传字节数、总字节数（未知时为 -1）、是否完成。
 */
public class TransferProgress {

    private final long currentSize;
    private final long totalSize;
    private final boolean done;

    public TransferProgress(long currentSize, long totalSize, boolean done) {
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
}
