/*
 * Base for translation callbacks. Reply text passed to onSuccessFilter is parsed into a
 * ResponseData for onSuccess, and errors pass through onFailureFilter to onFailure.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 翻译请求的回调。响应为 {code, msg, data} 格式，解析后交给 {@link #onSuccess(int, ResponseData)}，
 * 解析失败按失败处理。
 */
public abstract class TranslateResultCallback {

    public abstract void onSuccess(int requestId, ResponseData rsp);

    public abstract void onFailure(Throwable e);

    public void onSuccessFilter(int requestId, String rsp) {
        try {
            // Malformed JSON, or a code that is absent or not an int, throws a JSONException and
            // becomes a failure. msg and data fall back to empty strings.
            JSONObject jsonObject = new JSONObject(rsp);
            ResponseData data = new ResponseData(jsonObject.getInt("code"),
                    jsonObject.optString("msg"), jsonObject.optString("data"));
            // A JSONException escaping onSuccess is caught here too and reported through
            // onFailure.
            onSuccess(requestId, data);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(e);
        }
    }

    public void onFailureFilter(Throwable e) {
        onFailure(e);
    }
}
