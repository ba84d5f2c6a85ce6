/*
 * Builds query-string URLs for SDK web pages and opens links in the system browser.
 * buildWebUrlWithParams puts the account's access_token into a map and hands it to
 * HttpRequestHelper.buildRequestParams, whose returned map is used from then on. It then
 * URL-encodes each value as UTF-8 and passes the map to buildRequestUrlWithParams, which appends
 * the pairs as they are. openUrlByBrowser stands on its own and uses neither builder.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.request.HttpRequestHelper;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网页地址相关工具
 */
public class SDKWebUtils {

    /**
     * 为SDK网页（客服、礼包、更多等）拼接公共参数、账号 access_token 与签名
     *
     * @return 带参数的地址；url 为空时返回空字符串
     */
    public static String buildWebUrlWithParams(Context context, String url, AccountInfo accountInfo) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        HashMap<String, String> params = new HashMap<>();
        // A missing account or a null token still sends the key, with an empty value.
        params.put("access_token", accountInfo == null || accountInfo.getAccess_token() == null
                ? "" : accountInfo.getAccess_token());
        // The map returned here replaces the local one. Every entry in it, not only access_token,
        // is encoded and appended below.
        params = HttpRequestHelper.buildRequestParams(url, params, true);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                // Encoding turns "a b&c" into "a+b%26c". A null value makes encode throw; the
                // catch keeps the value as it was.
                entry.setValue(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (Exception e) {
                // 保留原值
            }
        }
        return buildRequestUrlWithParams(url, params);
    }

    /**
     * 将参数以 key=value 拼接到地址后（值不再编码，需要时由调用方先编码）
     */
    public static String buildRequestUrlWithParams(String url, Map<String, String> params) {
        // With no pairs to add, the URL comes back unchanged, with no trailing "?".
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?");
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append("&");
            }
            first = false;
            // A null value becomes an empty one, as in "k=".
            builder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    /**
     * 用系统浏览器打开地址
     */
    public static void openUrlByBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity, such as the application context, needs NEW_TASK to
        // start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("Open url by browser failed: " + e.getMessage());
        }
    }
}
