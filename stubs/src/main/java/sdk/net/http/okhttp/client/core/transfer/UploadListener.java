// Stand-in for the outside HTTP client library sdk.net.http: the listener of a multipart upload.
package sdk.net.http.okhttp.client.core.transfer;

import okhttp3.Response;
import sdk.net.http.okhttp.client.core.progress.TransferProgress;

/**
 * 上传回调，都在主线程。onUploadComplete 收到任何完成的响应（不论 HTTP 状态码），
 * 响应体已在工作线程读入内存，可在主线程读取。
 */
public interface UploadListener {

    void onUploadComplete(Response response);

    void onProgress(TransferProgress progress);

    void onFailure(Exception e);
}
