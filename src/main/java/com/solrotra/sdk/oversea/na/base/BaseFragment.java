package com.solrotra.sdk.oversea.na.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;

/**
 * SDK界面Fragment的基类，页面由 {@link BaseActivity} 承载。
 * <p>
 * mBackLevel (argument "param_back_level", default 1) is how many pages {@link #back()} leaves:
 * a page opened deeper in a flow goes back past the pages that led to it.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public static final String PARAM_BACK_LEVEL = "param_back_level";

    /**
     * How long a snackbar tip stays on screen.
     */
    private static final long SNACKBAR_DURATION = 2000L;

    protected int mBackLevel = 1;

    private PopupWindow mSnackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mBackLevel = args.getInt(PARAM_BACK_LEVEL, 1);
        }
    }

    /**
     * Title bars in the page report their back and close clicks to {@link #onClick(View)}.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTitleBars(view);
    }

    private void bindTitleBars(View view) {
        if (view instanceof RSTitleBar) {
            ((RSTitleBar) view).setTitleBarClickListener(this);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindTitleBars(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mSnackbar != null && mSnackbar.isShowing()) {
            mSnackbar.dismiss();
        }
        mSnackbar = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 返回键处理
     *
     * @return true when the key was handled. The default goes back like the title bar's back.
     */
    public boolean onBackPressed() {
        back();
        return true;
    }

    /**
     * 返回 mBackLevel 级
     */
    public void back() {
        back(mBackLevel);
    }

    /**
     * 返回 level 级；回退栈不够深时退出界面
     */
    public void back(int level) {
        FragmentManager fm = getFragmentManager();
        // After onSaveInstanceState the back stack can no longer change.
        if (fm == null || fm.isStateSaved()) {
            return;
        }
        int count = fm.getBackStackEntryCount();
        if (count > level) {
            fm.popBackStack(fm.getBackStackEntryAt(count - level).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            exit();
        }
    }

    /**
     * @return true when there is a page below this one
     */
    public boolean canGoBack() {
        FragmentManager fm = getFragmentManager();
        return fm != null && fm.getBackStackEntryCount() > 1;
    }

    /**
     * 退出整个界面
     */
    public void exit() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 打开新页面，加入回退栈，无切换动画
     */
    public void openNewFragmentWithoutAnimation(Fragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addFragmentToStackWithoutAnimation(fragment);
        }
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    public void showSnackbarTips(View anchor, int resId) {
        showSnackbarTips(anchor, getString(resId));
    }

    /**
     * Shows the tip just below the anchor for two seconds; a new tip replaces the one showing.
     */
    public void showSnackbarTips(View anchor, String tips) {
        if (anchor == null || getActivity() == null) {
            return;
        }
        if (mSnackbar != null && mSnackbar.isShowing()) {
            mSnackbar.dismiss();
        }
        TextView tipsView = new TextView(getActivity());
        tipsView.setText(tips);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipsView.setGravity(Gravity.CENTER);
        int padding = dp(12);
        tipsView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC333333"));
        background.setCornerRadius(dp(4));
        tipsView.setBackground(background);

        final PopupWindow snackbar = new PopupWindow(tipsView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Centred horizontally on the anchor.
        int xOffset = (anchor.getWidth() - tipsView.getMeasuredWidth()) / 2;
        snackbar.showAsDropDown(anchor, xOffset, 0);
        mSnackbar = snackbar;
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (snackbar.isShowing()) {
                    snackbar.dismiss();
                }
            }
        }, SNACKBAR_DURATION);
    }

    /**
     * 禁止输入中文（汉字及中文标点）
     */
    public void forbidCNInput(EditText editText) {
        InputFilter cnFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isChinese(c)) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the input unchanged
                return kept;
            }
        };
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = cnFilter;
        editText.setFilters(newFilters);
    }

    private static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public int getResourceColor(int colorId) {
        return ContextCompat.getColor(requireContext(), colorId);
    }

    /**
     * 设置协议文案，部分文字可点击。
     * <p>
     * The text is split at '#' into segments, e.g. "I have read and agree to the #User Agreement#
     * and #Privacy Policy#" gives 0 "I have read and agree to the ", 1 "User Agreement", 2 " and ",
     * 3 "Privacy Policy". The segment at clickIndexes[i] gets listeners[i] and the link colour;
     * the rest of the text uses the normal colour.
     *
     * @param label         显示协议的控件
     * @param text          以'#'分隔的文案
     * @param clickIndexes  可点击片段的序号
     * @param listeners     与序号一一对应的点击监听
     * @param normalColor   普通文字颜色
     * @param clickableColor 可点击文字颜色
     */
    public void setAgreementsLabelWithClickableSpan(TextView label, String text, int[] clickIndexes,
                                                    View.OnClickListener[] listeners, int normalColor,
                                                    final int clickableColor) {
        String[] segments = text.split("#", -1);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < segments.length; i++) {
            int start = builder.length();
            builder.append(segments[i]);
            int end = builder.length();
            View.OnClickListener listener = null;
            for (int j = 0; j < clickIndexes.length && j < listeners.length; j++) {
                if (clickIndexes[j] == i) {
                    listener = listeners[j];
                }
            }
            if (listener != null && end > start) {
                final View.OnClickListener spanListener = listener;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        spanListener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(clickableColor);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (end > start) {
                builder.setSpan(new ForegroundColorSpan(normalColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        label.setTextColor(normalColor);
        label.setHighlightColor(Color.TRANSPARENT);
        label.setMovementMethod(LinkMovementMethod.getInstance());
        label.setText(builder);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
