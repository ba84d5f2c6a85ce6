/*
 * Collects a new password twice and submits it through a ResetContract presenter in one of three
 * modes read from the arguments: reset, change or set. The mode picks the title and hints, the
 * tracking events, which presenter call runs on submit, and which success view opens afterwards.
 * Input errors and presenter messages share one tips line, and any edit or click hides it again.
 * clearInput acts as the success step: it empties the fields and opens SuccessFragment one back
 * level deeper. Leaving by back or close always goes through a confirmation dialog first.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.en.account.presenter.PasswordPresenter;
import com.solrotra.sdk.oversea.en.floatwindow.contract.ResetContract;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

/**
 * 设置密码
 */
public class ChangePwdFragment extends BaseFragment implements ResetContract.ResetView{

    /**
     * Argument key for the mode. Any value other than the three below leaves the layout's title
     * and hints in place and makes submit call no presenter method.
     */
    public static final String EXTRA_TYPE="extra_type";
    public static final int TYPE_RESET=1;
    public static final int TYPE_CHANGE=2;
    public static final int TYPE_SET=3;

    private EditText passwordInput;
    private EditText confirmInput;
    private ImageButton passwordToggle;
    private ImageButton confirmToggle;
    private Button submitButton;
    private TextView tipsText;
    /**
     * Stays null when no arguments were passed, and becomes an empty string when arguments exist
     * but lack "extra_email". Only the reset mode hands it to the presenter.
     */
    public String email=null; //邮箱
    /**
     * Stays at reset both when arguments are missing and when they lack the type key.
     */
    private int type=TYPE_RESET;

    /**
     * Set once in onCreate, so it exists before any click can reach submit.
     */
    private ResetContract.Presenter presenter;

    public ChangePwdFragment(){
    }

    /**
     * Arguments are read before the presenter is built and before events are logged, because the
     * event choice depends on the mode. Reset mode logs no page-shown event here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments=getArguments();
        if (arguments!=null){
            email=arguments.getString("extra_email","");
            type = arguments.getInt(EXTRA_TYPE,TYPE_RESET);
        }

        setPresenter(new PasswordPresenter(getActivity(),this));
        if (TYPE_SET == type) {
            RastarSdkTrack.getInstance().eventTracking("show_setpassword_index",null);
        } else if (TYPE_CHANGE == type) {
            RastarSdkTrack.getInstance().eventTracking("show_changepassword_index",null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rastar_sdk_fragment_float_change_pwd, container, false);
        initViews(contentView);
        return contentView;
    }

    /**
     * A null bundle leaves the fragment without arguments, so onCreate keeps email null and the
     * mode at reset.
     */
    public static ChangePwdFragment newInstance(Bundle args){
        ChangePwdFragment fragment=new ChangePwdFragment();
        if (null!=args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Returning true consumes the system back press; the page is left only if the user confirms in
     * the dialog.
     */
    @Override
    public boolean onBackPressed() {
        showExitDialog();
        return true;
    }

    @Override
    public void showError(String tips) {
        tipsText.setText(tips);
        tipsText.setVisibility(View.VISIBLE);
    }

    /**
     * Plain messages go to the same tips line as errors, so the next edit or click hides both.
     */
    @Override
    public void showMessage(String msg) {
        showError(msg);
    }

    /**
     * Must run before any click or presenter callback, since those use the view fields filled
     * here. Both fields start masked, and this fragment handles clicks on both toggles and the
     * submit button.
     */
    private void initViews(View contentView){

        // 导航栏
        RSTitleBar titleBar=contentView.findViewById(R.id.rs_tb_float_change_pwd);

        // 输入框、按钮等
        passwordInput =  contentView.findViewById(R.id.rs_et_float_change_pwd_pwd);
        confirmInput=contentView.findViewById(R.id.rs_et_float_change_pwd_confirm_pwd);
        passwordToggle=contentView.findViewById(R.id.rs_ibtn_float_change_pwd_pwd_visibility);
        confirmToggle=contentView.findViewById(R.id.rs_ibtn_float_change_pwd_confirm_pwd_visibility);
        tipsText=contentView.findViewById(R.id.rs_float_change_pwd_tips);
        submitButton=contentView.findViewById(R.id.rs_btn_float_change_pwd_submit);

        // 密码输入框明文与密码切换
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordToggle.setOnClickListener(this);
        confirmToggle.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 编辑框的监听
        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入框中文本改变后隐藏错误提示语
                tipsText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        passwordInput.addTextChangedListener(watcher);
        confirmInput.addTextChangedListener(watcher);

        ImageView pwdIcon=contentView.findViewById(R.id.rs_iv_float_change_pwd_pwd_icon);
        ImageView confirmPwdIcon=contentView.findViewById(R.id.rs_iv_float_change_pwd_confirm_pwd_icon);
        // 输入框图标的选中与未选中切换
        passwordInput.addTextChangedListener(new InputIconWatcher(pwdIcon, R.mipmap.rastar_sdk_ic_input_pwd,R.mipmap.rastar_sdk_ic_input_pwd_s));
        confirmInput.addTextChangedListener(new InputIconWatcher(confirmPwdIcon, R.mipmap.rastar_sdk_ic_input_pwd,R.mipmap.rastar_sdk_ic_input_pwd_s));

        // 编辑框禁止输入中文
        forbidCNInput(passwordInput);
        forbidCNInput(confirmInput);

        // Reset and change share the new-password wording, while set uses plain password wording.
        // Any other mode keeps the layout's own title and hints.
        if (TYPE_RESET == type || TYPE_CHANGE == type) {
            titleBar.setTitleText(R.string.rastar_sdk_change_pwd);
            passwordInput.setHint(R.string.rastar_sdk_enter_new_pwd);
            confirmInput.setHint(R.string.rastar_sdk_enter_new_pwd_again);
        } else if (TYPE_SET == type) {
            titleBar.setTitleText(R.string.rastar_sdk_set_pwd);
            passwordInput.setHint(R.string.rastar_sdk_please_input_password);
            confirmInput.setHint(R.string.rastar_sdk_please_input_password_again);
        }

    }

    // 密码验证
    private boolean validateInput(){

        String password=passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)){
            tipsText.setText(R.string.rastar_sdk_enter_new_pwd);
            tipsText.setVisibility(View.VISIBLE);
            return false;
        }

        String repassword=confirmInput.getText().toString().trim();
        if (TextUtils.isEmpty(repassword)){
            tipsText.setText(R.string.rastar_sdk_enter_new_pwd_again);
            tipsText.setVisibility(View.VISIBLE);
            return false;
        }

        if (!password.equals(repassword)){
            tipsText.setText(R.string.rastar_sdk_two_times_pwd_no_match);
            tipsText.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }


    @Override
    public void onClick(View v) {

        // Every click first hides the old error, so a stale tip is never left next to a new
        // action.
        tipsText.setVisibility(View.GONE);

        // 点击隐藏键盘
        if (null != getActivity()) {
            CommonUtil.hideSoftKeyboard(getActivity(), v);
        }

        // Back and close show the same message, but confirming from back calls back() while
        // confirming from close calls exit().
        if (v.getId() == RSTitleBar.ID_BACK) {//返回

            showExitDialog();

        } else if (v.getId() == RSTitleBar.ID_CLOSE) {//退出

            new AlertDialog(getActivity())
                    .setMessage(R.string.rastar_sdk_not_reset_password_yet)
                    .setNegativeButton(R.string.rastar_sdk_reset_next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exit();
                        }
                    })
                    .setPositiveButton(R.string.rastar_sdk_continue_reset_password, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //继续重置密码，不做操作
                        }
                    })
                    .show();

        } else if (v.getId() == R.id.rs_ibtn_float_change_pwd_pwd_visibility) {//修改密码显示隐藏

            // A missing tag counts as hidden, so the first tap reveals the text. A null tag takes
            // the else branch, which stores true; the next tap finds true, masks the text again
            // and stores false.
            Object tag = passwordToggle.getTag();
            if (tag != null && (Boolean) tag) {//设置密码隐藏
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // After the transformation swap the cursor is moved back to the end, so further
                // typing appends.
                passwordInput.setSelection(passwordInput.getText().length());

                passwordToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
                passwordToggle.setTag(false);
            } else {//设置密码可见
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());

                passwordToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
                passwordToggle.setTag(true);
            }

        } else if (v.getId() == R.id.rs_ibtn_float_change_pwd_confirm_pwd_visibility) {//确认密码显示隐藏

            // Same toggle as above, with its own tag, so the two fields switch independently.
            Object tag = confirmToggle.getTag();
            if (tag != null && (Boolean) tag) {//确认密码隐藏
                confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmInput.setSelection(confirmInput.getText().length());

                confirmToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
                confirmToggle.setTag(false);
            } else {//确认密码可见
                confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmInput.setSelection(confirmInput.getText().length());

                confirmToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
                confirmToggle.setTag(true);
            }

        } else if (v.getId()==R.id.rs_btn_float_change_pwd_submit){//点击提交按钮

            // A failed check leaves its tip visible and sends nothing.
            if (!validateInput()){
                return;
            }
            // The trimmed confirm value is sent, and after validation it equals the trimmed first
            // field. Reset passes the email through sendCode, while change and set both call
            // checkCode with a null first argument.
            if (TYPE_RESET == type) {
                // 重置密码
                presenter.sendCode(email, confirmInput.getText().toString().trim());
            } else if (TYPE_CHANGE == type) {
                RastarSdkTrack.getInstance().eventTracking("click_changepassword_submit",null);
                // 修改密码
                presenter.checkCode(null, confirmInput.getText().toString().trim());
            } else if (TYPE_SET == type) {
                RastarSdkTrack.getInstance().eventTracking("click_setpassword_submit",null);
                // 设置密码
                presenter.checkCode(null, confirmInput.getText().toString().trim());
            }
            if (null != getActivity()) {
                CommonUtil.hideSoftKeyboard(getActivity(), submitButton);
            }
        }
    }

    /**
     * Works as the success handler: it empties both fields, logs a success event for the mode, and
     * opens the success page. Reset and change both map to the change-password view. An unknown
     * mode puts no view type in the bundle, so SuccessFragment falls back to its bind-email
     * default.
     */
    @Override
    public void clearInput() {
        passwordInput.setText("");
        confirmInput.setText("");

        tipsText.setVisibility(View.GONE);

        if (TYPE_SET == type) {
            RastarSdkTrack.getInstance().eventTracking("submit_setpassword_success",null);
        } else if (TYPE_CHANGE == type || TYPE_RESET == type) {
            RastarSdkTrack.getInstance().eventTracking("submit_changepassword_success",null);
        }

        Bundle bundle = new Bundle();
        if (TYPE_RESET == type || TYPE_CHANGE == type) {
            bundle.putInt(SuccessFragment.EXTRA_VIEW_TYPE,SuccessFragment.TYPE_CHANGE_PWD);
        } else if (TYPE_SET == type) {
            bundle.putInt(SuccessFragment.EXTRA_VIEW_TYPE,SuccessFragment.TYPE_SET_PWD);
        }
        // The success page is given a back level one deeper than this page, based on the inherited
        // mBackLevel.
        bundle.putInt("param_back_level", mBackLevel + 1);
        openNewFragmentWithoutAnimation(SuccessFragment.newInstance(bundle));
    }

    @Override
    public void setPresenter(ResetContract.Presenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void setStep(int flowType) {

    }

    /**
     * Shared by the system back press and the title bar back id. The negative button leaves
     * through back(), and the positive button's listener takes no action, so the user stays on
     * this page.
     */
    private void showExitDialog() {
        new AlertDialog(getActivity())
                .setMessage(R.string.rastar_sdk_not_reset_password_yet)
                .setNegativeButton(R.string.rastar_sdk_reset_next_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back();
                    }
                })
                .setPositiveButton(R.string.rastar_sdk_continue_reset_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //继续重置密码，不做操作
                    }
                })
                .show();
    }
}
