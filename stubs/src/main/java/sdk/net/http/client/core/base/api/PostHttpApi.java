// Stand-in for the outside HTTP client library sdk.net.http: a POST request with a form body, sent through OkHttp.
package sdk.net.http.client.core.base.api;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostHttpApi extends BaseHttpApi {

    public PostHttpApi(OkHttpClient client) {
        super(client);
    }

    @Override
    protected void applyMethod(Request.Builder builder) {
        FormBody.Builder form = new FormBody.Builder();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (entry.getKey() != null) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        builder.url(mUrl).post(form.build());
    }
}
