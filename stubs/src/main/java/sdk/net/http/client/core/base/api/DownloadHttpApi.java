// Stand-in for the outside HTTP client library sdk.net.http: a GET download into a file with progress, sent through OkHttp.
package sdk.net.http.client.core.base.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sdk.net.http.okhttp.client.core.progress.TransferProgress;
import sdk.net.http.okhttp.client.core.transfer.FileDownloadCallback;

/**
 * 把 url 的内容下载到回调给定的目录与文件名（目录不存在时创建）。
 * 非 2xx 响应或写文件出错都回调 onFailure，并删除写了一半的文件。回调都在主线程。
 */
public class DownloadHttpApi {

    /** 进度回调的最小间隔（毫秒），完成时总会回调一次 */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final OkHttpClient mClient;

    public DownloadHttpApi(OkHttpClient client) {
        this.mClient = client;
    }

    public void execute(String url, final FileDownloadCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        HttpCalls.enqueue(mClient, request, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, callback, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                File dir = new File(callback.getDestFileDir());
                final File file = new File(dir, callback.getDestFileName());
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Download failed: HTTP " + response.code() + " " + response.message());
                    }
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("Cannot create directory " + dir);
                    }
                    ResponseBody body = response.body();
                    final long total = body == null ? -1 : body.contentLength();
                    long current = 0;
                    long lastReport = 0;
                    InputStream in = body == null ? null : body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        if (in != null) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                current += read;
                                long now = System.currentTimeMillis();
                                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                    lastReport = now;
                                    progress(call, callback, current, total, false);
                                }
                            }
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                    progress(call, callback, current, total < 0 ? current : total, true);
                    HttpCalls.runOnMainThread(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadComplete(file);
                        }
                    });
                } catch (IOException e) {
                    file.delete();
                    fail(call, callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void progress(Call call, final FileDownloadCallback callback,
                                 final long current, final long total, final boolean done) {
        HttpCalls.runOnMainThread(call, new Runnable() {
            @Override
            public void run() {
                callback.onProgress(new TransferProgress(current, total, done));
            }
        });
    }

    private static void fail(Call call, final FileDownloadCallback callback, final Exception e) {
        HttpCalls.runOnMainThread(call, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
