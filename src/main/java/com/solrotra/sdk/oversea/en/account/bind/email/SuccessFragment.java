/*
 * Shows a success page for one of nine operations and then leaves on its own after a three-second
 * countdown. An integer argument chooses the title and message. The timer is built in onCreate,
 * started in onViewCreated once the views exist, and cancelled in onDestroyView or when leaving.
 * Leaving, by timer or by the page button, calls back() when canGoBack() allows it and otherwise
 * opens AccountManagerFragment.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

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
 * 绑定操作或重置密码成功页面，3秒后直接返回账号管理页面
 */
public class SuccessFragment extends BaseFragment {

    /**
     * Argument key read in onCreate. The constants below are its values, and a missing key means
     * bind-email.
     */
    public static final String EXTRA_VIEW_TYPE="param_success_view_type";
    public static final int TYPE_BIND_EMAIL=1;
    public static final int TYPE_BIND_GOOGLE=2;
    public static final int TYPE_BIND_FACEBOOK=3;
    public static final int TYPE_CHANGE_PWD=4;
    public static final int TYPE_CHANGE_BOUND_EMAIL=5;
    public static final int TYPE_BIND_HUAWEI=6;
    public static final int TYPE_BIND_PHONE=7;
    public static final int TYPE_CHANGE_PHONE=8;
    public static final int TYPE_SET_PWD=9;

    private CountDownTimer countDownTimer;//3秒后自动退回账号管理的计时器
    private RSTitleBar titleBar;
    private TextView operationText;//操作成功的提示
    private TextView countdownText;//倒计时文本
    /**
     * Text updates from timer ticks are posted to the main looper's queue through this handler.
     */
    private Handler mainHandler=new Handler(Looper.getMainLooper());
    /**
     * Stays at bind-email when there are no arguments.
     */
    private int viewType=TYPE_BIND_EMAIL;

    public SuccessFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments=getArguments();
        if (arguments!=null)
            viewType=arguments.getInt(EXTRA_VIEW_TYPE,TYPE_BIND_EMAIL);

        // The format is built once from the localized label plus " %ds", so each tick only fills
        // in the number.
        final String countdownFormat=getString(R.string.rastar_sdk_exit_in) + " %ds";
        // Three seconds in total, ticking once per second.
        countDownTimer=new CountDownTimer(3000,1000){

            @Override
            public void onTick(final long millisUntilFinished) {
                // 刷新当前时间
                if (null!= countdownText) {
                    // The null guard skips updates while the text view is not yet found. Seconds
                    // come from integer division: 2400 ms remaining shows "2s", and anything under
                    // one second shows "0s".
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText(String.format(Locale.getDefault(),countdownFormat,millisUntilFinished/1000));
                        }
                    });
                }
            }

            // Reaching the end leads to goBackOrExit, which also cancels the timer.
            @Override
            public void onFinish() {

                // 计时器结束后，退回账号管理页面或退出浮窗
                goBackOrExit();
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.rastar_sdk_fragment_float_success_page, container, false);
        initViews(contentView);
        return contentView;
    }

    /**
     * Cancelling here keeps a pending finish from navigating after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDownTimer.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Several cases build the message as the action label followed by the success mark, while
        // change password, bind phone and change phone use their own strings. Unknown values fall
        // to the default branch and keep the layout's title and text, but the countdown still
        // starts.
        switch (viewType){
            case TYPE_BIND_EMAIL:
                titleBar.setTitleText(R.string.rastar_sdk_bind_email);
                operationText.setText(String.format("%s%s",getString(R.string.rastar_sdk_bind_email),getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_CHANGE_BOUND_EMAIL:
                titleBar.setTitleText(R.string.rastar_sdk_change_bound_email);
                operationText.setText(String.format("%s%s",getString(R.string.rastar_sdk_change_bound_email),getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_BIND_GOOGLE:
                titleBar.setTitleText(R.string.rastar_sdk_bind_google);
                operationText.setText(String.format("%s%s",getString(R.string.rastar_sdk_bind_google),getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_BIND_FACEBOOK:
                titleBar.setTitleText(R.string.rastar_sdk_bind_facebook);
                operationText.setText(String.format("%s%s",getString(R.string.rastar_sdk_bind_facebook),getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_CHANGE_PWD:
                titleBar.setTitleText(R.string.rastar_sdk_change_pwd);
                operationText.setText(R.string.rastar_sdk_reset_pwd_success);
                break;
            case TYPE_BIND_HUAWEI:
                titleBar.setTitleText(R.string.rastar_sdk_bind_huawei);
                operationText.setText(String.format("%s%s",getString(R.string.rastar_sdk_bind_huawei),getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            case TYPE_BIND_PHONE:
                titleBar.setTitleText(R.string.rastar_sdk_bind_phone);
                operationText.setText(R.string.rastar_sdk_bind_phone_success);
                break;
            case TYPE_CHANGE_PHONE:
                titleBar.setTitleText(R.string.rastar_sdk_change_phone);
                operationText.setText(R.string.rastar_sdk_change_phone_success);
                break;
            case TYPE_SET_PWD:
                titleBar.setTitleText(R.string.rastar_sdk_set_pwd);
                operationText.setText(String.format("%s%s",getString(R.string.rastar_sdk_set_pwd),getString(R.string.rastar_sdk_success_with_exclamation_mark)));
                break;
            default:
                break;
        }

        // Starting only here ensures ticks find countdownText already set.
        countDownTimer.start();
    }

    public static SuccessFragment newInstance(Bundle args){
        SuccessFragment fragment=new SuccessFragment();
        if (null!=args){
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Only the page button gets this fragment as its click listener here.
     */
    private void initViews(View contentView){
        titleBar=contentView.findViewById(R.id.rs_tb_float_success_page);
        operationText=contentView.findViewById(R.id.rs_tv_float_success_page_operation);
        countdownText=contentView.findViewById(R.id.rs_tv_float_success_page_goto_countdown);

        // 注册控件点击事件
        contentView.findViewById(R.id.rs_btn_float_success_page_back).setOnClickListener(this);
    }

    /**
     * 若能往后退，直接返回上一界面
     * 若不能往后退，打开账号管理页面
     *
     */
    private void goBackOrExit(){
        // Cancelling after navigating means a button tap stops the timer, so onFinish cannot
        // navigate a second time. When the timer itself has finished, the cancel has nothing left
        // to stop.
        if (canGoBack()) {
            back();
        } else {
            // 直接打开账号管理页面
            openNewFragmentWithoutAnimation(AccountManagerFragment.newInstance(null));
        }
        countDownTimer.cancel();
    }

    /**
     * Only the page button is handled. Other ids, including the title bar ones, do nothing here,
     * and the base handler is not called.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rs_btn_float_success_page_back) {//返回
            goBackOrExit();
        }
    }
}
