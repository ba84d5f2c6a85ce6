/*
 * Static helpers that read the manufacturer and model from Build and the Android ID from secure
 * settings. The model and the Android ID turn null into an empty string; the manufacturer is
 * returned as is.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息相关工具类
 */
public final class DeviceUtils {

    private DeviceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取设备厂商，如 Xiaomi
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备型号，如 MI2SC（去掉空白字符）
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // Removes every whitespace character, so "MI 2S C" becomes "MI2SC".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    /**
     * 获取 Android ID，取不到时返回 ""
     */
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null setting becomes "", so callers never receive null.
        return id == null ? "" : id;
    }
}
