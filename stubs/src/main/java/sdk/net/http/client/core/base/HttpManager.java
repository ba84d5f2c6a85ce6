// Stand-in for the outside HTTP client library sdk.net.http: the entry point; holds the shared OkHttpClient and hands the work to OkHttp.
package sdk.net.http.client.core.base;

import okhttp3.OkHttpClient;
import sdk.net.http.client.core.base.api.DownloadHttpApi;
import sdk.net.http.client.core.base.api.GetHttpApi;
import sdk.net.http.client.core.base.api.HeadHttpApi;
import sdk.net.http.client.core.base.api.HttpCalls;
import sdk.net.http.client.core.base.api.PostHttpApi;
import sdk.net.http.client.core.base.api.UploadHttpApi;
import sdk.net.http.okhttp.client.core.transfer.FileDownloadCallback;

/**
 * 持有共享的 OkHttpClient。每个请求在创建时取当时持有的 client，
 * 所以 initClient 替换之后的请求都经过新的 client（及其拦截器、超时）。
 */
public class HttpManager {

    private static volatile OkHttpClient sClient;

    private HttpManager() {
    }

    public static OkHttpClient getOkHttpClient() {
        OkHttpClient client = sClient;
        if (client == null) {
            synchronized (HttpManager.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
                client = sClient;
            }
        }
        return client;
    }

    /**
     * 替换共享的 client。
     */
    public static void initClient(OkHttpClient client) {
        sClient = client;
    }

    public static GetHttpApi get() {
        return new GetHttpApi(getOkHttpClient());
    }

    public static PostHttpApi post() {
        return new PostHttpApi(getOkHttpClient());
    }

    public static HeadHttpApi head() {
        return new HeadHttpApi(getOkHttpClient());
    }

    public static UploadHttpApi upload() {
        return new UploadHttpApi(getOkHttpClient());
    }

    public static void download(String url, FileDownloadCallback callback) {
        new DownloadHttpApi(getOkHttpClient()).execute(url, callback);
    }

    /**
     * 取消 tag 相等（equals）的所有进行中的请求，被取消的请求不再回调。
     */
    public static void cancelTag(Object tag) {
        HttpCalls.cancelTag(tag);
    }
}
