package com.solrotra.sdk.oversea.en.module.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回按钮、居中标题、右侧关闭按钮，子控件全部在代码中创建。
 * <p>
 * The back and close children carry the fixed ids {@link #ID_BACK} and {@link #ID_CLOSE}, so a
 * click listener tells them apart with {@code v.getId() == RSTitleBar.ID_BACK}. A title given in
 * XML with {@code android:text} is shown until a setter replaces it.
 */
public class RSTitleBar extends RelativeLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * 返回按钮的id。Outside the app (0x7f), framework (0x01) and generateViewId ranges.
     */
    public static final int ID_BACK = 0x0E0F0001;
    /**
     * Other names callers use for the back button id; all equal to ID_BACK.
     */
    public static final int KEY_BACK = ID_BACK;
    public static final int BACK_BUTTON_ID = ID_BACK;
    public static final int LEFT_BUTTON_ID = ID_BACK;

    /**
     * 关闭按钮的id
     */
    public static final int ID_CLOSE = 0x0E0F0002;

    private TextView mBackView;
    private TextView mTitleView;
    private TextView mCloseView;

    public RSTitleBar(Context context) {
        this(context, null);
    }

    public RSTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RSTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        if (attrs != null) {
            // android:text as a string resource or a literal
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                setTitle(textRes);
            } else {
                String text = attrs.getAttributeValue(ANDROID_NS, "text");
                if (!TextUtils.isEmpty(text)) {
                    setTitle(text);
                }
            }
        }
    }

    private void initViews(Context context) {
        int buttonSize = dp(44);
        setMinimumHeight(buttonSize);

        mBackView = createButton(context, "\u2039", 30);
        mBackView.setId(ID_BACK);
        LayoutParams backParams = new LayoutParams(buttonSize, buttonSize);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mBackView, backParams);

        mCloseView = createButton(context, "\u2715", 18);
        mCloseView.setId(ID_CLOSE);
        LayoutParams closeParams = new LayoutParams(buttonSize, buttonSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mCloseView, closeParams);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // Equal margins on both sides keep the title centred between the two buttons.
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.leftMargin = buttonSize;
        titleParams.rightMargin = buttonSize;
        addView(mTitleView, titleParams);
    }

    private TextView createButton(Context context, String text, int textSizeSp) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.parseColor("#666666"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * Same as {@link #setTitle(int)}.
     */
    public void setTitleText(int resId) {
        setTitle(resId);
    }

    /**
     * The listener receives clicks on both the back and the close button; the view id tells them
     * apart.
     */
    public void setTitleBarClickListener(View.OnClickListener listener) {
        mBackView.setOnClickListener(listener);
        mCloseView.setOnClickListener(listener);
    }

    /**
     * Same as {@link #setTitleBarClickListener(View.OnClickListener)}.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        setTitleBarClickListener(listener);
    }
}
