package com.solrotra.sdk.oversea.na.module.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;

/**
 * 字体工具：从 assets 加载字体并设置到 TextView 上
 */
public class TypefaceHelper {

    /**
     * null when the asset could not be loaded; setTypeface then leaves the view as it is.
     */
    private final Typeface typeface;

    private TypefaceHelper(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * A null view, or a helper without a typeface, changes nothing.
     */
    public void setTypeface(TextView textView) {
        if (null != textView && null != typeface) {
            textView.setTypeface(typeface);
        }
    }

    public static class Builder {
        private Typeface typeface;

        /**
         * @param context  上下文
         * @param fontPath assets 下的字体文件路径，如 "Roboto-Medium.ttf"
         */
        public Builder loadTypefaceFromAssets(Context context, String fontPath) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Exception e) {
                LogUtils.e("Load typeface from assets failed: " + fontPath + ", " + e.getMessage());
            }
            return this;
        }

        public TypefaceHelper build() {
            return new TypefaceHelper(typeface);
        }
    }
}
