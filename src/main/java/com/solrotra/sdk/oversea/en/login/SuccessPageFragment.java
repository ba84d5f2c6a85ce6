/*
 * Shows a success screen for one of six operations, picked by an int argument, and leaves it after
 * a three-second countdown or a tap on the back button. onCreate reads the type and builds the
 * timer, and onCreateView binds the views and sets the title and message for that type.
 * onViewCreated then starts the timer, so the countdown text exists before the first tick. Timer
 * callbacks post their work to a main-thread Handler. onFinish and the back button both call
 * navigateBack, which picks how far to go back from the type, and onDestroy cancels the timer.
 */
package com.solrotra.sdk.oversea.en.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;

import java.util.Locale;

/**
 * SuccessPage 类，成功提示界面，支持绑定邮箱、绑定谷歌账号、绑定Facebook账号、改密、更改绑定邮箱、设置用户名
 */
public class SuccessPageFragment extends BaseFragment {

    /**
     * 操作类型 - 绑定邮箱
     */
    public static final int TYPE_BIND_EMAIL = 1;

    /**
     * 操作类型 - 绑定谷歌
     */
    public static final int TYPE_BIND_GOOGLE = 2;

    /**
     * 操作类型 - 绑定 Facebook
     */
    public static final int TYPE_BIND_FACEBOOK = 3;

    /**
     * 操作类型 - 改密
     */
    public static final int TYPE_CHANGE_PWD = 4;

    /**
     * 操作类型 - 更改绑定邮箱
     */
    public static final int TYPE_CHANGE_BOUND_EMAIL = 5;

    /**
     * 操作类型 - 设置用户名
     */
    public static final int TYPE_SET_UNAME = 6;

    /**
     * 父页面传递的参数，操作类型参数
     */
    public static final String PARAM_SUCCESS_VIEW_TYPE = "param_success_view_type";

    /**
     * Falls back to the change-password type when no arguments or no type entry are given.
     */
    private int viewType = TYPE_CHANGE_PWD;

    /**
     * 倒计时 TextView
     */
    private TextView countdownText;

    /**
     * 跳转倒计时
     */
    private CountDownTimer countDownTimer;
    /**
     * Tied to the main looper so the timer's text updates and navigation run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * onCreate: 读取操作类型并创建跳转倒计时
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // newInstance may leave the arguments unset, so the null check keeps the default type.
            viewType = bundle.getInt(PARAM_SUCCESS_VIEW_TYPE, TYPE_CHANGE_PWD);
        }

        // The format is the localized label plus " %ds", filled with whole seconds in onTick.
        final String countdownFormat = getString(R.string.rastar_sdk_exit_in) + " %ds";
        // Runs 3000 ms in total with a tick every 1000 ms. A tick with 2987 ms left shows 2s,
        // since the division below truncates.
        countDownTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onFinish() {
                // Navigation after the countdown is posted to the handler rather than run directly
                // in onFinish.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        navigateBack();
                    }
                });
            }

            @Override
            public void onTick(final long millisUntilFinished) {
                // Skips the tick when no countdown view has been bound.
                if (countdownText != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText(String.format(Locale.getDefault(), countdownFormat, millisUntilFinished / 1000));
                        }
                    });
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rastar_sdk_fragment_success_page, container, false);

        initViews(contentView);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here stops a pending onFinish from navigating after the fragment is
        // destroyed; the field is then cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts only after onCreateView has bound countdownText, and relies on onCreate having
        // created the timer.
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The back button navigates at once, using the same type rule as the countdown.
        if (v.getId() == R.id.rs_btn_success_page_back) {
            navigateBack();
        }
    }

    /**
     * 创建一个成功页面的实例
     *
     * @param bundle 父页面传递的参数，成功类型：viewType 必需参数
     * @return SuccessPageFragment 实例
     */
    public static SuccessPageFragment newInstance(Bundle bundle) {
        SuccessPageFragment fragment = new SuccessPageFragment();
        // A null bundle leaves the fragment without arguments, so it shows the change-password
        // text.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * 初始化
     */
    private void initViews(View contentView) {
        RSTitleBar titleBar = contentView.findViewById(R.id.rs_tb_success_page);
        TextView operationTxt = contentView.findViewById(R.id.rs_tv_success_page_operation);
        countdownText = contentView.findViewById(R.id.rs_tv_success_page_goto_countdown);
        contentView.findViewById(R.id.rs_btn_success_page_back).setOnClickListener(this);
        // Each known type uses one string as the title and as the start of the message, followed
        // by the success text. An unknown type leaves both as the layout set them.
        switch (viewType) {
            case TYPE_BIND_EMAIL:
                titleBar.setTitle(R.string.rastar_sdk_bind_email);
                operationTxt.setText(String.format("%s %s", getString(R.string.rastar_sdk_bind_email), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_BIND_GOOGLE:
                titleBar.setTitle(R.string.rastar_sdk_bind_google);
                operationTxt.setText(String.format("%s %s", getString(R.string.rastar_sdk_bind_google), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_BIND_FACEBOOK:
                titleBar.setTitle(R.string.rastar_sdk_bind_facebook);
                operationTxt.setText(String.format("%s %s", getString(R.string.rastar_sdk_bind_facebook), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_CHANGE_PWD:
                titleBar.setTitle(R.string.rastar_sdk_change_pwd);
                operationTxt.setText(String.format("%s %s", getString(R.string.rastar_sdk_change_pwd), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_CHANGE_BOUND_EMAIL:
                titleBar.setTitle(R.string.rastar_sdk_change_bound_email);
                operationTxt.setText(String.format("%s %s", getString(R.string.rastar_sdk_change_bound_email), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_SET_UNAME:
                titleBar.setTitle(R.string.rastar_sdk_set_uname);
                operationTxt.setText(String.format("%s %s", getString(R.string.rastar_sdk_set_uname), getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            default:
                break;
        }
    }

    private void navigateBack() {
        // The argument to back depends on the type: 2 for binding an email, 3 for changing the
        // bound email and the inherited mBackLevel for setting a user name. The Google, Facebook
        // and password cases call back() with no argument, and any other type calls exit().
        switch (viewType) {
            case TYPE_BIND_EMAIL:
                back(2);
                break;
            case TYPE_BIND_GOOGLE:
                back();
                break;
            case TYPE_BIND_FACEBOOK:
                back();
                break;
            case TYPE_CHANGE_PWD:
                back();
                break;
            case TYPE_CHANGE_BOUND_EMAIL:
                back(3);
                break;
            case TYPE_SET_UNAME:
                back(mBackLevel);
                break;
            default:
                exit();
                break;
        }
    }

}
