/*
 * onSuccessFilter reads the OkHttp response body, parses it into a ResponseData and passes it to
 * onSuccess with the HTTP status. Any read or parse error becomes onFailure, and progress updates
 * are re-posted to the main thread.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.Progress;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * 文件上传的回调。响应体为 {code, msg, data} 格式；进度在主线程回调。
 */
public abstract class UploadCallback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param httpCode http状态码
     * @param rsp      解析后的响应
     */
    public abstract void onSuccess(int httpCode, ResponseData rsp);

    public abstract void onProgress(Progress progress);

    public abstract void onFailure(Throwable e);

    public void onSuccessFilter(Response response) {
        try {
            // The body can be read only once. A null body becomes an empty string, which
            // JSONObject rejects, so it ends in onFailure.
            String body = response.body() == null ? "" : response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            ResponseData data = new ResponseData(jsonObject.getInt("code"),
                    jsonObject.optString("msg"), jsonObject.optString("data"));
            // onSuccess gets the HTTP status code; the server's own result code is carried inside
            // ResponseData.
            onSuccess(response.code(), data);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e);
        }
    }

    public void onUIProgressFilter(final Progress progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });
    }

    public void onFailureFilter(Exception e) {
        onFailure(e);
    }
}
