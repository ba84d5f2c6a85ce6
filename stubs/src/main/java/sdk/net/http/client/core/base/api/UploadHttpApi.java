// Stand-in for the outside HTTP client library sdk.net.http: a multipart upload with progress, sent through OkHttp.
package sdk.net.http.client.core.base.api;

import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import sdk.net.http.okhttp.client.core.progress.TransferProgress;
import sdk.net.http.okhttp.client.core.transfer.UploadListener;

/**
 * multipart/form-data 上传：参数作为表单字段，文件作为名为 file.first 的文件字段。
 * timeout（秒）同时用作连接、读、写超时。回调都在主线程。
 */
public class UploadHttpApi {

    private final OkHttpClient mClient;
    private String mUrl;
    private Object mTag;
    private Pair<String, File> mFile;
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;
    private int mTimeoutSeconds = -1;

    public UploadHttpApi(OkHttpClient client) {
        this.mClient = client;
    }

    public UploadHttpApi uploadUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public UploadHttpApi tag(Object tag) {
        this.mTag = tag;
        return this;
    }

    public UploadHttpApi file(Pair<String, File> file) {
        this.mFile = file;
        return this;
    }

    public UploadHttpApi headers(Map<String, String> headers) {
        this.mHeaders = headers;
        return this;
    }

    public UploadHttpApi params(Map<String, String> params) {
        this.mParams = params;
        return this;
    }

    public UploadHttpApi timeout(int seconds) {
        this.mTimeoutSeconds = seconds;
        return this;
    }

    public void execute(final UploadListener listener) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (entry.getKey() != null) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        File file = mFile.second;
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        multipart.addFormDataPart(mFile.first, file.getName(),
                RequestBody.create(MediaType.parse(contentType), file));

        final Call[] callHolder = new Call[1];
        RequestBody body = new ProgressRequestBody(multipart.build(), new ProgressSink() {
            @Override
            public void onProgress(final long current, final long total, final boolean done) {
                HttpCalls.runOnMainThread(callHolder[0], new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(new TransferProgress(current, total, done));
                    }
                });
            }
        });

        Request.Builder builder = new Request.Builder().url(mUrl).post(body);
        BaseHttpApi.addHeaders(builder, mHeaders);
        if (mTag != null) {
            builder.tag(mTag);
        }

        OkHttpClient client = mClient;
        if (mTimeoutSeconds >= 0) {
            client = mClient.newBuilder()
                    .connectTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(mTimeoutSeconds, TimeUnit.SECONDS)
                    .build();
        }

        callHolder[0] = HttpCalls.enqueue(client, builder.build(), mTag, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                HttpCalls.runOnMainThread(call, new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // 在工作线程把响应体读入内存，主线程读取时不再走网络
                    ResponseBody raw = response.body();
                    byte[] bytes = raw == null ? new byte[0] : raw.bytes();
                    MediaType type = raw == null ? null : raw.contentType();
                    final Response buffered = response.newBuilder()
                            .body(ResponseBody.create(type, bytes))
                            .build();
                    HttpCalls.runOnMainThread(call, new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadComplete(buffered);
                        }
                    });
                } catch (final IOException e) {
                    HttpCalls.runOnMainThread(call, new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private interface ProgressSink {
        void onProgress(long current, long total, boolean done);
    }

    /**
     * 写出请求体时统计已写字节数。
     */
    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressSink progress;

        ProgressRequestBody(RequestBody delegate, ProgressSink progress) {
            this.delegate = delegate;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written = 0;
                private long lastReport = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    boolean done = total >= 0 && written >= total;
                    long now = System.currentTimeMillis();
                    // 最多每 100 毫秒回调一次进度，写完时总会回调
                    if (done || now - lastReport >= 100) {
                        lastReport = now;
                        progress.onProgress(written, total, done);
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
