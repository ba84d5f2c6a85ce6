/*
 * Static helpers that prepare and observe HTTP requests. buildRequestParams merges the shared app
 * and device fields with caller values, trims them and hands the map to signParams, which adds an
 * MD5 sign entry; buildHeaders does similar merging for headers. The create*Callback methods adapt
 * the network library's result, upload and download listeners to the SDK's own callback types. The
 * API, translate and string variants log method, URL and body on the way. logRequest only writes a
 * debug dump.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.request;

import sdk.net.http.okhttp.client.core.callback.ResultCallback;
import sdk.net.http.okhttp.client.core.parser.StringParser;
import sdk.net.http.okhttp.client.core.progress.TransferProgress;
import sdk.net.http.okhttp.client.core.transfer.FileDownloadCallback;
import sdk.net.http.okhttp.client.core.transfer.UploadListener;

import android.text.TextUtils;

import com.solrotra.sdk.library.utils.EncryptUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DownloadCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.StringCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.UploadCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.Progress;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;

public class HttpRequestHelper {

  /**
   * 参数拼装过程：
   * 通用参数集 + 自定义参数集，值为 null 的记为 "null"，去除首尾空格后签名，并添加进总的请求参数
   */
  public static HashMap<String, String> buildRequestParams(String url, HashMap<String, String> params, boolean hasCommon) {

    // Common fields go in first, so a caller key with the same name, such as tm, overwrites the
    // common value.
    HashMap<String, String> reqParams = new HashMap<>();

    if (hasCommon) {
      addCommonParams(reqParams);
    }

    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        // A null value is stored as the text "null", so it is sent and, being non-empty, signed as
        // key=null.
        if (entry.getValue() == null) {
          reqParams.put(entry.getKey(), "null");
        } else {
          reqParams.put(entry.getKey(), entry.getValue());
        }
      }
    }

    // Trimming here keeps the sent values equal to the trimmed text signParams hashes; without it
    // " 5" would be sent with spaces but signed as 5.
    for (Map.Entry<String, String> entry : reqParams.entrySet()) {
      entry.setValue(entry.getValue().trim());
    }

    // Returns the same map, now holding the sign entry as well.
    return signParams(url, reqParams);
  }

  public static HashMap<String, String> buildHeaders(HashMap<String, String> headers) {
    HashMap<String, String> reqHeaders = new HashMap<>();
    // api_type is put first, so a caller header with that key replaces it.
    reqHeaders.put("api_type", "examplegame_na_android");
    if (headers != null) {
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        reqHeaders.put(entry.getKey(), entry.getValue());
      }
    }
    return reqHeaders;
  }

  /**
   * Shallow copy into a new map, so the caller can change entries without touching the source;
   * null gives an empty map.
   */
  public static HashMap<String, String> copyHeaders(HashMap<String, String> targetHeaders) {
    HashMap<String, String> newHeaders = new HashMap<>();
    if (targetHeaders != null) {
      for (Map.Entry<String, String> entry : targetHeaders.entrySet()) {
        newHeaders.put(entry.getKey(), entry.getValue());
      }
    }
    return newHeaders;
  }

  /**
   * Same as copyHeaders, for request parameters.
   */
  public static HashMap<String, String> copyParams(HashMap<String, String> targetParams) {
    HashMap<String, String> newParams = new HashMap<>();
    if (targetParams != null) {
      for (Map.Entry<String, String> entry : targetParams.entrySet()) {
        newParams.put(entry.getKey(), entry.getValue());
      }
    }
    return newParams;
  }

  /**
   * Writes the shared fields into the given map, replacing any entries with those keys; values are
   * read at call time, so tm is fresh on each call.
   */
  public static void addCommonParams(HashMap<String, String> reqParams) {
    reqParams.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
    reqParams.put("cch_id", RastarSdkCore.getInstance().getCCHID());
    reqParams.put("app_id", RastarSdkCore.getInstance().getAppID());
    reqParams.put("md_id", RastarSdkCore.getInstance().getMDID());
    reqParams.put("sys_language", SDKUtils.getLanguageCode());
    reqParams.put("time_zone", SDKUtils.getTimeZoneID());
    reqParams.put("device_id",
                  SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getAppContext()));
    reqParams.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
  }

  /**
   * 签名数据格式 ：
   * 按 key 排序后，将值非空的 key=value& 依次拼接，最后拼上 appKey，取 MD5 小写
   */
  public static HashMap<String, String> signParams(String url, HashMap<String, String> reqParams) {
    // A null map is returned as null, with no sign.
    if (reqParams != null) {
      String[] keys = new String[reqParams.keySet().size()];
      Iterator<String> mapIterator = reqParams.keySet().iterator();
      int arrayIndex = 0;
      while (mapIterator.hasNext()) {
        String tempKey = mapIterator.next();
        keys[arrayIndex] = tempKey;
        arrayIndex++;
      }
      // Sorting makes the signed text independent of HashMap iteration order.
      Arrays.sort(keys);

      StringBuilder beforeSign = new StringBuilder();

      for (int i = 0; i < reqParams.keySet().size(); ++i) {
        String key = keys[i];
        String value = reqParams.get(keys[i]);
        // Empty values are left out of the signed text but stay in the map and are still sent;
        // e.g. {b=2, a=1, c=} with app key K hashes the text a=1&b=2&K.
        if (!TextUtils.isEmpty(value)) {
          beforeSign.append(key + "=" + value.trim() + "&");
        }
      }
      beforeSign.append(RastarSdkCore.getInstance().getAppKey());

      String sign = EncryptUtils.encryptMD5ToString(beforeSign.toString()).toLowerCase();
      LogUtils.d(HttpApi.SIGN_LOG_PREFIX + "requestUrl ---> " + url + "\n" + "sign data --> " + sign);
      // The sign entry is added after hashing, so it is not part of its own signature; the input
      // map is changed in place.
      reqParams.put("sign", sign);
    }
    return reqParams;
  }

  /**
   * Logs the raw body, then lets ApiCallback.onSuccessFilter parse it into ResponseData; errors
   * are logged by their toString and passed to onFailureFilter.
   */
  public static ResultCallback createApiCallback(
      final String method, final String url, final ApiCallback callback) {

    return new ResultCallback<String>(new StringParser()) {
      @Override
      public void onResult(int requestId, String result) {
        LogUtils.d(String.format("%s[%s] > %s\nresponse->%s",
                                 HttpApi.RESPONSE_LOG_PREFIX, method, url, result));

        callback.onSuccessFilter(requestId, result);
      }

      @Override
      public void onError(Throwable e) {
        LogUtils.d(String.format("%s[%s] > %s\nresponse->%s",
                                 HttpApi.RESPONSE_LOG_PREFIX, method, url, e.toString()));

        callback.onFailureFilter(e);
      }
    };
  }

  /**
   * Same shape as createApiCallback, for translate responses.
   */
  public static ResultCallback createTranslateCallback(
      final String method, final String url, final TranslateResultCallback callback) {

    return new ResultCallback<String>(new StringParser()) {
      @Override
      public void onResult(int requestId, String result) {
        LogUtils.d(String.format("%s[%s] > %s\nresponse->%s",
                                 HttpApi.RESPONSE_LOG_PREFIX, method, url, result));

        callback.onSuccessFilter(requestId, result);
      }

      @Override
      public void onError(Throwable e) {
        LogUtils.d(String.format("%s[%s] > %s\nresponse->%s",
                                 HttpApi.RESPONSE_LOG_PREFIX, method, url, e.toString()));

        callback.onFailureFilter(e);
      }
    };
  }

  /**
   * Like createApiCallback but with no logging; the body goes straight to the callback's filter
   * methods.
   */
  public static ResultCallback createDetectCallback(final DetectCallback callback) {

    return new ResultCallback<String>(new StringParser()) {
      @Override
      public void onResult(int requestId, String result) {

        callback.onSuccessFilter(requestId, result);
      }

      @Override
      public void onError(Throwable e) {

        callback.onFailureFilter(e);
      }
    };
  }

  /**
   * Same as createDetectCallback, for language-list responses.
   */
  public static ResultCallback createSupportLanguageCallback(final SupportLanguageCallback callback) {

    return new ResultCallback<String>(new StringParser()) {
      @Override
      public void onResult(int requestId, String result) {

        callback.onSuccessFilter(requestId, result);
      }

      @Override
      public void onError(Throwable e) {

        callback.onFailureFilter(e);
      }
    };
  }

  /**
   * Unlike the other result adapters, this calls onSuccess and onFailure directly with the
   * unparsed body, skipping any filter step.
   */
  public static ResultCallback createStringCallback(
      final String method, final String url, final StringCallback callback) {

    return new ResultCallback<String>(new StringParser()) {
      @Override
      public void onResult(int requestId, String response) {
        LogUtils.d(String.format("%s[%s] > %s\nresponse->%s",
                                 HttpApi.RESPONSE_LOG_PREFIX, method, url, response));

        callback.onSuccess(requestId, response);
      }

      @Override
      public void onError(Throwable e) {
        LogUtils.d(String.format("%s[%s] > %s\nresponse->%s",
                                 HttpApi.RESPONSE_LOG_PREFIX, method, url, e.toString()));

        callback.onFailure(e);
      }
    };
  }

  /**
   * Progress from the library is copied into the SDK Progress entity field by field: current size,
   * total size and done flag.
   */
  public static UploadListener createUploadCallback(final UploadCallback callback) {
    return new UploadListener() {
      @Override
      public void onUploadComplete(final Response response) {
        callback.onSuccessFilter(response);
      }

      @Override
      public void onProgress(TransferProgress progress) {
        callback.onUIProgressFilter(
            new Progress(progress.getCurrentSize(), progress.getTotalSize(), progress.isDone()));
      }

      @Override
      public void onFailure(Exception e) {
        callback.onFailureFilter(e);
      }
    };
  }

  /**
   * dir and fileName are passed to FileDownloadCallback; the finished File is handed to
   * onSuccessFilter and progress is converted as in the upload adapter.
   */
  public static FileDownloadCallback createDownloadCallback(String dir, String fileName,
                                                            final DownloadCallback callback) {

    return new FileDownloadCallback(dir, fileName) {
      @Override
      public void onDownloadComplete(File file) {
        callback.onSuccessFilter(file);
      }

      @Override
      public void onProgress(TransferProgress progress) {
        callback.onUIProgressFilter(new Progress(progress.getCurrentSize(), progress.getTotalSize(), progress.isDone()));
      }

      @Override
      public void onFailure(Exception e) {
        callback.onFailureFilter(e);
      }
    };
  }

  /**
   * Builds two strings: a readable list of url, headers, params and extra lines, and a query-style
   * line. Values are not encoded and each param ends with "&", so url u with {a=1} logs
   * request_data->u?a=1&.
   */
  public static void logRequest(String url, HashMap<String, String> headers,
                                HashMap<String, String> params, String... extra) {

    StringBuilder webFormStr = new StringBuilder();
    StringBuilder stringBuilder = new StringBuilder();

    if (!TextUtils.isEmpty(url)) {
      webFormStr.append("url" + " -> " + url + "\n");
      // With an empty url the query line starts directly with the params.
      stringBuilder.append(url + "?");
    }

    if (headers != null && headers.size() > 0) {
      webFormStr.append("header" + " ==>> " + "\n");

      for (Map.Entry<String, String> entry : headers.entrySet()) {
        webFormStr.append(entry.getKey() + "=" + entry.getValue() + "\n");
      }
    }

    if (params != null && params.size() > 0) {
      webFormStr.append("param" + " ==>> " + "\n");

      for (Map.Entry<String, String> entry : params.entrySet()) {
        webFormStr.append(entry.getKey() + "=" + entry.getValue() + "\n");
        stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
      }
    }

    // Extra lines are joined by newlines, with none after the last one.
    if (extra != null && extra.length > 0) {
      for (int i = 0; i < extra.length - 1; i++) {
        webFormStr.append(extra[i] + "\n");
      }

      webFormStr.append(extra[extra.length - 1]);
    }

    LogUtils.d(HttpApi.REQUEST_LOG_PREFIX + "\n" + webFormStr.toString() + "\n"
                   + "request_data->"
                   + stringBuilder.toString());
  }
}
