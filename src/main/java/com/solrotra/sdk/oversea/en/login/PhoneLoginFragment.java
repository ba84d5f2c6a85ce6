/*
 * Runs a phone-number sign-in screen that works in two modes in one layout: password login and
 * SMS-code login, chosen by which views are visible. Every click goes through one onClick
 * dispatcher, which validates the input (area code, phone, then password, or code plus agreement
 * box) and hands the trimmed values to the presenter. The presenter answers through the view
 * callbacks, such as onLoginSuccess, onSendCodeError and onAreaCodeDataLoaded. A resend countdown
 * runs as main-looper messages that handleMessage reschedules once per second. onCreate must run
 * before initViews, because switchLoginMode, called at its end, uses the presenter set in
 * onCreate.
 */
package com.solrotra.sdk.oversea.en.login;

import android.app.Activity;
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
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.areacode.AreaCodePopup;
import com.solrotra.sdk.oversea.en.captcha.CaptchaManager;
import com.solrotra.sdk.oversea.en.captcha.SmsCodeCallback;
import com.solrotra.sdk.oversea.en.dialog.FullWebviewDialog;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.en.account.PhoneLoginPresenter;
import com.solrotra.sdk.oversea.en.userlogin.contract.PhoneLoginContract.PhoneLoginPresenterContract;
import com.solrotra.sdk.oversea.en.userlogin.contract.PhoneLoginContract.PhoneLoginView;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AreaCode;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the view of the phone login contract and as the Handler callback for its own
 * countdown messages.
 */
public class PhoneLoginFragment extends BaseFragment implements
    PhoneLoginView, Handler.Callback {
    /**
     * 更新验证码发送按钮倒计时
     */
    private static final int MSG_COUNTDOWN = 1;

    /**
     * All tips and errors are shown as snackbars anchored to this view.
     */
    private View snackbarAnchor;

    /**
     * Used as the anchor view for the area-code popup.
     */
    private View inputBg;
    private RSTitleBar titleBar;
    private EditText phoneEdit;
    private Button areaCodeButton;
    private EditText pwdEdit;
    private EditText verifyCodeEdit;
    private ImageButton pwdVisibilityButton;
    private ImageView vcodeIcon;
    private ImageView pwdIcon;
    private Button getCodeButton;
    private Button signInButton;
    private Button changeTypeButton;
    private Button forgetPwdButton;
    private TextView phoneNumDesc;
    private CheckBox agreementCheck;
    private TextView agreementLabel;

    // resend countdown
    private String resendFormat = "";
    /**
     * Bound to the main looper with this fragment as callback, so countdown messages run in
     * handleMessage on the UI thread; onDestroyView drops any that are still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private PhoneLoginPresenterContract presenter;

    /**
     * Defaults to 1 and may be overridden from the arguments in onCreate; the presenter only
     * receives the boolean loginType == 1.
     */
    private int loginType = 1;
    /**
     * Stays null until a default arrives from the area-code load or the user picks an entry;
     * checkPhone refuses to proceed while it is empty.
     */
    private String areaCode = null;
    /**
     * Filled by the check methods with the trimmed field text just before a presenter call.
     */
    private String phone;
    private String password;
    private String verifyCode;
    /**
     * Starts false, so the screen first opens in SMS-code mode; it also selects which tracking
     * event names are sent.
     */
    private boolean isPwdLogin = false;

    /**
     * Set when the picker is requested but no area-code data is cached, so onAreaCodeDataLoaded
     * knows to open the picker once the data comes in.
     */
    private boolean pendingAreaCodeLoad = false;

    @Override
    public void showTips(final String msg) {
        showSnackbarTips(snackbarAnchor, msg);
    }

    /**
     * Clears all three inputs before setting RESULT_OK and leaving, so no credentials stay in the
     * fields.
     */
    @Override
    public void onLoginSuccess() {
        phoneEdit.setText("");
        pwdEdit.setText("");
        verifyCodeEdit.setText("");
        setResult(Activity.RESULT_OK);
        exit();
    }

    @Override
    public void onLoginFailed(final String msg) {
        showTips(msg);
    }

    @Override
    public void onSendCodeSuccess(final String msg) {
        // Moves focus to the code field so the user can type the received SMS code next.
        showTips(msg);
        // 手机验证码发送成功
        getCodeButton.requestLayout();
        verifyCodeEdit.requestFocus();
    }

    @Override
    public void onCaptchaRequired() {
        // Called when the presenter needs a captcha before sending the code. On success the
        // countdown starts and the send is retried with the captcha result for the "login" scene.
        // On cancel or error the send button, which the click handler disabled, is enabled again.
        CaptchaManager.getInstance().verifyCaptcha(requireActivity(), "sms_login", new SmsCodeCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // arg1 = 60 is the seconds left; handleMessage shows 60 at once, then 59 one
                // second later, and so on, restoring the button when it reaches 0.
                handler.sendMessage(
                    handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                presenter.sendVerifyCodeWithCaptcha(areaCode, phone, "login", data);
            }

            @Override
            public void onCancel() {
                getCodeButton.setEnabled(true);
            }

            @Override
            public void onError(int code, String message) {
                getCodeButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);

        // 触发点击时，如果界面处于获取焦点状态，隐藏软键盘
        CommonUtil.hideSoftKeyboard(v.getContext(), v);

        // Back clears phone and password, sends the tracking event for the current mode and goes
        // back one level.
        if (v.getId() == RSTitleBar.BACK_BUTTON_ID) {
            phoneEdit.setText("");
            pwdEdit.setText("");
            if (isPwdLogin) {
                RastarSdkTrack.getInstance().eventTracking("click_phonepassword_return", null);
            } else {
                RastarSdkTrack.getInstance().eventTracking("click_phonenumber_return", null);
            }
            back(1);
            return;
        }

        if (v.getId() == signInButton.getId()) {
            // checkPhone runs first because it also stores the trimmed phone. The agreement box is
            // only required in code mode, and because of short-circuiting its tip appears only
            // after a code has been entered.
            if (checkPhone()) {
                if (isPwdLogin) {
                    if (checkPassword()) {
                        RastarSdkTrack.getInstance().eventTracking("click_phonepassword_login", null);
                        presenter.loginByPassword(areaCode, phone, password, loginType == 1);
                    }
                } else {
                    if (checkVerifyCode() && checkAgreement()) {
                        RastarSdkTrack.getInstance().eventTracking("click_phonenumber_login", null);
                        presenter.loginByVerifyCode(areaCode, phone, verifyCode, loginType == 1);
                    }
                }
            }
            return;
        }

        if (v.getId() == changeTypeButton.getId()) {
            toggleLoginMode();
            return;
        }

        if (v.getId() == forgetPwdButton.getId()) {
            phoneEdit.setText("");
            pwdEdit.setText("");
            // A copy of this fragment's arguments, so the extra_type and param_back_level keys do
            // not stay in its own Bundle after returning.
            Bundle args = getArguments() == null ? null : new Bundle(getArguments());
            // Without arguments, a new empty Bundle still carries the two keys below.
            if (args == null) {
                args = new Bundle();
            }
            args.putInt(ResetPwdVerifyFragment.EXTRA_TYPE, ResetPwdVerifyFragment.TYPE_PHONE);
            args.putInt("param_back_level", 1);
            openNewFragmentWithoutAnimation(ResetPwdVerifyFragment.newInstance(args));
            return;
        }

        // The button's tag records whether the password is shown. The cursor is moved back to the
        // end after each transformation swap so typing continues at the end.
        if (v.getId() == pwdVisibilityButton.getId()) {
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
            return;
        }

        if (v.getId() == getCodeButton.getId()) {
            // The old code is cleared, and the button is disabled before the request. It is
            // enabled again by onSendCodeError, by captcha cancel or error, or when the countdown
            // reaches 0.
            verifyCodeEdit.setText("");
            if (checkPhone()) {
                getCodeButton.setEnabled(false);
                RastarSdkTrack.getInstance().eventTracking("click_phonenumber_send", null);
                presenter.sendVerifyCode(areaCode, phone);
            }
            return;
        }

        if (v.getId() == R.id.rs_btn_phone_login_phone_area) {
            showAreaCodePicker();
            return;
        }

        if (v.getId() == R.id.rs_ibtn_phone_login_phone_clear) {
            phoneEdit.setText("");
            return;
        }
    }

    /**
     * Reads the visibility state from the button tag. A null tag means hidden; otherwise the tag's
     * string form is parsed, so only Boolean true or the text "true", in any case, counts as
     * visible.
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
     * When no area-code data is cached, this asks for a load and sets pendingAreaCodeLoad.
     * onAreaCodeDataLoaded reopens the picker once the data arrives.
     */
    private void showAreaCodePicker() {
        // With no cached data, the button is disabled and a load is requested;
        // onAreaCodeDataLoaded or onAreaCodeDataLoadFailed enables it again.
        final MobileAreaCodeData data = RastarSdkCore.getInstance().getMobileAreaCodeData();
        if (data == null) {
            areaCodeButton.setEnabled(false);
            pendingAreaCodeLoad = true;
            presenter.loadAreaCodes(requireActivity());
            return;
        }
        // Disabled while the popup is open; the dismiss listener enables it again.
        areaCodeButton.setEnabled(false);
        // A new ArrayList, so the reordering below works on its own list and not on the cached
        // one.
        final List<AreaCode> areaCodes = new ArrayList<>(data.getArea_code_country_data());
        // The current choice is moved to the front. For example, with [A, B, C] and areaCode
        // matching C, the popup lists [C, A, B].
        if (!TextUtils.isEmpty(areaCode)) {
            AreaCode selected = null;
            for (AreaCode code : areaCodes) {
                if (areaCode.equals(code.getArea_code())) {
                    selected = code;
                    break;
                }
            }
            if (selected != null) {
                areaCodes.remove(selected);
                areaCodes.add(0, selected);
            }
        }
        AreaCodePopup.show(requireActivity(), areaCodes, 5, inputBg, new AreaCodePopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, AreaCode area) {
                // Picking an entry stores its code and uses its length tip as the phone hint,
                // falling back to the generic hint when the tip is empty.
                areaCode = area.getArea_code();
                areaCodeButton.setText(areaCode);
                String tip = area.getMobile_length_input_tip();
                if (TextUtils.isEmpty(tip)) {
                    phoneEdit.setHint(R.string.rastar_sdk_please_input_phone);
                } else {
                    phoneEdit.setHint(tip);
                }
                areaCodes.remove(area);
                areaCodes.add(0, area);
                if (isPwdLogin) {
                    RastarSdkTrack.getInstance().eventTracking("click_phonepassword_areacode", null);
                } else {
                    RastarSdkTrack.getInstance().eventTracking("click_phonenumber_areacode", null);
                }
            }
        }, new AreaCodePopup.DismissListener() {
            @Override
            public void onDismiss() {
                areaCodeButton.setEnabled(true);
            }
        });
    }

    /**
     * Trims the code into verifyCode; an empty result shows a tip and blocks login.
     */
    private boolean checkVerifyCode() {
        verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showTips(getString(R.string.rastar_sdk_please_input_vcode));
            return false;
        }
        return true;
    }

    /**
     * The area code is checked before the phone is read, so a missing area code is reported first
     * and phone is then left unchanged.
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(areaCode)) {
            showTips(getString(R.string.rastar_sdk_mobile_area_code_invalid));
            return false;
        }
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showTips(getString(R.string.rastar_sdk_please_input_phone));
            return false;
        }
        return true;
    }

    /**
     * Trims the password into password; an empty result shows a tip and blocks login.
     */
    private boolean checkPassword() {
        password = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showTips(getString(R.string.rastar_sdk_please_input_password));
            return false;
        }
        return true;
    }

    /**
     * For MSG_COUNTDOWN, arg1 is the seconds left. At 0 the button label and enabled state are
     * restored. Any other value is shown and the next message, with one second less, is queued
     * after 1000 ms. Any other message code returns false as unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_COUNTDOWN: {
                // Guards against a message arriving before the views have been bound.
                if (getCodeButton == null) {
                    break;
                }
                int countdown = msg.arg1;
                if (countdown == 0) {
                    getCodeButton.setText(R.string.rastar_sdk_send);
                    getCodeButton.setEnabled(true);
                    getCodeButton.requestLayout();
                    break;
                }

                // For example, 5 gives the resend text followed by " 5s".
                getCodeButton.setText(String.format(resendFormat, countdown));
                handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, countdown - 1, 0), 1000L);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Reads the login type from the arguments, defaulting to 1, creates the presenter and builds
     * the countdown format by appending " %ds" to the localized resend text.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            loginType = args.getInt("extra_login_dialog_type", 1);
        }
        setPresenter(new PhoneLoginPresenter(requireActivity(), this));
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.rastar_sdk_fragment_phone_login, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Removing queued countdown messages stops handleMessage from updating the button of a
        // destroyed view.
        super.onDestroyView();
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    @Override
    public void onSendCodeError(final String msg) {
        getCodeButton.setEnabled(true);
        showTips(msg);
    }

    /**
     * The countdown was already started in the captcha success callback, so it is stopped here and
     * the button is reset to its send state.
     */
    @Override
    public void onCaptchaSendCodeError(final String msg) {
        showTips(msg);
        // 停止倒计时并恢复发送按钮
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
        getCodeButton.setText(R.string.rastar_sdk_send);
        getCodeButton.setEnabled(true);
        getCodeButton.requestLayout();
    }

    @Override
    public void onAreaCodeDataLoadFailed(final String msg) {
        areaCodeButton.setText(R.string.rastar_sdk_choose_area_code);
        areaCodeButton.setEnabled(true);
    }

    /**
     * Handles every area-code load, including the one each mode switch starts. With a default
     * present it replaces areaCode, including one the user picked earlier. With no default it
     * clears areaCode, so checkPhone fails until a code is chosen.
     */
    @Override
    public void onAreaCodeDataLoaded(final MobileAreaCodeData data) {
        areaCodeButton.setEnabled(true);
        if (data == null) {
            return;
        }
        if (TextUtils.isEmpty(data.getDefault_area_code())) {
            areaCode = null;
            areaCodeButton.setText(R.string.rastar_sdk_choose_area_code);
            phoneEdit.setHint(R.string.rastar_sdk_please_input_phone);
        } else {
            areaCode = data.getDefault_area_code();
            areaCodeButton.setText(areaCode);
            String tip = data.getDefault_mobile_length_input_tip();
            if (TextUtils.isEmpty(tip)) {
                phoneEdit.setHint(R.string.rastar_sdk_please_input_phone);
            } else {
                phoneEdit.setHint(tip);
            }
            if (isPwdLogin) {
                RastarSdkTrack.getInstance().eventTracking("click_phonepassword_areacode", null);
            } else {
                RastarSdkTrack.getInstance().eventTracking("click_phonenumber_areacode", null);
            }
        }
        // The flag is cleared before reopening the picker, because showAreaCodePicker may set it
        // again if the data still is not cached.
        if (pendingAreaCodeLoad) {
            pendingAreaCodeLoad = false;
            showAreaCodePicker();
        }
    }

    @Override
    public void showLoginProgress() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Does nothing once the activity is gone or finishing; both agreement links pass a null title.
     */
    private void openWebPage(final String url, final String title) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FullWebviewDialog.showDialog(activity, title, url);
    }

    @Override
    public void setPresenter(final PhoneLoginPresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Binds every view, wires the click, check and text listeners, and ends by applying the
     * starting mode, which also starts the area-code load.
     */
    private void initViews(final View contentView) {
        snackbarAnchor = contentView.findViewById(R.id.rs_gl_snackbar_tips_anchor);
        inputBg = contentView.findViewById(R.id.rs_view_phone_input_bg);
        titleBar = contentView.findViewById(R.id.rs_tb_phone_login);
        phoneEdit = contentView.findViewById(R.id.rs_et_phone_login_phone);
        areaCodeButton = contentView.findViewById(R.id.rs_btn_phone_login_phone_area);
        pwdEdit = contentView.findViewById(R.id.rs_et_phone_login_pwd);
        verifyCodeEdit = contentView.findViewById(R.id.rs_et_phone_login_vcode);
        pwdVisibilityButton = contentView.findViewById(R.id.rs_ibtn_phone_login_pwd_visibility);
        getCodeButton = contentView.findViewById(R.id.rs_btn_phone_login_get_vcode);
        signInButton = contentView.findViewById(R.id.rs_btn_phone_login_sign_in);
        changeTypeButton = contentView.findViewById(R.id.rs_btn_phone_login_change_type);
        forgetPwdButton = contentView.findViewById(R.id.rs_btn_phone_login_forget_pwd);
        phoneNumDesc = contentView.findViewById(R.id.rs_tv_phone_login_phone_num_desc);
        agreementCheck = contentView.findViewById(R.id.rs_cb_phone_login_agreements_check);
        agreementLabel = contentView.findViewById(R.id.rs_tv_phone_login_agreements_label);

        contentView.findViewById(R.id.rs_ibtn_phone_login_phone_clear).setOnClickListener(this);
        // Password input type plus masking transformation, matching the hidden state that
        // isPasswordVisible reports for a null tag.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        forbidCNInput(pwdEdit);

        signInButton.setOnClickListener(this);
        changeTypeButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        pwdVisibilityButton.setOnClickListener(this);
        areaCodeButton.setOnClickListener(this);

        pwdIcon = contentView.findViewById(R.id.rs_iv_phone_login_pwd_icon);
        vcodeIcon = contentView.findViewById(R.id.rs_iv_phone_login_vcode_icon);

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };
        verifyCodeEdit.addTextChangedListener(watcher);
        pwdEdit.addTextChangedListener(watcher);

        // Sends the agreement event only on the first check: the tag is set to true then and never
        // reset, so later checks in this view send nothing.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    Object tag = buttonView.getTag();
                    if (tag == null || !(boolean) tag) {
                        RastarSdkTrack.getInstance().eventTracking("click_phonenumber_agreement", null);
                        buttonView.setTag(true);
                    }
                }
            }
        });

        // 验证码和密码输入框图标随输入变色
        verifyCodeEdit.addTextChangedListener(
            new InputIconWatcher(vcodeIcon, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));
        pwdEdit.addTextChangedListener(
            new InputIconWatcher(pwdIcon, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));
        // Builds the agreement text with two clickable parts; the first opens the user protocol
        // page and the second the privacy policy page.
        setAgreementsLabelWithClickableSpan(agreementLabel,
            getString(R.string.rastar_sdk_user_agreement_and_privacy_policy_text), new int[]{1, 3},
            new View.OnClickListener[]{new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(ApiUrl.API_USER_PROTOCOL, null);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(ApiUrl.API_PRIVATE_PROTOCOL, null);
                }
            }}, getResourceColor(R.color.rastar_sdk_color_999999), Color.argb(0xff, 0xe5, 0x00, 0x12));
        // Applies the starting mode from isPwdLogin, which is false unless changed before this
        // point.
        switchLoginMode(isPwdLogin);
    }

    /**
     * Clears all inputs, sends the event for the mode being left, then flips the mode.
     */
    private void toggleLoginMode() {
        phoneEdit.setText("");
        pwdEdit.setText("");
        verifyCodeEdit.setText("");
        if (isPwdLogin) {
            RastarSdkTrack.getInstance().eventTracking("click_phonepassword_verification", null);
        } else {
            RastarSdkTrack.getInstance().eventTracking("click_phonenumber_password", null);
        }
        switchLoginMode(!isPwdLogin);
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden views keep their layout space and the views of
     * both modes stay in fixed positions. It also sets the title, the toggle label and the show
     * event for the mode.
     */
    private void switchLoginMode(boolean isPwdMode) {
        isPwdLogin = isPwdMode;
        if (isPwdLogin) {
            verifyCodeEdit.setVisibility(View.INVISIBLE);
            vcodeIcon.setVisibility(View.INVISIBLE);
            getCodeButton.setVisibility(View.INVISIBLE);
            phoneNumDesc.setVisibility(View.INVISIBLE);
            agreementCheck.setVisibility(View.INVISIBLE);
            agreementLabel.setVisibility(View.INVISIBLE);
            changeTypeButton.setText(R.string.rastar_sdk_sign_in_vcode);

            pwdEdit.setVisibility(View.VISIBLE);
            pwdIcon.setVisibility(View.VISIBLE);
            pwdVisibilityButton.setVisibility(View.VISIBLE);
            forgetPwdButton.setVisibility(View.VISIBLE);
            titleBar.setTitleText(R.string.rastar_sdk_phone_login);
            RastarSdkTrack.getInstance().eventTracking("show_phonepassword_index", null);
        } else {
            verifyCodeEdit.setVisibility(View.VISIBLE);
            vcodeIcon.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
            phoneNumDesc.setVisibility(View.VISIBLE);
            agreementCheck.setVisibility(View.VISIBLE);
            agreementLabel.setVisibility(View.VISIBLE);
            changeTypeButton.setText(R.string.rastar_sdk_sign_in_password);

            pwdEdit.setVisibility(View.INVISIBLE);
            pwdIcon.setVisibility(View.INVISIBLE);
            pwdVisibilityButton.setVisibility(View.INVISIBLE);
            forgetPwdButton.setVisibility(View.INVISIBLE);
            titleBar.setTitleText(R.string.rastar_sdk_phone_register_or_login);
            RastarSdkTrack.getInstance().eventTracking("show_phonenumber_index", null);
        }
        // Each mode switch disables the area button and reloads area codes; the button is enabled
        // again in the load callbacks.
        areaCodeButton.setEnabled(false);
        presenter.loadAreaCodes(requireContext());
    }

    /**
     * Returns true only when the box exists and is checked; otherwise it shows the please-agree
     * tip.
     */
    private boolean checkAgreement() {
        if (agreementCheck != null && agreementCheck.isChecked()) {
            return true;
        }
        showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_tips_please_read_and_agree_protocol);
        return false;
    }

    /**
     * With null args, no arguments are set, so onCreate keeps loginType at 1.
     */
    public static PhoneLoginFragment newInstance(final Bundle args) {
        final PhoneLoginFragment fragment = new PhoneLoginFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

}
