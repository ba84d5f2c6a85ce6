/*
 * Runs the email registration form: it checks each field, sends an email verification code with a
 * 60-second resend countdown and submits the registration through a presenter. The countdown lives
 * in a main-looper Handler that posts MSG_COUNTDOWN again once a second with one less in arg1
 * until it reaches 0. A non-empty account is first checked with presenter.checkAccount, either
 * when the account field loses focus or on submit; requesting and pendingSubmit let a submit wait
 * for that check, and onRequestFinished then calls register. Results come back through the
 * RegisterView callbacks, which show tips or dialogs, or close the screen with RESULT_OK.
 */
package com.solrotra.sdk.oversea.en.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.userlogin.contract.RegisterContract.RegisterPresenter;
import com.solrotra.sdk.oversea.en.userlogin.contract.RegisterContract.RegisterView;
import com.solrotra.sdk.oversea.en.account.AccountRegisterPresenter;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.en.dialog.FullWebviewDialog;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;

/**
 * 注册界面
 */
public class RegisterFragment extends BaseFragment implements RegisterView, Handler.Callback {

    /**
     * Created in onCreate; used by the click handlers, the account focus listener and
     * onRequestFinished.
     */
    private RegisterPresenter presenter;

    private EditText accountEdit;
    private EditText emailEdit;
    private EditText codeEdit;
    private EditText pwdEdit;

    private Button getCodeButton;
    private ImageButton pwdVisibilityButton;
    private Button registerButton;

    private View tipsAnchor;
    /**
     * 获取验证码倒计时
     */
    private String resendFormat = "";
    /**
     * Bound to the main looper with this fragment as its callback, so each countdown tick runs
     * handleMessage on the UI thread and may touch the button.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * The only message type handled; arg1 carries the seconds left.
     */
    private static final int MSG_COUNTDOWN = 1;

    /**
     * These four values are filled from the trimmed field text by the check methods and
     * hasAccount, and register later sends whatever they last held.
     */
    private String email;
    private String verifyCode;
    private String account;
    private String password;

    /**
     * 弹窗类型
     */
    private int dialogType = 1;

    /**
     * True while an account check started from the account field is running; onRequestFinished and
     * showDialogError clear it.
     */
    private boolean requesting = false;
    /**
     * Set when a submit passes validation; onRequestFinished then calls register once and clears
     * it.
     */
    private boolean pendingSubmit = false;
    /**
     * Follows the agreement checkbox; the register button only shows a tip while it is false.
     */
    private boolean agreed = false;

    /**
     * Reads the tag set by the visibility toggle; a null tag, or any tag whose text is not "true"
     * ignoring case, counts as hidden, so the field starts masked.
     */
    private boolean isPasswordVisible() {
        Object tag = pwdVisibilityButton.getTag();
        if (tag == null) {
            return false;
        }
        try {
            return Boolean.parseBoolean(String.valueOf(tag));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查验证码
     *
     * @return 是否合法
     */
    private boolean checkVerifyCode() {
        // Trimmed, so a code of only spaces counts as empty.
        verifyCode = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showTips(getString(R.string.rastar_sdk_please_input_vcode));
            return false;
        }
        return true;
    }

    /**
     * 判断用户名是否为空
     *
     * @return 是否不为空
     */
    private boolean hasAccount() {
        // Stores the trimmed account even when empty and shows no tip, because the account may be
        // left out, as the hint built in initViews says.
        account = accountEdit.getText().toString().trim();
        return !TextUtils.isEmpty(account);
    }


    /**
     * 检查邮箱格式
     *
     * @return 是否合法
     */
    private boolean checkEmail() {
        email = emailEdit.getText().toString().trim();
        // Rejects empty text first, then anything RegexUtils.isEmail refuses; both cases show the
        // same tip.
        if (TextUtils.isEmpty(email) || !RegexUtils.isEmail(email)) {
            showTips(getString(R.string.rastar_sdk_please_input_email));
            return false;
        }
        return true;
    }

    /**
     * 检查密码是否为空
     *
     * @return 是否合法
     */
    private boolean checkPassword() {
        // Only emptiness is checked; surrounding spaces are removed before the value is stored.
        password = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showTips(getString(R.string.rastar_sdk_please_input_password));
            return false;
        }
        return true;
    }

    @Override
    public void onSendCodeFailed(String error) {
        showTips(error);
        // Drops the pending tick so the countdown cannot overwrite the reset label a second later.
        if (handler != null && handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
        getCodeButton.setText(R.string.rastar_sdk_send);
        getCodeButton.setEnabled(true);
        getCodeButton.requestLayout();
    }

    @Override
    public void onRegisterSuccess() {
        // RESULT_OK is set before exit so the result is there when the screen closes.
        setResult(Activity.RESULT_OK, null);
        exit();
    }


    @Override
    public boolean handleMessage(Message message) {
        // Returning true marks MSG_COUNTDOWN as handled even when the button is missing; any other
        // message returns false.
        switch (message.what) {
            case MSG_COUNTDOWN:
                // When the button was never set, no next tick is posted and the countdown stops.
                if (getCodeButton != null) {
                    int countdown = message.arg1;

                    // At 0 the label and button are restored; otherwise the label shows the
                    // seconds and the next tick is posted. Starting from 60, the labels run from
                    // 60 down to 1, and the 61st message, about 60 s after the first, enables the
                    // button again.
                    if (countdown == 0) {
                        getCodeButton.setText(R.string.rastar_sdk_send);
                        getCodeButton.setEnabled(true);
                        getCodeButton.requestLayout();
                    } else {
                        getCodeButton.setText(String.format(resendFormat, countdown));
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, countdown - 1, 0), 1000);
                    }
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRegisterFailed(String error) {
        // Only the tip is shown; requesting and pendingSubmit are left as they are.
        showTips(error);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 隐藏软键盘
        CommonUtil.hideSoftKeyboard(v.getContext(), v);

        // The ids are compared with the fields' own ids, so these branches need initViews to have
        // run.
        int viewId = v.getId();
        // The title bar's back button clears the email and password before going back; the account
        // and code fields keep their text.
        if (viewId == RSTitleBar.LEFT_BUTTON_ID) {
            emailEdit.setText("");
            pwdEdit.setText("");
            back();
        } else if (viewId == R.id.rs_ibtn_account_register_account_clear) {
            accountEdit.setText("");
        } else if (viewId == R.id.rs_ibtn_account_register_email_clear) {
            emailEdit.setText("");
        } else if (viewId == getCodeButton.getId()) {
            // The code field is emptied and focused before the email check, so an old code is
            // cleared even when the email is rejected.
            codeEdit.setText("");
            codeEdit.requestFocus();
            if (checkEmail()) {
                // Disabled before the first tick so repeated taps cannot start a second countdown
                // or request. It is enabled again when the count hits 0 or in onSendCodeFailed.
                getCodeButton.setEnabled(false);
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                // The email is read from the field again and trimmed the same way checkEmail
                // stored it.
                presenter.sendVerifyCode(emailEdit.getText().toString().trim());
            }
        } else if (viewId == pwdVisibilityButton.getId()) {
            // Flips the state held in the tag and swaps the transformation method and icon; the
            // selection is moved to the end each time so the cursor stays after the last
            // character.
            if (isPasswordVisible()) {
                pwdVisibilityButton.setTag(false);
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwdEdit.setSelection(pwdEdit.getText().length());
                pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                pwdVisibilityButton.setTag(true);
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdEdit.setSelection(pwdEdit.getText().length());
                pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
        } else if (viewId == registerButton.getId()) {
            // Agreement comes first, then the email, code and password checks with short-circuit,
            // so only the first failing field shows a tip.
            if (agreed) {
                if (checkEmail() && checkVerifyCode() && checkPassword()) {
                    // An account check from the focus listener is still running: the submit is
                    // marked pending and onRequestFinished registers when that check ends.
                    if (requesting) {
                        pendingSubmit = true;
                        return;
                    }
                    // With an account, the check runs first and onRequestFinished sends the
                    // registration; without one, register is called at once with the empty
                    // account.
                    pendingSubmit = true;
                    if (hasAccount())
                        presenter.checkAccount(account);
                    else
                        presenter.register(account, email, password, verifyCode, dialogType == 1);
                } else {
                    // A failed check cancels any submit still waiting for an account check.
                    pendingSubmit = false;
                }
            } else {
                showSnackbarTips(tipsAnchor, R.string.rastar_sdk_tips_please_read_and_agree_protocol);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, or without the key, dialogType stays 1.
            dialogType = args.getInt("extra_login_dialog_type", 1);
        }
        setPresenter(new AccountRegisterPresenter(requireActivity(), this));
        // Built once here; handleMessage fills %d with the seconds left, so 42 becomes the resend
        // text followed by " 42s".
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_account_register, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending ticks are removed along with the view, so none runs against the old button after
        // it is gone.
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    @Override
    public void showDialogError(String error) {
        // Ends the request state so a later focus change can check the account again;
        // pendingSubmit is not touched here. Confirming the dialog puts focus back on the account
        // field.
        requesting = false;
        // 弹窗提示错误
        Activity activity = getActivity();
        // The dialog is shown only while the activity exists and is not finishing.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog(getActivity())
                    .setMessage(error)
                    .setPositiveButton(R.string.rastar_sdk_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            accountEdit.requestFocus();
                        }
                    }).show();
        }
        getCodeButton.requestLayout();
    }

    @Override
    public void onRequestFinished() {
        // requesting is cleared first; if a submit is pending, register runs with the values
        // stored by the last passing validation, then the flag is cleared so it runs once.
        requesting = false;
        getCodeButton.requestLayout();
        if (pendingSubmit) {
            presenter.register(account, email, password, verifyCode, dialogType == 1);
            pendingSubmit = false;
        }
    }

    private void openWebPage(String url, String title) {
        // Skips the dialog when the fragment is detached or its activity is closing.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            FullWebviewDialog.showDialog(activity, title, url);
        }
    }

    @Override
    public void onRequestStarted() {

    }

    @Override
    public void onVerifyCodeError(String error) {
        // Focus moves to the code field so the code can be corrected.
        showTips(error);
        codeEdit.requestFocus();
    }

    /**
     * 获取一个实例
     *
     * @param args 传递进来的一些参数
     * @return RegisterFragment的实例
     */
    public static RegisterFragment newInstance(Bundle args) {
        RegisterFragment f = new RegisterFragment();
        // Arguments are set only when given, so passing null leaves dialogType at 1.
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void showTips(String tips) {
        // Tips from the field checks and from the presenter all go to the snackbar anchored at
        // tipsAnchor.
        showSnackbarTips(tipsAnchor, tips);
    }

    @Override
    public void setPresenter(RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    private void initViews(View view) {
        tipsAnchor = view.findViewById(R.id.rs_gl_snackbar_tips_anchor);
        // 用户名
        accountEdit = view.findViewById(R.id.rs_et_account_register_account);
        // 邮箱
        emailEdit = view.findViewById(R.id.rs_et_account_register_email);
        // 验证码
        codeEdit = view.findViewById(R.id.rs_et_account_register_verification_code);
        // 获取验证码
        getCodeButton = view.findViewById(R.id.rs_btn_account_register_get_code);
        // 密码
        pwdEdit = view.findViewById(R.id.rs_et_account_register_pwd);
        // 密码可见性
        pwdVisibilityButton = view.findViewById(R.id.rs_ibtn_account_register_pwd_visibility);
        // 注册
        registerButton = view.findViewById(R.id.rs_btn_account_register_register);

        view.findViewById(R.id.rs_ibtn_account_register_account_clear).setOnClickListener(this);
        view.findViewById(R.id.rs_ibtn_account_register_email_clear).setOnClickListener(this);

        // The password field starts masked, which matches isPasswordVisible reading false while
        // the toggle has no tag.
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        forbidCNInput(pwdEdit);

        ImageView accIcon = view.findViewById(R.id.rs_iv_account_register_account_icon);
        ImageView emailIcon = view.findViewById(R.id.rs_iv_account_register_email_icon);
        ImageView vCodeIcon = view.findViewById(R.id.rs_iv_account_register_vcode_icon);
        ImageView pwdIcon = view.findViewById(R.id.rs_iv_account_register_pwd_icon);

        // The hint is the account prompt followed by the nullable text in parentheses, since the
        // account may be left empty.
        accountEdit.setHint(String.format("%s(%s)", getString(R.string.rastar_sdk_please_input_account), getString(R.string.rastar_sdk_nullable)));

        getCodeButton.setOnClickListener(this);
        pwdVisibilityButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        accountEdit.addTextChangedListener(textWatcher);
        emailEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        pwdEdit.addTextChangedListener(textWatcher);

        accountEdit.addTextChangedListener(new InputIconWatcher(accIcon, R.mipmap.rastar_sdk_ic_input_account, R.mipmap.rastar_sdk_ic_input_account_s));
        emailEdit.addTextChangedListener(new InputIconWatcher(emailIcon, R.mipmap.rastar_sdk_ic_input_email, R.mipmap.rastar_sdk_ic_input_email_s));
        codeEdit.addTextChangedListener(new InputIconWatcher(vCodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));
        pwdEdit.addTextChangedListener(new InputIconWatcher(pwdIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));

        // Leaving a non-empty account field starts at most one account check at a time: requesting
        // blocks another until onRequestFinished or showDialogError clears it.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!requesting && hasAccount()) {
                        requesting = true;
                        presenter.checkAccount(accountEdit.getText().toString().trim());
                    }
                }
            }
        });

        // Only stores the state; unlike the login screen, no tracking event is sent.
        CheckBox checkBox = view.findViewById(R.id.rs_cb_account_register_agreements_check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                agreed = checked;
            }
        });
        // Same agreement label setup as the login screen with a different highlight color; both
        // links open through openWebPage.
        setAgreementsLabelWithClickableSpan(
                view.findViewById(R.id.rs_tv_account_register_agreements_label),
                getString(R.string.rastar_sdk_user_agreement_and_privacy_policy_text),
                new int[]{1, 3},
                new View.OnClickListener[]{
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 用户协议
                                openWebPage(ApiUrl.API_USER_PROTOCOL, null);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 隐私政策
                                openWebPage(ApiUrl.API_PRIVATE_PROTOCOL, null);
                            }
                        }
                },
                getResourceColor(R.color.rastar_sdk_color_999999),
                Color.argb(255, 229, 0, 18)
        );
    }
}
