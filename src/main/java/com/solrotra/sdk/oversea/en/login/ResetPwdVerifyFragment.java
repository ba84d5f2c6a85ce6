/*
 * Runs the first step of a password reset: the user proves ownership of an email address or a
 * phone number with a verification code, and on success the fragment opens SetPwdFragment. The
 * flow, email or phone, comes from the arguments. Clicks in onClick check the input and call the
 * presenter, and the presenter answers through onStepSuccess or onStepFailed with one of the
 * action codes below. For the phone flow, each button first asks checkPhoneAccount, and its
 * success then shows a captcha before sending an SMS, or verifies the entered code. A main-looper
 * Handler drives the resend countdown by posting itself once a second. Area code data is requested
 * when the view is built, and onAreaCodeData applies the default code.
 */
package com.solrotra.sdk.oversea.en.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.captcha.CaptchaManager;
import com.solrotra.sdk.oversea.en.captcha.SmsCodeCallback;
import com.solrotra.sdk.oversea.en.areacode.AreaCodePopup;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.userlogin.contract.ForgetPwdContract;
import com.solrotra.sdk.oversea.en.account.ForgetPwdPresenter;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AreaCode;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

import java.util.ArrayList;
import java.util.List;

public class ResetPwdVerifyFragment extends BaseFragment implements ForgetPwdContract.ForgetPwdView, Handler.Callback {

    /**
     * Message "what" for the resend countdown; arg1 carries the seconds left to show.
     */
    private static final int MSG_COUNTDOWN = 1;

    // Action codes reported back by the presenter.
    private static final int GET_MAIL_VERIFY_CODE = 1;
    private static final int VERIFY_CODE_NEXT_STEP = 2;
    /**
     * Passed to checkPhoneAccount by the send button; its success runs the captcha and then the
     * SMS request.
     */
    private static final int GET_MAIL_OR_SMS_VERIFY_CODE = 3;
    /**
     * Passed to checkPhoneAccount by the next button; its success goes on to verifyPhoneCode.
     */
    private static final int PHONE_VERIFY_NEXT_STEP = 4;

    /** Extra key for the verification type, see {@link #TYPE_EMAIL} and {@link #TYPE_PHONE}. */
    public static final String EXTRA_TYPE = "extra_type";

    /** Reset password via email verification code. */
    public static final int TYPE_EMAIL = 1;
    /** Reset password via phone verification code. */
    public static final int TYPE_PHONE = 2;

    private View snackbarAnchor;
    private EditText verifyCodeEdit;
    /**
     * Set by checkVerifyCode on click and read later when PHONE_VERIFY_NEXT_STEP succeeds, so it
     * holds the code from the click that started the check.
     */
    private String verifyCode;
    private Button getCodeButton;
    /**
     * Filled in onCreate as the resend text plus " %ds"; with 42 seconds left, String.format gives
     * that text followed by " 42s".
     */
    private String resendFormat = "";
    private Button nextButton;

    private EditText accountEdit;
    /**
     * Trimmed email, written only by checkEmail.
     */
    private String account;
    private EditText phoneEdit;
    /**
     * Trimmed phone number, written only by checkPhone and reused by the later SMS and verify
     * calls.
     */
    private String phone;
    private View inputBg;

    private ForgetPwdContract.ForgetPwdPresenterContract presenter;

    /**
     * Stays null until a default code arrives or the user picks one, and checkPhone rejects it
     * while it is empty.
     */
    private String areaCode;
    private Button areaCodeButton;

    /**
     * Decides which inputs initViews shows and which presenter calls onClick makes; it stays
     * TYPE_EMAIL when no type argument is given.
     */
    private int type = TYPE_EMAIL;

    /**
     * Set when the picker is requested before area code data exists, so that onAreaCodeData can
     * open the picker afterwards.
     */
    private boolean pendingAreaCodeLoad = false;

    /**
     * Bound to the main looper, so handleMessage updates the button on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * With null args no arguments are set, and onCreate then keeps the default TYPE_EMAIL.
     */
    public static ResetPwdVerifyFragment newInstance(Bundle args) {
        ResetPwdVerifyFragment fragment = new ResetPwdVerifyFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, because initViews calls
        // presenter.loadAreaCodes.
        setPresenter(new ForgetPwdPresenter(requireActivity(), this));
        resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";

        final Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt(EXTRA_TYPE, TYPE_EMAIL);
        }

        if (TYPE_PHONE == type) {
            RastarSdkTrack.getInstance().eventTracking("show_forgetpassword_index", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_reset_pwd_verify, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler.hasMessages(MSG_COUNTDOWN)) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden on every click before the click is handled.
        CommonUtil.hideSoftKeyboard(v.getContext(), v);
        if (v.getId() == RSTitleBar.BACK_BUTTON_ID) {
            accountEdit.setText("");
            verifyCodeEdit.setText("");
            back();
        } else if (v.getId() == getCodeButton.getId()) {
            verifyCodeEdit.setText("");
            verifyCodeEdit.requestFocus();
            // The email countdown starts at once; the phone countdown waits in onStepSuccess
            // until the captcha passes.
            if (TYPE_EMAIL == type && checkEmail()) {
                // disable button until timeout passed
                getCodeButton.setEnabled(false);
                // Starts the countdown at 60: handleMessage shows 60, then posts 59 a second
                // later, and so on down to 0.
                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                presenter.sendEmailCode(accountEdit.getText().toString().trim());
            } else if (TYPE_PHONE == type && checkPhone()) {
                getCodeButton.setEnabled(false);
                RastarSdkTrack.getInstance().eventTracking("click_forgetpassword_send", null);
                // The send button stays disabled until the captcha callbacks, a step failure or
                // the countdown's end enable it again.
                presenter.checkPhoneAccount(areaCode, phone, GET_MAIL_OR_SMS_VERIFY_CODE);
            }
        } else if (v.getId() == nextButton.getId()) {
            if (TYPE_EMAIL == type && checkEmail() && checkVerifyCode()) {
                nextButton.setEnabled(false);
                // The trimmed values that checkEmail and checkVerifyCode just stored are sent
                // here.
                presenter.verifyEmailCode(account, verifyCode);
            } else if (TYPE_PHONE == type && checkPhone() && checkVerifyCode()) {
                nextButton.setEnabled(false);
                RastarSdkTrack.getInstance().eventTracking("click_forgetpassword_login", null);
                presenter.checkPhoneAccount(areaCode, phone, PHONE_VERIFY_NEXT_STEP);
            }
        } else if (v.getId() == R.id.rs_ibtn_reset_pwd_account_clear) {
            accountEdit.setText("");
        } else if (v.getId() == R.id.rs_btn_reset_pwd_verify_phone_area) {
            showAreaCodePicker();
        } else if (v.getId() == R.id.rs_ibtn_reset_pwd_phone_clear) {
            phoneEdit.setText("");
        }
    }

    /**
     * Shows the area code picker popup for selecting a phone prefix.
     * Disables the area code button while the popup is active to prevent double-open.
     */
    private void showAreaCodePicker() {
        // When this data is null, the method asks the presenter to load it and returns, and
        // onAreaCodeData opens the picker later.
        final MobileAreaCodeData mobileAreaCodeData = RastarSdkCore.getInstance().getMobileAreaCodeData();
        if (mobileAreaCodeData == null) {
            areaCodeButton.setEnabled(false);
            pendingAreaCodeLoad = true;
            // load area code data, and open popup when loaded.
            presenter.loadAreaCodes(requireActivity());
            return;
        }

        // disable button until user select area code
        areaCodeButton.setEnabled(false);

        // The list is a copy, so moving items only changes the order shown in this popup.
        final List<AreaCode> codes = new ArrayList<>(mobileAreaCodeData.getArea_code_country_data());
        // The current code is looked up by its string value; if no entry matches, the order is
        // left as it was.
        if (!TextUtils.isEmpty(areaCode)) {
            AreaCode code = null;
            for (AreaCode c : codes) {
                if (areaCode.equals(c.getArea_code())) {
                    code = c;
                    break;
                }
            }
            if (code != null) {
                codes.remove(code);
                // puts current area code in the first
                codes.add(0, code);
            }
        }

        // The button stays disabled while the popup is open, and only the dismiss listener enables
        // it again.
        AreaCodePopup.show(requireActivity(), codes, 5, inputBg, new AreaCodePopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, final AreaCode areaCode) {
                // The parameter areaCode hides the field of the same name, so the field is reached
                // through ResetPwdVerifyFragment.this.
                ResetPwdVerifyFragment.this.areaCode = areaCode.getArea_code();
                areaCodeButton.setText(ResetPwdVerifyFragment.this.areaCode);
                // update phone hint and length tip
                final String phoneTip = areaCode.getMobile_length_input_tip();
                // Without a length tip for the chosen country, the generic phone prompt is shown
                // as the hint.
                if (TextUtils.isEmpty(phoneTip)) {
                    phoneEdit.setHint(R.string.rastar_sdk_please_input_phone);
                } else {
                    phoneEdit.setHint(phoneTip);
                }
                codes.remove(areaCode);
                // puts current area code in the first
                codes.add(0, areaCode);
                RastarSdkTrack.getInstance().eventTracking("click_forgetpassword_areacode", null);
            }
        }, new AreaCodePopup.DismissListener() {
            @Override
            public void onDismiss() {
                areaCodeButton.setEnabled(true);
            }
        });
    }

    /**
     * The trimmed code is stored in verifyCode as a side effect, and an empty code shows a tip and
     * blocks the action.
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
     * The field is only checked for being empty after trimming; the address format is not checked
     * here.
     */
    private boolean checkEmail() {
        account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showTips(getString(R.string.rastar_sdk_email_incorrect_tips));
            return false;
        }
        return true;
    }

    /**
     * The area code is checked before the phone number, so a missing area code is reported first
     * and phone is left as it was.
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

    @Override
    public boolean handleMessage(Message msg) {
        // The countdown stops when arg1 reaches 0, and no further message is posted after that.
        if (msg.what == MSG_COUNTDOWN) {
            // A message that arrives after the view is gone and the field is null is consumed
            // without doing anything.
            if (getCodeButton != null) {
                final int timeout = msg.arg1;
                if (timeout == 0) {
                    // countdown finished, allow sending again
                    getCodeButton.setText(R.string.rastar_sdk_send);
                    getCodeButton.setEnabled(true);
                    getCodeButton.requestLayout();
                } else {
                    getCodeButton.setText(String.format(resendFormat, timeout));
                    // Each step posts arg1 - 1 after 1000 ms, so a start of 60 reaches 0 about 60
                    // seconds later.
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_COUNTDOWN, timeout - 1, 0), 1000);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void showTips(String tips) {
        showSnackbarTips(snackbarAnchor, tips);
    }

    @Override
    public void onAreaCodeData(MobileAreaCodeData areaCodeData) {
        // The button is enabled again whether or not a default code was found.
        areaCodeButton.setEnabled(true);
        // When there is no usable default, areaCode keeps its previous value and the button asks
        // the user to choose.
        if (areaCodeData == null || TextUtils.isEmpty(areaCodeData.getDefault_area_code())) {
            areaCodeButton.setText(R.string.rastar_sdk_choose_area_code);
        } else {
            areaCode = areaCodeData.getDefault_area_code();
            areaCodeButton.setText(areaCode);
            final String phoneTip = areaCodeData.getDefault_mobile_length_input_tip();
            if (TextUtils.isEmpty(phoneTip)) {
                phoneEdit.setHint(R.string.rastar_sdk_please_input_phone);
            } else {
                phoneEdit.setHint(phoneTip);
            }
            RastarSdkTrack.getInstance().eventTracking("click_forgetpassword_areacode", null);
        }

        // Reopens the picker requested before the data existed, with or without a default code.
        // The flag is cleared first so this happens once per request; without data it stays
        // closed instead of loading again.
        if (pendingAreaCodeLoad) {
            pendingAreaCodeLoad = false;
            if (areaCodeData != null) {
                showAreaCodePicker();
            }
        }
    }

    @Override
    public void onAreaCodeError(String error) {
        // The button is enabled again so the user can tap it and try to load the data once more.
        areaCodeButton.setText(R.string.rastar_sdk_choose_area_code);
        areaCodeButton.setEnabled(true);
    }

    @Override
    public void setPresenter(ForgetPwdContract.ForgetPwdPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStepSuccess(int action, String msg, String param) {
        switch (action) {
            // The countdown was already started in onClick, so success only shows the message and
            // moves focus to the code field.
            case GET_MAIL_VERIFY_CODE:
                showTips(msg);
                verifyCodeEdit.requestFocus();
                getCodeButton.requestLayout();
                break;

            // Opens SetPwdFragment and passes on the verified email or phone received in param.
            case VERIFY_CODE_NEXT_STEP:
                accountEdit.setText("");
                verifyCodeEdit.setText("");
                // A copy of this fragment's arguments, so the keys added here stay out of its own
                // arguments.
                Bundle arguments = getArguments() == null ? null : new Bundle(getArguments());
                if (arguments == null) {
                    arguments = new Bundle();
                }
                if (TYPE_EMAIL == type) {
                    arguments.putString("extra_email", param);
                    // SetPwdFragment.EXTRA_TYPE is the same key as this class's EXTRA_TYPE, so
                    // this replaces the copied verify type; if the phone type value 2 were left in
                    // place, SetPwdFragment would read it as TYPE_CHANGE.
                    arguments.putInt(SetPwdFragment.EXTRA_TYPE, SetPwdFragment.TYPE_FORGET);
                } else if (TYPE_PHONE == type) {
                    arguments.putString("extra_phone", param);
                    arguments.putInt(SetPwdFragment.EXTRA_TYPE, SetPwdFragment.TYPE_FORGET_PHONE);
                }
                // The next page records one level more than this fragment's mBackLevel.
                arguments.putInt("param_back_level", mBackLevel + 1);
                openNewFragmentWithoutAnimation(SetPwdFragment.newInstance(arguments));
                break;
            case GET_MAIL_OR_SMS_VERIFY_CODE:
                CaptchaManager.getInstance()
                        .verifyCaptcha(requireActivity(), "sms_find_pwd", new SmsCodeCallback<String>() {
                            @Override
                            public void onSuccess(String authToken) {
                                // The phone countdown starts only after the captcha passes, and
                                // then the captcha token goes with the SMS request.
                                handler.sendMessage(handler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                                presenter.sendSmsCode(areaCode, phone, authToken);
                            }

                            @Override
                            public void onCancel() {
                                // onCancel and onError both re-enable the send button that onClick
                                // disabled.
                                getCodeButton.setEnabled(true);
                            }

                            @Override
                            public void onError(int code, String error) {
                                getCodeButton.setEnabled(true);
                                showTips(error);
                            }
                        });
                break;
            case PHONE_VERIFY_NEXT_STEP:
                // The account check passed, so the code that checkVerifyCode stored earlier is now
                // verified.
                presenter.verifyPhoneCode(areaCode, phone, verifyCode);
                break;
        }
    }

    @Override
    public void onStepFailed(int action, String msg) {
        showTips(msg);

        switch (action) {
            case VERIFY_CODE_NEXT_STEP:
            // The next button, disabled in onClick, is enabled again so the user can retry.
            case PHONE_VERIFY_NEXT_STEP:
                nextButton.setEnabled(true);
                break;

            case GET_MAIL_VERIFY_CODE:
            // This stops any countdown that is running, including the email countdown started in
            // onClick, and enables sending again at once.
            case GET_MAIL_OR_SMS_VERIFY_CODE:
                if (handler.hasMessages(MSG_COUNTDOWN)) {
                    handler.removeMessages(MSG_COUNTDOWN);
                }
                getCodeButton.setText(R.string.rastar_sdk_send);
                getCodeButton.setEnabled(true);
                getCodeButton.requestLayout();
                break;
        }
    }

    @Override
    public void showProgress(int state) {

    }

    private void initViews(View view) {
        snackbarAnchor = view.findViewById(R.id.rs_gl_snackbar_tips_anchor);
        inputBg = view.findViewById(R.id.rs_view_reset_pwd_input_bg);

        accountEdit = view.findViewById(R.id.rs_et_reset_pwd_account);
        phoneEdit = view.findViewById(R.id.rs_et_reset_pwd_phone);
        areaCodeButton = view.findViewById(R.id.rs_btn_reset_pwd_verify_phone_area);

        verifyCodeEdit = view.findViewById(R.id.rs_et_reset_pwd_verify_code);
        getCodeButton = view.findViewById(R.id.rs_btn_reset_pwd_verify_get_code);
        nextButton = view.findViewById(R.id.rs_btn_reset_pwd_verify_next);

        view.findViewById(R.id.rs_ibtn_reset_pwd_account_clear).setOnClickListener(this);
        view.findViewById(R.id.rs_ibtn_reset_pwd_phone_clear).setOnClickListener(this);

        // Sets the input type to email address for the account field.
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        areaCodeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        final ImageView iconEmail = view.findViewById(R.id.rs_iv_reset_pwd_account_icon);
        final ImageView iconCode = view.findViewById(R.id.rs_iv_reset_pwd_vcode_icon);

        // The watcher switches the icon beside the field between its two images as the text
        // changes.
        accountEdit.addTextChangedListener(new InputIconWatcher(iconEmail,
                R.mipmap.rastar_sdk_ic_input_email,
                R.mipmap.rastar_sdk_ic_input_email_s));

        verifyCodeEdit.addTextChangedListener(new InputIconWatcher(iconCode,
                R.mipmap.rastar_sdk_ic_input_vcode,
                R.mipmap.rastar_sdk_ic_input_vcode_s));

        if (TYPE_EMAIL == type) {
            accountEdit.setVisibility(View.VISIBLE);
            view.findViewById(R.id.rs_iv_reset_pwd_account_icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rs_ibtn_reset_pwd_account_clear).setVisibility(View.VISIBLE);

            view.findViewById(R.id.rs_view_reset_pwd_verify_phone_divider).setVisibility(View.GONE);
            view.findViewById(R.id.rs_ibtn_reset_pwd_phone_clear).setVisibility(View.GONE);
            phoneEdit.setVisibility(View.GONE);
            areaCodeButton.setVisibility(View.GONE);
        } else if (TYPE_PHONE == type) {
            // In the phone flow the account field is made INVISIBLE instead of GONE, so it still
            // takes up its space in the layout.
            accountEdit.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.rs_iv_reset_pwd_account_icon).setVisibility(View.GONE);
            view.findViewById(R.id.rs_ibtn_reset_pwd_account_clear).setVisibility(View.GONE);

            view.findViewById(R.id.rs_view_reset_pwd_verify_phone_divider).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rs_ibtn_reset_pwd_phone_clear).setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.VISIBLE);
            areaCodeButton.setVisibility(View.VISIBLE);
        } else {
            // With an unknown type, an error is logged and the fragment goes back.
            LogUtils.e("Unsupported reset password type: " + type);
            back();
        }

        // disable until loaded
        areaCodeButton.setEnabled(false);
        presenter.loadAreaCodes(requireActivity());
    }
}
