// Stand-in for the outside HTTP client library sdk.net.http: the callback of a download into a file.
package sdk.net.http.okhttp.client.core.transfer;

import java.io.File;

import sdk.net.http.okhttp.client.core.progress.TransferProgress;

/**
 * 下载到 destFileDir/destFileName 的回调。所有回调都在主线程。
 */
public abstract class FileDownloadCallback {

    private final String destFileDir;
    private final String destFileName;

    public FileDownloadCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public String getDestFileDir() {
        return destFileDir;
    }

    public String getDestFileName() {
        return destFileName;
    }

    public abstract void onDownloadComplete(File file);

    public abstract void onProgress(TransferProgress progress);

    public abstract void onFailure(Exception e);
}
