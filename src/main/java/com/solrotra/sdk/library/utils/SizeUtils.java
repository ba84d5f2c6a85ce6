/*
 * Converts density-independent pixels to pixels using the screen density of the given context.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;

/**
 * 尺寸相关工具类
 */
public final class SizeUtils {

    private SizeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3dp at density
        // 1.5 is 4.5, plus 0.5 is 5.0, which gives 5. The cast truncates toward zero, so -3dp
        // gives -4.
        return (int) (dpValue * scale + 0.5f);
    }
}
