/*
 * Builds directory paths on the primary external storage and reports whether that storage is
 * mounted. Every path ends in a separator, so a file name can be appended directly.
 */
package com.solrotra.sdk.library.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD 卡相关工具类
 */
public final class SDCardUtils {

    /**
     * SD 卡上各应用共享的数据目录名
     */
    private static final String SHARE_DATA_DIR = "rs_sdk";

    private SDCardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断 SD 卡是否可用（已挂载）
     */
    public static boolean isSDCardEnable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取 SD 卡根目录路径，以 "/" 结尾
     */
    public static String getDataPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /**
     * 获取 SD 卡上的共享数据目录路径，以 "/" 结尾
     */
    public static String getShareDataPath() {
        // If the root is "/sdcard", this gives "/sdcard/rs_sdk/". Neither method checks
        // isSDCardEnable or creates the directory.
        return getDataPath() + SHARE_DATA_DIR + File.separator;
    }
}
