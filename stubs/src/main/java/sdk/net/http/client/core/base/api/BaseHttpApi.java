// Stand-in for the outside HTTP client library sdk.net.http: the common part of the GET/POST/HEAD requests, sent through OkHttp.
package sdk.net.http.client.core.base.api;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sdk.net.http.okhttp.client.core.callback.ResultCallback;

/**
 * 一次请求：url、tag、请求头、参数，execute 后经构造时给定的 OkHttpClient 异步发出。
 * 任何完成的请求（不论 HTTP 状态码）都回调 onResult(HTTP 状态码, 解析结果)，
 * 网络错误、超时或解析失败回调 onError；两者都在主线程。
 */
public abstract class BaseHttpApi {

    protected final OkHttpClient mClient;
    protected String mUrl;
    protected Object mTag;
    protected Map<String, String> mHeaders;
    protected Map<String, String> mParams;

    public BaseHttpApi(OkHttpClient client) {
        this.mClient = client;
    }

    public BaseHttpApi url(String url) {
        this.mUrl = url;
        return this;
    }

    public BaseHttpApi tag(Object tag) {
        this.mTag = tag;
        return this;
    }

    public BaseHttpApi headers(Map<String, String> headers) {
        this.mHeaders = headers;
        return this;
    }

    public BaseHttpApi params(Map<String, String> params) {
        this.mParams = params;
        return this;
    }

    /**
     * 子类设置请求方法与请求体（以及 GET/HEAD 的查询串）。
     */
    protected abstract void applyMethod(Request.Builder builder);

    /**
     * url 非法时与 OkHttp 一样直接抛出 IllegalArgumentException。
     */
    public <T> void execute(final ResultCallback<T> callback) {
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, mHeaders);
        if (mTag != null) {
            builder.tag(mTag);
        }
        applyMethod(builder);
        HttpCalls.enqueue(mClient, builder.build(), mTag, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                HttpCalls.runOnMainThread(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                try {
                    final T result = callback.getParser().parse(response);
                    HttpCalls.runOnMainThread(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(code, result);
                        }
                    });
                } catch (final Exception e) {
                    HttpCalls.runOnMainThread(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 把参数拼到 url 的查询串上（GET、HEAD 用）。
     */
    protected HttpUrl urlWithQuery() {
        HttpUrl base = HttpUrl.parse(mUrl == null ? "" : mUrl);
        if (base == null) {
            throw new IllegalArgumentException("unexpected url: " + mUrl);
        }
        HttpUrl.Builder urlBuilder = base.newBuilder();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (entry.getKey() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return urlBuilder.build();
    }
}
