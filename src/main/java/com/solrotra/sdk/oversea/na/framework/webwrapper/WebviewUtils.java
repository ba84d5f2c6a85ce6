/*
 * Stores a load start time and a load count for each URL in a private SharedPreferences file. Each
 * key is a prefix followed by the full URL. Writes use apply, which saves to disk in the
 * background, while reads see the new value at once.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录每个网址的加载开始时间和加载次数（用于超时重试）
 */
public class WebviewUtils {

    private static final String PREFS_NAME = "rs_sdk_webview_prefs";
    private static final String KEY_LOAD_TIME = "load_time_";
    private static final String KEY_LOAD_COUNT = "load_count_";

    private WebviewUtils() {
    }

    private static SharedPreferences getPrefs(Context context) {
        // The application context is used so the preferences never hold on to an Activity.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 记录网址开始加载的时间
     */
    public static void setUrlLoadTime(Context context, String url, long time) {
        getPrefs(context).edit().putLong(KEY_LOAD_TIME + url, time).apply();
    }

    /**
     * @return 从开始加载到现在是否未超过 timeout，即一次加载在超时前完成
     */
    public static boolean isLoadOneTime(Context context, String url, long timeout) {
        // A URL with no recorded time reads 0, so the elapsed time is the whole current epoch
        // time, and the check fails for any realistic timeout.
        long startTime = getPrefs(context).getLong(KEY_LOAD_TIME + url, 0L);
        // With a start of 1000, a current time of 4000 and a timeout of 5000, 3000 < 5000 gives
        // true.
        return System.currentTimeMillis() - startTime < timeout;
    }

    public static void setUrlLoadCount(Context context, String url, int count) {
        getPrefs(context).edit().putInt(KEY_LOAD_COUNT + url, count).apply();
    }

    /**
     * @return 网址已加载的次数，未记录时为0
     */
    public static int getUrlLoadCount(Context context, String url) {
        return getPrefs(context).getInt(KEY_LOAD_COUNT + url, 0);
    }

    /**
     * 清除所有记录
     */
    public static void clearWebviewPrefs(Context context) {
        // Removes the times and counts of all URLs together.
        getPrefs(context).edit().clear().apply();
    }
}
