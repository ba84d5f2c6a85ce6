/*
 * Looks up an app string resource by its name at run time instead of by its compiled id.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;

/**
 * 资源相关工具类
 */
public final class ResourceUtils {

    private ResourceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 根据资源名获取应用包内的字符串，找不到时返回 ""
     */
    public static String getStringByName(String name, Context context) {
        // getIdentifier searches only this app's package and returns 0 when there is no string
        // resource with that name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // A zero id gives "" instead of letting getString throw Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }
}
