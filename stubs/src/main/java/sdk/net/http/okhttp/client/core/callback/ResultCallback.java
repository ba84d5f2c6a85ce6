// Stand-in for the outside HTTP client library sdk.net.http: the result callback of GET/POST/HEAD requests.
package sdk.net.http.okhttp.client.core.callback;

import sdk.net.http.okhttp.client.core.parser.Parser;

/**
 * 请求结果回调。
 * 任何完成的请求（不论 HTTP 状态码）都会以 onResult(HTTP 状态码, 解析结果) 回调；
 * 网络异常、超时或解析失败回调 onError。两者都在主线程回调。
 * 被 cancelTag 取消的请求不再回调。
 */
public abstract class ResultCallback<T> {

    private final Parser<T> mParser;

    public ResultCallback(Parser<T> parser) {
        this.mParser = parser;
    }

    public Parser<T> getParser() {
        return mParser;
    }

    public abstract void onResult(int requestId, T result);

    public abstract void onError(Throwable e);
}
