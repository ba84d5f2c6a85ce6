/*
 * Reports the screen size in pixels and whether the current configuration is landscape. The width
 * and height methods read the display's real size through the WindowManager. They use the
 * resources' display metrics instead only when that service is missing.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 屏幕相关工具类
 */
public final class ScreenUtils {

    private ScreenUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取屏幕的宽度（单位：px）
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // The fallback comes from the resources' display metrics, which can differ from the
            // real display size read below.
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        Point point = new Point();
        // getRealSize fills the point with the full display size, including the areas taken by
        // system bars.
        wm.getDefaultDisplay().getRealSize(point);
        // The size follows the current rotation, so in landscape this is the longer side.
        return point.x;
    }

    /**
     * 获取屏幕的高度（单位：px）
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        // Like the width, this follows the current rotation, so the two values swap when the
        // device turns.
        return point.y;
    }

    /**
     * 判断是否横屏
     */
    public static boolean isLandscape(Context context) {
        // Only ORIENTATION_LANDSCAPE gives true; portrait and undefined orientations both give
        // false.
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
