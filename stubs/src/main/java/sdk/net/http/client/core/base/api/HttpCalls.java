// Stand-in for the outside HTTP client library sdk.net.http: keeps the running calls by tag and posts callbacks to the main thread.
package sdk.net.http.client.core.base.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 记录正在进行的请求及其 tag，供 HttpManager.cancelTag 取消；把回调投递到主线程。
 */
public final class HttpCalls {

    private static final Map<Call, Object> sRunningCalls = new HashMap<>();

    private HttpCalls() {
    }

    /**
     * 用给定的 client 发起异步请求，并在请求结束前登记它的 tag（tag 可为 null）。
     */
    static Call enqueue(OkHttpClient client, Request request, Object tag, final Callback callback) {
        final Call call = client.newCall(request);
        synchronized (sRunningCalls) {
            sRunningCalls.put(call, tag);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, java.io.IOException e) {
                remove(c);
                callback.onFailure(c, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) throws java.io.IOException {
                try {
                    callback.onResponse(c, response);
                } finally {
                    remove(c);
                }
            }
        });
        return call;
    }

    private static void remove(Call call) {
        synchronized (sRunningCalls) {
            sRunningCalls.remove(call);
        }
    }

    /**
     * 取消所有 tag 与给定 tag 相等（equals）的请求。被取消的请求不再回调。
     */
    public static void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        List<Call> toCancel = new ArrayList<>();
        synchronized (sRunningCalls) {
            for (Map.Entry<Call, Object> entry : sRunningCalls.entrySet()) {
                if (tag.equals(entry.getValue())) {
                    toCancel.add(entry.getKey());
                }
            }
        }
        for (Call call : toCancel) {
            call.cancel();
        }
    }

    /**
     * 在主线程执行；请求已被取消时不执行。
     */
    static void runOnMainThread(final Call call, final Runnable runnable) {
        if (call != null && call.isCanceled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call != null && call.isCanceled()) {
                    return;
                }
                runnable.run();
            }
        });
    }
}
