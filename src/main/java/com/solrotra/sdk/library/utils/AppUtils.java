/*
 * Static helpers that read the app's label, package name, version name and version code for the
 * running package from PackageManager. Lookup failures are printed and turned into "" or -1 rather
 * than thrown.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息相关工具类
 */
public final class AppUtils {

    /**
     * Throwing here stops even reflective instantiation of this holder of static methods.
     */
    private AppUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取应用名称（应用在系统中显示的名称）
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return String.valueOf(pm.getApplicationLabel(ai));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取应用包名
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取应用版本名，取不到时返回 ""
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        // Both a failed lookup and a manifest without a version name give "".
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    /**
     * 获取应用版本号，取不到时返回 -1
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        // -1 marks a failed lookup.
        return pi == null ? -1 : pi.versionCode;
    }

    /**
     * Shared by both version getters; looks up this package with no extra flags and returns null
     * when it is not found.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
