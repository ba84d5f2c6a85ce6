/*
 * Fetches the long-connection token with one POST to ApiUrl.API_WS_TOKEN through
 * postWithCommonParams, sending access_token and android_id. The callback gets exactly one answer
 * through RastarResult.onResult. On a response it gets the server's code, msg and data; on an
 * exception it gets StatusCode.HTTP_CLIENT_ERROR with the exception message.
 */
package com.solrotra.sdk.oversea.na.module.online;

import android.content.Context;

import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;

/**
 * 请求长链接 token
 * <p>
 * The callback gets the server's own code, data and msg. On 200 the data is the JSON object that
 * holds "token". A request exception answers 400, so the caller retries.
 */
class TokenRequester {

    private TokenRequester() {
    }

    static void requestToken(Context context, final RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // With no account, the key is still sent with an empty value.
        params.put("access_token", null == accountInfo ? "" : accountInfo.getAccess_token());
        params.put("android_id", DeviceUtils.getAndroidID(context));

        HttpApi.getInstance().postWithCommonParams(ApiUrl.API_WS_TOKEN, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ResponseData rsp) {
                // The server's code is passed on unchanged, so a non-200 response also takes this
                // path, not onFailure.
                RastarResult.onResult(callback, rsp.getCode(), rsp.getMsg(), rsp.getData());
            }

            @Override
            public void onFailure(Throwable e) {
                // data is null on this path, so the caller has only the code and the message.
                RastarResult.onResult(callback, StatusCode.HTTP_CLIENT_ERROR, "Request token failed with exception: " + e.getMessage(), null);
            }
        });
    }
}
