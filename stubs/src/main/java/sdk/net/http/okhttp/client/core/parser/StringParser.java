// Stand-in for the outside HTTP client library sdk.net.http: reads the response body as a string.
package sdk.net.http.okhttp.client.core.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 把响应体读成字符串（按响应声明的字符集，缺省 UTF-8）。没有响应体时（如 HEAD）得到 ""。
 */
public class StringParser implements Parser<String> {

    @Override
    public String parse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return "";
        }
        return body.string();
    }
}
