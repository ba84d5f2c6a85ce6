// Stand-in for the outside HTTP client library sdk.net.http: turns an OkHttp response into a result.
package sdk.net.http.okhttp.client.core.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * 把响应转换成回调需要的结果类型。在 OkHttp 的工作线程上调用。
 */
public interface Parser<T> {

    T parse(Response response) throws IOException;
}
