/*
 * Talks to the captcha endpoints through InternalAPI: requesting a captcha token, loading the
 * slider captcha data, and verifying where the slider was dropped. getCaptchaToken is a two-step
 * chain: it first fetches a common token with InternalAPI.getToken, then posts it to the captcha
 * token endpoint, and the token and key it returns are what callers later pass into initCaptcha
 * and verifyCaptcha. Every request carries os, action, version and a nonce from
 * SDKUtils.getNonce(12). Every failure path (transport errors, bad response codes and parse
 * errors) is logged and reported to the SmsCodeCallback as StatusCode.HTTP_CLIENT_ERROR, with any
 * server code only inside the message text. verifyCaptcha sends the position as a payload that
 * encryptPosition encrypts and signParams signs with the app key.
 */
package com.solrotra.sdk.oversea.en.captcha.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.EncryptUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.captcha.CaptchaManager;
import com.solrotra.sdk.oversea.en.captcha.SmsCodeCallback;
import com.solrotra.sdk.oversea.en.module.captcha.entity.CaptchaTokenData;
import com.solrotra.sdk.oversea.en.module.captcha.entity.SliderCaptchaData;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CaptchaRepository {

    /**
     * Sent as "version" in every request and also inside the signed encrypted payload, so both
     * must change together.
     */
    private static final String API_VERSION = "1.0";

    /**
     * 加载验证码数据
     */
    public static void initCaptcha(final Context context, final String action, final String captchaToken, final SmsCodeCallback<SliderCaptchaData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("capt_token", captchaToken);
        params.put("action", action);
        // capt_type is fixed at TYPE_SLIDER here, while requestCaptchaToken takes it from the caller.
        params.put("capt_type", String.valueOf(CaptchaManager.TYPE_SLIDER));
        params.put("version", API_VERSION);
        params.put("nonce", SDKUtils.getNonce(12));

        // The reply comes back asynchronously through the ApiCallback; onStart is left empty, so
        // the caller gets no start notification.
        InternalAPI.postRequest(ApiUrl.API_CAPTCHA_INIT, params, new ApiCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ResponseData responseData) {

                // Success is decided by the code inside the response body, not by the code
                // argument of onSuccess.
                if (StatusCode.HTTP_SUCCESS == responseData.getCode()) {

                    try {
                        // Gson maps the response data onto SliderCaptchaData; any parse exception
                        // falls into the catch below instead of reaching the caller.
                        SliderCaptchaData data = new Gson().fromJson(responseData.getData(), SliderCaptchaData.class);

                        if (null != callback) {
                            callback.onSuccess(data);
                        }

                    } catch (Exception e) {

                        String msg = "Get captcha data failed, parse data with exception: " + e.getMessage();
                        LogUtils.e(msg);

                        // A parse failure is reported with HTTP_CLIENT_ERROR, the same code used
                        // for server and network failures, so only the message tells them apart.
                        if (null != callback)
                            callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
                    }

                } else {

                    String msg = String.format("Get captcha data failed: [%d] - %s", responseData.getCode(), responseData.getMsg());
                    LogUtils.e(msg);

                    if (null != callback) {
                        callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
                    }

                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Transport-level failure, where no response body exists.
                String msg = "Get captcha data failed: " + error.getMessage();
                LogUtils.e(msg);

                if (null != callback) {
                    callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
                }
            }

        });

    }

    /**
     * 获取验证码token
     */
    public static void getCaptchaToken(final Context context, final String action, final String captchaType, final SmsCodeCallback<CaptchaTokenData> callback) {

        // Step one of the chain; the callback is reached only from requestCaptchaToken or from the
        // error branches here.
        InternalAPI.getToken(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ResponseData responseData) {

                if (StatusCode.HTTP_SUCCESS == responseData.getCode()) {

                    // The common token returned in the data field becomes the "token" parameter of
                    // the second request.
                    requestCaptchaToken(responseData.getData(), action, captchaType, callback);

                } else {
                    // This message uses the code argument of onSuccess, while initCaptcha and
                    // verifyCaptcha put responseData.getCode() in theirs.
                    String msg = String.format("Get captcha token -- get common token failed: [%d]-%s", code, responseData.getMsg());
                    LogUtils.e(msg);

                    // The callback is not null-checked on this path, so getCaptchaToken needs a
                    // non-null callback.
                    callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                String msg = "Get captcha token -- get common token failed: " + error.getMessage();
                LogUtils.e(msg);

                callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
            }

        });

    }

    /**
     * 验证滑动验证码
     */
    public static void verifyCaptcha(Context context, final String action, final String captchaToken, final String enKey, float currentPosition, float bgWidth, final SmsCodeCallback<String> callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("capt_type", String.valueOf(CaptchaManager.TYPE_SLIDER));
        params.put("version", API_VERSION);
        params.put("capt_token", captchaToken);
        params.put("nonce", SDKUtils.getNonce(12));
        // The position is encrypted synchronously before the request is posted.
        params.put("encrypted_data", encryptPosition(enKey, currentPosition, bgWidth));
        params.put("action", action);
        params.put("os", "android");

        InternalAPI.postRequest(ApiUrl.API_CAPTCHA_VERIFY, params, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ResponseData responseData) {

                if (StatusCode.HTTP_SUCCESS == responseData.getCode()) {

                    if (null != callback) {
                        // Success returns the captchaToken the caller passed in; nothing is read
                        // from the response data.
                        callback.onSuccess(captchaToken);
                    }

                } else {

                    String msg = String.format("Captcha verify failed: [%d] - %s", responseData.getCode(), responseData.getMsg());
                    LogUtils.e(msg);

                    if (null != callback) {
                        callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
                String msg = "Captcha verify failed: " + error.getMessage();
                LogUtils.e(msg);

                if (null != callback) {
                    callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
                }
            }

        });

    }

    /**
     * 获取验证码token
     */
    private static void requestCaptchaToken(String token, final String action, final String captchaType, final SmsCodeCallback<CaptchaTokenData> callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("action", action);
        params.put("version", API_VERSION);
        params.put("nonce", SDKUtils.getNonce(12));
        params.put("os", "android");
        params.put("capt_type", captchaType);

        // uinfo is sent only when account info exists and the user is logged in; otherwise an
        // empty string keeps the key present in the request.
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (null != accountInfo && RastarSdkUser.getInstance().hadLogin()) {
            params.put("uinfo", accountInfo.getUinfo());
        } else {
            params.put("uinfo", "");
        }

        InternalAPI.postRequest(ApiUrl.API_CAPTCHA_TOKEN, params, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ResponseData responseData) {

                if (StatusCode.HTTP_SUCCESS == responseData.getCode()) {

                    try {

                        // The parsed CaptchaTokenData carries the captcha token and encryption key
                        // that the presenter stores for the later load and verify calls.
                        CaptchaTokenData data = new Gson().fromJson(responseData.getData(), CaptchaTokenData.class);

                        if (null != callback) {
                            callback.onSuccess(data);
                        }

                    } catch (Exception e) {

                        // Unlike initCaptcha, this message leaves out the exception text.
                        LogUtils.e("Get common token failed, parse data with exception: ");

                        callback.onError(StatusCode.HTTP_CLIENT_ERROR, "Get common token failed, parse data with exception: ");
                    }

                } else {

                    String msg = String.format("Get captcha token failed: [%d]-%s", code, responseData.getMsg());
                    LogUtils.e(msg);

                    callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                String msg = "Get captcha token failed: " + error.getMessage();
                LogUtils.e(msg);

                callback.onError(StatusCode.HTTP_CLIENT_ERROR, msg);
            }

        });
    }

    // Trims values, joins non-empty params sorted by key and adds their MD5 sign
    private static HashMap<String, String> signParams(HashMap<String, String> param, String signKey) {
        // A null map returns null without being signed.
        if (param == null) {
            return null;
        }
        // Values are trimmed in place, so the caller's map is changed; null or empty values are
        // left as they are.
        Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (!TextUtils.isEmpty(entry.getValue())) {
                entry.setValue(entry.getValue().trim());
            }
        }
        // Keys are copied into an array and sorted in natural String order, which fixes the field
        // order of the signed string.
        Set<String> keySet = param.keySet();
        String[] keyArray = new String[keySet.size()];
        int index = 0;
        for (String k : keySet) {
            keyArray[index] = k;
            index++;
        }
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        // Empty values are skipped in the signed string but stay in the map. For example,
        // {version=1.0, nonce=n1, associated_data=, ciphertext=C} gives
        // "ciphertext=C&nonce=n1&version=1.0&" followed by the key.
        for (String k : keyArray) {
            String str = param.get(k);
            if (!TextUtils.isEmpty(str)) {
                sb.append(k).append("=").append(str).append("&");
            }
        }
        sb.append(signKey);
        // The sign is the lowercase hex MD5 of that string; the sign key itself is never added to
        // the map.
        String sign = EncryptUtils.encryptMD5ToString(sb.toString()).toLowerCase();
        param.put("sign", sign);
        return param;
    }

    // AES-encrypts the slider position with the MD5 of the key, then wraps it in a signed, Base64 encoded JSON
    private static String encryptPosition(String enKey, float currentPosition, float bgWidth) {
        // Produces JSON such as {"run_env":120.0,"bg_width":300.0}; Gson writes these Float values
        // with a decimal point.
        HashMap<String, Float> runEnv = new HashMap<>();
        runEnv.put("run_env", currentPosition);
        runEnv.put("bg_width", bgWidth);
        String dataContent = new Gson().toJson(runEnv);
        // This 16-character nonce is passed as the third argument of encryptAES and is also put in
        // front of the output so it travels with the ciphertext.
        String nonceRand = SDKUtils.getNonce(16);
        // The AES key bytes are the 32-character lowercase hex MD5 of enKey, not enKey itself.
        String aesKey = EncryptUtils.encryptMD5ToString(enKey).toLowerCase();
        // The JSON is Base64-encoded before encryption, and NO_WRAP keeps every Base64 layer free
        // of line breaks.
        String encodeContent = Base64.encodeToString(dataContent.getBytes(), Base64.NO_WRAP);
        byte[] encryptData = EncryptUtils.encryptAES(encodeContent.getBytes(), aesKey.getBytes(), nonceRand.getBytes());
        String encodeEncrypt = Base64.encodeToString(encryptData, Base64.NO_WRAP);
        // The layout is the 16-character nonce followed by the Base64 ciphertext, and the whole
        // string is Base64-encoded again.
        String content = nonceRand + encodeEncrypt;
        String cipherText = Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);

        HashMap<String, String> params = new HashMap<>();
        params.put("ciphertext", cipherText);
        params.put("version", API_VERSION);
        params.put("nonce", SDKUtils.getNonce(12));
        // associated_data is empty, so it is left out of the sign but still appears in the JSON.
        params.put("associated_data", "");
        params = signParams(params, RastarSDKProxy.getInstance().getAppKey());

        String dataJson = new Gson().toJson(params);
        // The signed map, including "sign", is serialized and Base64-encoded; this string becomes
        // the encrypted_data request parameter.
        return Base64.encodeToString(dataJson.getBytes(), Base64.NO_WRAP);
    }

}
