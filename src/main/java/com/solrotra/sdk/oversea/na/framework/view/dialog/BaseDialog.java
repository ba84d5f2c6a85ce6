package com.solrotra.sdk.oversea.na.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;

/**
 * SDK对话框基类。
 * <p>
 * Subclasses build their content in {@link #onCreateView()} (once, on the first show) and fill it
 * in {@link #setUiBeforeShow()} (on every show). The content is centred in a transparent
 * full-window layer, and its height never exceeds mMaxHeight: by default the display height less
 * the status bar, changed by overriding {@link #setMaxHeight()}. A tap on the layer outside the
 * content cancels the dialog when it is cancelable and cancels on outside touches.
 * <p>
 * In popup style the window only wraps the content and nothing behind it is dimmed.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    protected DisplayMetrics mDisplayMetrics;
    protected int mMaxHeight;

    private boolean mIsPopupStyle = false;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public BaseDialog(Context context, boolean isPopupStyle) {
        this(context);
        mIsPopupStyle = isPopupStyle;
        Window window = getWindow();
        if (isPopupStyle && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * @return 对话框内容
     */
    public abstract View onCreateView();

    /**
     * 每次显示前刷新界面
     */
    public abstract void setUiBeforeShow();

    /**
     * 设置内容的最大高度 mMaxHeight；mDisplayMetrics is ready when this is called.
     */
    public void setMaxHeight() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxHeight = mDisplayMetrics.heightPixels - SDKScreenUtils.getStatusBarHeight(mContext);
        setMaxHeight();

        View content = onCreateView();
        // Taps on the content must not reach the outer layer.
        content.setClickable(true);
        MaxHeightLayout contentLayout = new MaxHeightLayout(mContext);
        // addView keeps layout params the content already has (e.g. a fixed width).
        contentLayout.addView(content);

        if (mIsPopupStyle) {
            setContentView(contentLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }

        FrameLayout topLayout = new FrameLayout(mContext);
        topLayout.addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelable && mCanceledOnTouchOutside) {
                    cancel();
                }
            }
        });
        setContentView(topLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforeShow();
    }

    @Override
    public void setCancelable(boolean flag) {
        mCancelable = flag;
        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Dialog makes itself cancelable when outside touches cancel it.
        if (cancel) {
            mCancelable = true;
        }
        mCanceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Holds the content and limits its height to mMaxHeight.
     */
    private class MaxHeightLayout extends FrameLayout {

        MaxHeightLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mMaxHeight > 0) {
                int mode = MeasureSpec.getMode(heightMeasureSpec);
                int size = MeasureSpec.getSize(heightMeasureSpec);
                if (mode == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
