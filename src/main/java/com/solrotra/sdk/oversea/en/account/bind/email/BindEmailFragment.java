/*
 * Drives the screen for binding an email to the current account or changing an already bound one:
 * it checks the typed email, code and password, asks the presenter for a verification code and
 * submits the binding. onCreate reads the arguments and whether the account already has a
 * password, and onCreateView wires the views. onClick then dispatches each button. A 60-second
 * resend countdown runs as self-rescheduling messages on a main-looper Handler, which
 * onDestroyView cancels. The presenter calls back into showError to reset the send button, and
 * into hideLoading, which opens the success screen.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.contract.VerifyContract;
import com.solrotra.sdk.oversea.en.account.presenter.EmailBindPresenter;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * Serves as the presenter's view and as the callback of its own countdown Handler, so both UI
 * updates and timer ticks land in this class.
 */
public class BindEmailFragment extends BaseFragment implements VerifyContract.VerifyView, Handler.Callback {

    /**
     * Argument keys read in onCreate; a missing key falls back to the field defaults below.
     */
    public static final String PARAM_BIND_TYPE = "param_bind_type";
    public static final String PARAM_OLD_EMAIL = "param_old_email";
    public static final String PARAM_BACK_LEVEL = "param_back_level";

    public static final int TYPE_BIND = 1;
    public static final int TYPE_CHANGE_BIND = 2;

    /**
     * Message "what" for countdown ticks; arg1 carries the seconds still left.
     */
    private static final int MSG_COUNTDOWN = 1;

    /**
     * Built in onCreate as the resend text plus " %ds", so a tick of 60 shows that text followed
     * by "60s".
     */
    private String countdownFormat = "";
    private RSTitleBar titleBar;
    public VerifyContract.Presenter presenter;
    private EditText emailInput;
    private EditText verifyCodeInput;
    private Button getCodeButton;
    private EditText passwordInput;
    private ImageButton passwordToggle;
    private View passwordContainer;
    private TextView tipsView;

    /**
     * Bound to the main looper with this fragment as callback, so handleMessage runs on the UI
     * thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * These three are filled in as a side effect of the check methods and read when submitting;
     * password is left unset when the password field is hidden.
     */
    private String email;
    private String password;
    private String verifyCode;

    /**
     * True when the current account reports a password, which hides the password field so none is
     * asked for.
     */
    private boolean hasPassword = false;

    /**
     * 是否再次绑定;1：首次绑定,2：更换绑定
     */
    private int bindType = TYPE_BIND;

    /**
     * Sent only for a change binding, together with the new email.
     */
    private String oldEmail = "";

    /**
     * Passed to the success screen incremented by one.
     */
    private int backLevel = 1;

    /**
     * With null args no arguments are set, so onCreate keeps every default (first binding, empty
     * old email, back level 1).
     */
    public static BindEmailFragment newInstance(Bundle args) {
        BindEmailFragment fragment = new BindEmailFragment();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before anything else; onDestroyView unsubscribes it.
        setPresenter(new EmailBindPresenter(getActivity(), this));
        Bundle args = getArguments();
        if (null != args) {
            bindType = args.getInt(PARAM_BIND_TYPE, TYPE_BIND);
            oldEmail = args.getString(PARAM_OLD_EMAIL,"");
            backLevel = args.getInt(PARAM_BACK_LEVEL, 1);
        }
        countdownFormat = getString(R.string.rastar_sdk_resend) + " %ds";
        AccountInfo info = InternalAPI.getCurrentAccountInfo();
        //是否设置密码
        hasPassword = null != info && 0 != info.getIsPasswordSet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rastar_sdk_fragment_float_bind_email, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending ticks stops the countdown chain, which would otherwise keep
        // rescheduling itself after the view is gone.
        presenter.unSubscribe();
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    private void initViews(View contentView) {
        titleBar = contentView.findViewById(R.id.rs_tb_float_bind_email);
        emailInput = contentView.findViewById(R.id.rs_et_float_bind_email_email);
        verifyCodeInput = contentView.findViewById(R.id.rs_et_float_bind_email_verification_code);
        getCodeButton = contentView.findViewById(R.id.rs_btn_float_bind_email_get_code);
        passwordInput = contentView.findViewById(R.id.rs_et_float_bind_email_pwd);
        passwordToggle = contentView.findViewById(R.id.rs_ibtn_float_bind_email_pwd_visibility);
        tipsView = contentView.findViewById(R.id.rs_tv_float_bind_email_tips);
        contentView.findViewById(R.id.rs_ibtn_float_bind_email_email_clear).setOnClickListener(this);
        passwordContainer = contentView.findViewById(R.id.rs_ll_float_bind_email_pwd_content);
        // When hidden, checkPassword passes without reading the field.
        passwordContainer.setVisibility(hasPassword ? View.GONE : View.VISIBLE);
        getCodeButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        contentView.findViewById(R.id.rs_btn_float_bind_email_bind).setOnClickListener(this);

        forbidCNInput(passwordInput);

        // One watcher is shared by all three inputs so that any edit clears the current tip.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipsView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        emailInput.addTextChangedListener(watcher);
        verifyCodeInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);

        ImageView emailIcon = contentView.findViewById(R.id.rs_iv_float_bind_email_email_icon);
        ImageView codeIcon = contentView.findViewById(R.id.rs_iv_float_bind_email_vcode_icon);
        ImageView pwdIcon = contentView.findViewById(R.id.rs_iv_float_bind_email_pwd_icon);
        emailInput.addTextChangedListener(new InputIconWatcher(emailIcon, R.mipmap.rastar_sdk_ic_input_email, R.mipmap.rastar_sdk_ic_input_email_s));
        verifyCodeInput.addTextChangedListener(new InputIconWatcher(codeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));
        passwordInput.addTextChangedListener(new InputIconWatcher(pwdIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));
        // The password starts masked; the toggle's tag is still null here, which onClick treats as
        // masked.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        tipsView.setVisibility(View.GONE);

        // Any other bindType leaves the title bar text as the layout defines it.
        if (bindType == TYPE_BIND) {
            titleBar.setTitle(R.string.rastar_sdk_bind_email);
        } else if (bindType == TYPE_CHANGE_BIND) {
            titleBar.setTitle(R.string.rastar_sdk_change_bound_email);
        }
    }

    @Override
    public void setPresenter(VerifyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Used as the completion callback: it opens the success screen, picking the email-bound
        // view only for TYPE_BIND and the changed view for every other type; backLevel 1 becomes
        // 2.
        Bundle params = new Bundle();
        // Any bindType other than TYPE_BIND gets TYPE_CHANGE_BOUND_EMAIL.
        if (bindType == TYPE_BIND) {
            params.putInt(SuccessFragment.EXTRA_VIEW_TYPE, SuccessFragment.TYPE_BIND_EMAIL);
        } else {
            params.putInt(SuccessFragment.EXTRA_VIEW_TYPE, SuccessFragment.TYPE_CHANGE_BOUND_EMAIL);
        }
        params.putInt("param_back_level", backLevel + 1);
        openNewFragmentWithoutAnimation(SuccessFragment.newInstance(params));
    }

    @Override
    public void showNotice(String message) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(message);
    }

    /**
     * Same as showNotice but also moves focus to the code field.
     */
    @Override
    public void showToast(String message) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(message);
        verifyCodeInput.requestFocus();
    }

    @Override
    public void showError(int actionType, String message) {
        // Only action type 1 is handled: it shows the message, stops the countdown and re-enables
        // the send button; other types are ignored.
        if (1 == actionType) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(message);
            if (handler.hasMessages(MSG_COUNTDOWN)) {
                handler.removeMessages(MSG_COUNTDOWN);
            }
            getCodeButton.setText(R.string.rastar_sdk_send);
            getCodeButton.setEnabled(true);
            getCodeButton.requestLayout();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves messages with any other "what" unhandled.
        if (msg.what != MSG_COUNTDOWN) {
            return false;
        }
        if (null != getCodeButton) {
            // A click posts 60; each tick shows the number and posts the next lower one 1000 ms
            // later, so 60, 59 … 1 are shown and the tick carrying 0 restores the send button,
            // about a minute in all.
            int countdown = msg.arg1;
            if (countdown == 0) {
                getCodeButton.setText(R.string.rastar_sdk_send);
                getCodeButton.setEnabled(true);
                getCodeButton.requestLayout();
            } else {
                getCodeButton.setText(String.format(countdownFormat, countdown));
                handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, countdown - 1, 0), 1000);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the tip, so only a tip raised by this click stays visible.
        tipsView.setVisibility(View.GONE);
        int id = v.getId();
        if (id == RSTitleBar.ID_BACK) {
            if (null != getActivity()) {
                CommonUtil.hideSoftKeyboard(getActivity(), titleBar);
            }
            back();
        } else if (id == RSTitleBar.ID_CLOSE) {
            exit();
        } else if (id == R.id.rs_ibtn_float_bind_email_email_clear) {
            emailInput.setText("");
        } else if (id == R.id.rs_btn_float_bind_email_get_code) {
            if (checkEmail()) {
                // The button is disabled and the countdown started before the request; a failed
                // request reaches showError, which undoes both.
                getCodeButton.setEnabled(false);
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                //绑定类型;1：首次绑定,2：更换绑定
                if (TYPE_CHANGE_BIND == bindType){
                    // The scene string tells the presenter whether the code is for a change or a
                    // first binding.
                    presenter.checkAccount(email, "change_bind");
                }else {
                    presenter.checkAccount(email, "bind");
                }
            }
        } else if (id == R.id.rs_ibtn_float_bind_email_pwd_visibility) {
            // The tag records whether the password is shown; null or false means masked, so the
            // first tap reveals it.
            Object visibility = passwordToggle.getTag();
            if (null != visibility && (boolean) visibility) {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Changing the transformation method resets the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.getText().length());
                passwordToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
                passwordToggle.setTag(false);
            } else {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(passwordInput.getText().length());
                passwordToggle.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
                passwordToggle.setTag(true);
            }
        } else if (id == R.id.rs_btn_float_bind_email_bind) {
            if (null != getActivity()) {
                CommonUtil.hideSoftKeyboard(getActivity(), passwordInput);
            }
            // The checks short-circuit in this order, so only the first failing field gets a tip,
            // and each check stores its trimmed value before the presenter call.
            if (checkEmail() && checkVerifyCode() && checkPassword()) {
                if (TYPE_CHANGE_BIND == bindType){
                    // A change binding also sends the old email; a first binding sends only the
                    // new data.
                    presenter.verifyWithExtra(oldEmail,email,verifyCode,password);
                }else {
                    presenter.verify(email, verifyCode, password);
                }

            }
        }
    }

    private boolean checkEmail() {
        // The trimmed email is stored for the presenter call; empty text or text that fails the
        // email regex shows the email prompt.
        email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !RegexUtils.isEmail(email)) {
            tipsView.setText(R.string.rastar_sdk_please_input_email);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    private boolean checkPassword() {
        // A hidden field means the account already has a password, so nothing is read and password
        // keeps whatever it held.
        if (View.GONE == passwordContainer.getVisibility()) {
            return true;
        }
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            tipsView.setText(R.string.rastar_sdk_please_input_password);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    private boolean checkVerifyCode() {
        // Only emptiness is checked here; whether the code is right is left to the presenter.
        verifyCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            tipsView.setText(R.string.rastar_sdk_please_input_vcode);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }
}
