// Stand-in for the outside HTTP client library sdk.net.http: a GET request (params in the query string), sent through OkHttp.
package sdk.net.http.client.core.base.api;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetHttpApi extends BaseHttpApi {

    public GetHttpApi(OkHttpClient client) {
        super(client);
    }

    @Override
    protected void applyMethod(Request.Builder builder) {
        builder.url(urlWithQuery()).get();
    }
}
