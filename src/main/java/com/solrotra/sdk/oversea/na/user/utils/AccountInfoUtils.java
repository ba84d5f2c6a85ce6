/*
 * Converts between the server's account JSON and what the SDK passes around. parseAccountInfo
 * turns login or bind data into an AccountInfo, refusing anything without an access token.
 * toResultData reduces an AccountInfo to the token plus its bind flags for the game.
 */
package com.solrotra.sdk.oversea.na.user.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.Map;

/**
 * 账号信息的解析与转换
 */
public class AccountInfoUtils {

    /**
     * 解析登录/绑定接口返回的 data
     *
     * @return 账号信息; data 为空、格式错误或没有 access_token 时返回 null
     */
    public static AccountInfo parseAccountInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // Valid JSON lacking access_token, or with it empty, is treated like malformed data
            // and gives null.
            AccountInfo info = new Gson().fromJson(data, AccountInfo.class);
            if (info == null || TextUtils.isEmpty(info.getAccess_token())) {
                LogUtils.e("Parse account info failed: no access token");
                return null;
            }
            return info;
        } catch (JsonSyntaxException e) {
            LogUtils.e("Parse account info failed with exception --> " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 返回给游戏的登录/绑定结果:
     * {"accessToken": "...", "bindInfo": {"mobile": true, ...}}
     * bindInfo 总是存在, 没有绑定信息时为空对象
     */
    public static String toResultData(AccountInfo info) {
        JsonObject result = new JsonObject();
        JsonObject bindInfo = new JsonObject();
        // With a null info the result is just {"bindInfo":{}}.
        if (info != null) {
            result.addProperty("accessToken", info.getAccess_token());
            UserDetail userDetail = info.getUserDetail();
            if (userDetail != null && userDetail.getBind_info() != null) {
                for (Map.Entry<String, Boolean> entry : userDetail.getBind_info().entrySet()) {
                    // Each bind_info entry is copied under its own key, e.g. mobile=true becomes
                    // "mobile":true.
                    bindInfo.addProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        // Added outside the null check so the key is present even for a null info or missing
        // bind_info.
        result.add("bindInfo", bindInfo);
        return result.toString();
    }
}
