/*
 * Two small helpers: one hides the soft keyboard for a view's window, the other checks an
 * advertising id held as a string.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 隐藏软键盘
     *
     * @param context 上下文
     * @param view    持有焦点（或所在窗口）的控件
     */
    public static void hideSoftKeyboard(Context context, View view) {
        // A null context or view makes this a no-op.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 广告id是否有效：非空，且不是限制广告跟踪时返回的全0 id（00000000-0000-0000-0000-000000000000）
     */
    public static boolean isValidAdId(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        // Returns true at the first character that is neither '0' nor '-', so only strings made
        // entirely of zeros and dashes fail.
        for (int i = 0; i < adId.length(); i++) {
            char c = adId.charAt(i);
            if (c != '0' && c != '-') {
                return true;
            }
        }
        return false;
    }
}
