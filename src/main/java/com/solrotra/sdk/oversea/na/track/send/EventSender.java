/*
 * Sends one tracking event as an HTTP request built from its values, and reports a single result
 * to the caller. send starts a chain in which each failed attempt starts the next one from inside
 * its own callback, until one succeeds or the retry budget is used up. For each attempt, postEvent
 * first calls the event's main URL, and if that request fails with an exception it tries the
 * event's fallback URL once. Every outcome becomes either HTTP_SUCCESS or HTTP_CLIENT_ERROR.
 */
package com.solrotra.sdk.oversea.na.track.send;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.track.entity.RSEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventSender {

    private static volatile EventSender instance;

    private EventSender() {
    }

    /**
     * The instance is created lazily, under the class lock, on the first call.
     */
    public static EventSender getInstance() {
        synchronized (EventSender.class) {
            if (null == instance) {
                instance = new EventSender();
            }
            return instance;
        }
    }

    /**
     * 发送数据
     *
     * @param context  上下文
     * @param rsEvent  需要发送的数据
     * @param retryCount 重试次数
     * @param callback 回调
     */
    public void send(final Context context, final RSEvent rsEvent, int retryCount, RastarCallback callback) {
        // Attempts are counted from 1, so retryCount retries give retryCount + 1 attempts: 3 gives
        // four tries and 0 gives exactly one.
        sendWithRetry(context, rsEvent, 1, retryCount, callback);
    }

    /**
     * attempt starts at 1 and goes up by one on each recursive call. retryCount and callback stay
     * the same along the chain.
     */
    private void sendWithRetry(final Context context, final RSEvent event, final int attempt, final int retryCount, final RastarCallback callback) {

        LogUtils.d(String.format(Locale.getDefault(), "Sending event(%s) in %d times", event.getEventId(), attempt));

        postEvent(context, event, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // The caller's callback is called once per chain, at the first success or after
                // the last failure, and only if it is not null.
                if (StatusCode.HTTP_SUCCESS == rastarResult.code) {//success
                    if (null != callback) {
                        callback.onResult(rastarResult);
                    }
                } else {//failed
                    // There is no delay between attempts; the next request is made as soon as this
                    // failure is reported.
                    if (attempt <= retryCount) {
                        sendWithRetry(context, event, attempt + 1, retryCount, callback);
                    } else {
                        if (null != callback) {
                            callback.onResult(rastarResult);
                        }
                    }
                }
            }
        });
    }

    /**
     * A single attempt can make two requests: one to the main URL, and one to the fallback URL if
     * the first fails with an exception.
     */
    private void postEvent(final Context context, final RSEvent event, final RastarCallback callback) {

        HttpApi.getInstance().getConditional(event.getTrackUrl(),
                buildParams(event), true, new ApiCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int requestId, ResponseData responseData) {
                        // An HTTP reply is not enough; the code in the response body must be
                        // HTTP_SUCCESS. Any other code becomes HTTP_CLIENT_ERROR, with the server
                        // message and code in the text.
                        if (StatusCode.HTTP_SUCCESS == responseData.getCode()) {
                            RastarResult.onResult(callback, StatusCode.HTTP_SUCCESS, responseData.getMsg(), responseData.getData());
                        } else {
                            RastarResult.onResult(callback, StatusCode.HTTP_CLIENT_ERROR,
                                    String.format(Locale.getDefault(),
                                            "Send event request failed：" +
                                                    " http response(%s : %d)",
                                            responseData.getMsg(), responseData.getCode()), null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Only an exception, not an error code in a reply, leads to the fallback
                        // URL, and only when the event has one.
                        if (!TextUtils.isEmpty(event.getTrackUrlSlaver())) {

                            LogUtils.d(String.format("Event[%s] send failed with exception, try to resend with slaver server api",event.getEventId()));

                            // The fallback request rebuilds the same parameters and maps its
                            // outcome the same way as the main request.
                            HttpApi.getInstance().getConditional(event.getTrackUrlSlaver(),
                                    buildParams(event), true, new ApiCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(int requestId, ResponseData responseData) {
                                            if (StatusCode.HTTP_SUCCESS == responseData.getCode()) {
                                                RastarResult.onResult(callback, StatusCode.HTTP_SUCCESS, responseData.getMsg(), responseData.getData());
                                            } else {
                                                RastarResult.onResult(callback, StatusCode.HTTP_CLIENT_ERROR,
                                                        String.format(Locale.getDefault(),
                                                                "Send event request failed：" +
                                                                        " http response(%s : %d)",
                                                                responseData.getMsg(), responseData.getCode()), null);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            RastarResult.onResult(callback, StatusCode.HTTP_CLIENT_ERROR, "Send event request failed with exception: " + throwable.getMessage(), null);
                                        }
                                    });
                        } else {
                            RastarResult.onResult(callback, StatusCode.HTTP_CLIENT_ERROR, "Send event request failed with exception: " + throwable.getMessage(), null);
                        }
                    }
                });
    }

    private HashMap<String, String> buildParams(final RSEvent event) {
        // Every event value is sent as its String.valueOf text, so a null value becomes "null". An
        // event with no values sends an empty map.
        HashMap<String, String> params = new HashMap<>(1);
        HashMap<String, Object> eventValues = event.getEventValues();
        if (null != eventValues && !eventValues.isEmpty()) {
            for (Map.Entry<String, Object> entry :
                    eventValues.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return params;
    }
}
