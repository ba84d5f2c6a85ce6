/*
 * Looks up a string resource by its name at runtime instead of by a generated id.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;

/**
 * 按资源名称读取资源
 */
public class ResourcesUtils {

    /**
     * 按名称读取字符串资源
     *
     * @param name    字符串资源名称，如 rastar_sdk_user_canceled
     * @param context 上下文
     * @return 资源内容；资源不存在时返回空字符串
     */
    public static String getString(String name, Context context) {
        if (context == null || name == null) {
            return "";
        }
        // getIdentifier returns 0 for an unknown name, and that is mapped to an empty string
        // instead of an exception.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }
}
