/*
 * Validates the email field, and then the password or code field depending on isPwdLogin, before
 * calling the presenter. The presenter reports back through the view methods, which turn the
 * sign-in button off and on, show snackbar tips or finish with RESULT_OK. The code button starts a
 * countdown made of self-reposting MSG_COUNTDOWN messages on a main-looper handler that delivers
 * them to handleMessage. That chain ends at zero, in onSendCodeFailed or in onDestroyView.
 * Arguments are read once in onCreate, and copies of them are handed on to the fragments opened
 * from here.
 */
package com.solrotra.sdk.oversea.en.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.account.EmailSwitchAccountPresenter;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.en.userlogin.contract.EmailSwitchContract.EmailSwitchPresenterContract;
import com.solrotra.sdk.oversea.en.userlogin.contract.EmailSwitchContract.EmailSwitchView;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;

/**
 * 邮箱登录界面. Signs in with email and password, or with email and an email code; opened by
 * LoginFragment's email button. It is the entry to RegisterFragment and to the email branch of
 * ResetPwdVerifyFragment.
 */
public class EmailLoginFragment extends BaseFragment implements EmailSwitchView, Handler.Callback {

    /**
     * 更新验证码发送按钮倒计时, arg1 carries the seconds still to show.
     */
    private static final int MSG_COUNTDOWN = 1;

    /**
     * Anchor view that showTips passes to the snackbar.
     */
    private View snackbarAnchor;
    private RSTitleBar titleBar;
    private EditText emailEdit;
    private EditText pwdEdit;
    private EditText verifyCodeEdit;
    private ImageButton pwdVisibilityButton;
    private View pwdContent;
    private View vcodeContent;
    private Button getCodeButton;
    private Button signInButton;
    private Button changeTypeButton;
    private Button forgetPwdButton;
    private Button registerButton;

    /**
     * Filled in onCreate as the resend text followed by " %ds", so a countdown value of 42 shows
     * that text followed by " 42s".
     */
    private String resendFormat = "";
    /**
     * Created on the main looper with this fragment as callback, so countdown messages reach
     * handleMessage on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Set in onCreate through setPresenter, before any view exists, so every click handler can use
     * it.
     */
    private EmailSwitchPresenterContract presenter;

    /**
     * 弹窗类型, 1 is login; the presenter gets dialogType == 1 as its login-flow flag.
     */
    private int dialogType = 1;
    /**
     * Written by checkEmail, so it holds the last trimmed email that the click handlers pass to
     * the presenter.
     */
    private String email;
    private String password;
    private String verifyCode;
    /**
     * True means password mode; only switchLoginMode writes it, and that method also updates the
     * rows to match.
     */
    private boolean isPwdLogin = true;

    /**
     * 获取一个邮箱登录界面实例
     *
     * @param args 传递一些信息, null keeps dialog type 1
     */
    public static EmailLoginFragment newInstance(Bundle args) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        // Without arguments, onCreate finds no Bundle and dialogType stays 1.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A Bundle that lacks the key also gives 1.
            dialogType = args.getInt("extra_login_dialog_type", 1);
        }
        // The presenter is bound to the host activity and to this fragment as its view.
        setPresenter(new EmailSwitchAccountPresenter(requireActivity(), this));
        // Built once here so that each countdown tick only formats the number.
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_email_login, container, false);
        // initViews must run before any click or countdown, because those paths use the fields it
        // assigns.
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending ticks so the countdown stops with the view.
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    @Override
    public void setPresenter(EmailSwitchPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden on every click, before the click is dispatched.
        CommonUtil.hideSoftKeyboard(v.getContext(), v);

        int viewId = v.getId();
        // Back clears the password and code but keeps the typed email.
        if (viewId == RSTitleBar.BACK_BUTTON_ID) {
            pwdEdit.setText("");
            verifyCodeEdit.setText("");
            back();
        } else if (viewId == R.id.rs_ibtn_email_login_email_clear) {
            emailEdit.setText("");
        } else if (viewId == signInButton.getId()) {
            // The email is checked first. The first check that fails shows its own tip and stops,
            // so at most one tip appears per tap.
            if (checkEmail()) {
                if (isPwdLogin) {
                    if (checkPassword()) {
                        // dialogType == 1 is passed as the login-flow flag; the same applies to
                        // the code login below.
                        presenter.loginWithEmailPwd(email, password, dialogType == 1);
                    }
                } else if (checkVerifyCode()) {
                    presenter.loginWithEmailCode(email, verifyCode, dialogType == 1);
                }
            }
        } else if (viewId == getCodeButton.getId()) {
            // Any old code is cleared and focus moved to the code field before the email is even
            // checked.
            verifyCodeEdit.setText("");
            verifyCodeEdit.requestFocus();
            if (checkEmail()) {
                // Disabled until the countdown ends or onSendCodeFailed restores it.
                getCodeButton.setEnabled(false);
                // Sends 60 at once, so the button reads 60s and then counts down once a second
                // until 0 restores it, about 60 seconds in all.
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                // The request goes out after the countdown starts, and onSendCodeFailed stops that
                // countdown if the send fails.
                presenter.sendPwdResetCode(email);
            }
        } else if (viewId == changeTypeButton.getId()) {
            pwdEdit.setText("");
            verifyCodeEdit.setText("");
            // Both secret fields are cleared before the mode flips, so nothing typed in one mode
            // is left behind in the other.
            switchLoginMode(!isPwdLogin);
        } else if (viewId == pwdVisibilityButton.getId()) {
            // The button's tag holds the visibility state; it starts null, which counts as masked.
            if (isPasswordVisible()) {
                pwdVisibilityButton.setTag(false);
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                pwdVisibilityButton.setTag(true);
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
            // Moves the caret back to the end of the password after the transformation method
            // changes.
            pwdEdit.setSelection(pwdEdit.getText().length());
        } else if (viewId == forgetPwdButton.getId()) {
            pwdEdit.setText("");
            // A copy of this fragment's arguments, so the keys below stay out of its own Bundle.
            Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
            args.putInt(ResetPwdVerifyFragment.EXTRA_TYPE, ResetPwdVerifyFragment.TYPE_EMAIL);
            args.putInt("param_back_level", 1);
            openNewFragmentWithoutAnimation(ResetPwdVerifyFragment.newInstance(args));
        } else if (viewId == registerButton.getId()) {
            pwdEdit.setText("");
            verifyCodeEdit.setText("");
            // Register gets a copy of the arguments, or null when there are none.
            openNewFragmentWithoutAnimation(RegisterFragment.newInstance(getArguments() == null ? null : new Bundle(getArguments())));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_COUNTDOWN) {
            // Guards against a tick that arrives before initViews has assigned the button.
            if (getCodeButton != null) {
                int countdown = msg.arg1;
                // Zero ends the chain: the button is restored and no further message is posted.
                if (countdown == 0) {
                    getCodeButton.setText(R.string.rastar_sdk_send);
                    getCodeButton.setEnabled(true);
                    getCodeButton.requestLayout();
                } else {
                    getCodeButton.setText(String.format(resendFormat, countdown));
                    // Each tick posts the next one with one less second after 1000 ms, so only one
                    // countdown message is pending at a time.
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, countdown - 1, 0), 1000);
                }
            }
            // Handled countdown messages return true; any other what value returns false.
            return true;
        }
        return false;
    }

    @Override
    public void showLoginProgress() {
        // Blocks a second sign-in while this one runs; onLoginFailed enables it again.
        signInButton.setEnabled(false);
    }

    /**
     * The inputs are cleared before the result is set and the screen exits.
     */
    @Override
    public void onLoginSuccess() {
        emailEdit.setText("");
        pwdEdit.setText("");
        verifyCodeEdit.setText("");
        setResult(Activity.RESULT_OK);
        exit();
    }

    @Override
    public void onLoginFailed(String msg) {
        // Turns on the button that showLoginProgress turned off, so the user can try again.
        signInButton.setEnabled(true);
        showTips(msg);
    }

    @Override
    public void onSendCodeSuccess(String msg) {
        // Only shows the message and focuses the code field; the countdown keeps running.
        showTips(msg);
        verifyCodeEdit.requestFocus();
    }

    /**
     * Stops the countdown and restores the send button so a new code can be asked for at once.
     */
    @Override
    public void onSendCodeFailed(String msg) {
        showTips(msg);
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
        // Restores the same state that a countdown reaching zero would leave.
        getCodeButton.setText(R.string.rastar_sdk_send);
        getCodeButton.setEnabled(true);
        getCodeButton.requestLayout();
    }

    private void showTips(String tips) {
        showSnackbarTips(snackbarAnchor, tips);
    }

    private boolean checkEmail() {
        email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showTips(getString(R.string.rastar_sdk_please_input_email));
            return false;
        }
        // Because the empty check runs first, an empty field and a malformed address get different
        // tips.
        if (!RegexUtils.isEmail(email)) {
            showTips(getString(R.string.rastar_sdk_email_incorrect_tips));
            return false;
        }
        return true;
    }

    private boolean checkPassword() {
        // The password is trimmed too, so spaces around it are not sent.
        password = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showTips(getString(R.string.rastar_sdk_please_input_password));
            return false;
        }
        return true;
    }

    private boolean checkVerifyCode() {
        verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showTips(getString(R.string.rastar_sdk_please_input_vcode));
            return false;
        }
        return true;
    }

    /**
     * A null tag means never toggled, which matches the masked start.
     */
    private boolean isPasswordVisible() {
        Object tag = pwdVisibilityButton.getTag();
        // Only a tag whose text is "true", in any letter case, counts as visible.
        return tag != null && Boolean.parseBoolean(String.valueOf(tag));
    }

    private void initViews(View view) {
        snackbarAnchor = view.findViewById(R.id.rs_gl_snackbar_tips_anchor);
        titleBar = view.findViewById(R.id.rs_tb_email_login);
        emailEdit = view.findViewById(R.id.rs_et_email_login_email);
        pwdEdit = view.findViewById(R.id.rs_et_email_login_pwd);
        verifyCodeEdit = view.findViewById(R.id.rs_et_email_login_vcode);
        pwdVisibilityButton = view.findViewById(R.id.rs_ibtn_email_login_pwd_visibility);
        pwdContent = view.findViewById(R.id.rs_ll_email_login_pwd_content);
        vcodeContent = view.findViewById(R.id.rs_ll_email_login_vcode_content);
        getCodeButton = view.findViewById(R.id.rs_btn_email_login_get_code);
        signInButton = view.findViewById(R.id.rs_btn_email_login_sign_in);
        changeTypeButton = view.findViewById(R.id.rs_btn_email_login_change_type);
        forgetPwdButton = view.findViewById(R.id.rs_btn_email_login_forget_pwd);
        registerButton = view.findViewById(R.id.rs_btn_email_login_register);

        titleBar.setTitleText(R.string.rastar_sdk_email_name);

        view.findViewById(R.id.rs_ibtn_email_login_email_clear).setOnClickListener(this);
        signInButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        changeTypeButton.setOnClickListener(this);
        pwdVisibilityButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // The field starts masked, which matches the closed-eye icon set below and the null tag.
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        forbidCNInput(pwdEdit);
        pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);

        ImageView emailIcon = view.findViewById(R.id.rs_iv_email_login_email_icon);
        ImageView pwdIcon = view.findViewById(R.id.rs_iv_email_login_pwd_icon);
        ImageView vcodeIcon = view.findViewById(R.id.rs_iv_email_login_vcode_icon);
        emailIcon.setImageResource(R.mipmap.rastar_sdk_ic_input_email);
        pwdIcon.setImageResource(R.mipmap.rastar_sdk_ic_input_pwd);
        vcodeIcon.setImageResource(R.mipmap.rastar_sdk_ic_input_vcode);
        emailEdit.addTextChangedListener(new InputIconWatcher(emailIcon, R.mipmap.rastar_sdk_ic_input_email, R.mipmap.rastar_sdk_ic_input_email_s));
        pwdEdit.addTextChangedListener(new InputIconWatcher(pwdIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));
        verifyCodeEdit.addTextChangedListener(new InputIconWatcher(vcodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));

        // Applies the starting mode. It must come after the lookups above because it changes those
        // rows and buttons.
        switchLoginMode(isPwdLogin);
    }

    /**
     * Password mode shows the password row and the forgot-password entry; code mode shows the code
     * row with its send button.
     */
    private void switchLoginMode(boolean isPwdMode) {
        isPwdLogin = isPwdMode;
        if (isPwdLogin) {
            pwdContent.setVisibility(View.VISIBLE);
            vcodeContent.setVisibility(View.GONE);
            forgetPwdButton.setVisibility(View.VISIBLE);
            changeTypeButton.setText(R.string.rastar_sdk_sign_in_vcode);
        } else {
            pwdContent.setVisibility(View.GONE);
            vcodeContent.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between modes.
            forgetPwdButton.setVisibility(View.INVISIBLE);
            changeTypeButton.setText(R.string.rastar_sdk_sign_in_password);
        }
    }
}
