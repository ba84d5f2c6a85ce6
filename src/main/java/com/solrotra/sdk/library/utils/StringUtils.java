/*
 * Tests whether text is null or has no characters; text made only of whitespace does not count as
 * empty.
 */
package com.solrotra.sdk.library.utils;

/**
 * 字符串相关工具类
 */
public final class StringUtils {

    private StringUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断字符串是否为 null 或长度为 0
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
