/*
 * Runs a screen that binds a phone number to the current account, or replaces the bound one, from
 * an area code, an SMS verification code and, when the account has no password yet, a new
 * password. Sending a code and binding share a two-step path: sendVcode and bindPhone validate
 * input, disable their button and call presenter.checkCaptcha with allowType 3 or 4. showCountdown
 * then routes 3 to requestVcode, which runs the captcha, requests the SMS and starts a countdown
 * on the main-thread handler, and routes 4 to submit. showError re-enables the button that belongs
 * to the failed type, and hideLoading moves on to the success screen. Area codes come from data
 * cached in RastarSdkCore or from a presenter load that ends in showAreaCodes.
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

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.contract.PhoneAreaContract;
import com.solrotra.sdk.oversea.en.account.presenter.MobileBindPresenter;
import com.solrotra.sdk.oversea.en.areacode.AreaCodePopup;
import com.solrotra.sdk.oversea.en.captcha.CaptchaManager;
import com.solrotra.sdk.oversea.en.captcha.SmsCodeCallback;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.AreaCode;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

import java.util.ArrayList;
import java.util.List;

public class BindPhoneFragment extends BaseFragment implements PhoneAreaContract.PhoneAreaView, Handler.Callback {

    /**
     * onCreate reads these argument keys; BACK_LEVEL_KEY also carries the raised level on to
     * SuccessFragment in hideLoading.
     */
    public static final String BIND_TYPE_KEY = "param_bind_type";
    public static final String OLD_PHONE_KEY = "param_old_phone";
    public static final String BACK_LEVEL_KEY = "param_back_level";

    private static final int DEFAULT_BIND_TYPE = 1;

    public static final int BIND_TYPE_BIND = 1;
    public static final int BIND_TYPE_CHANGE = 2;

    /**
     * Bound to the main looper with this fragment as its callback, so handleMessage runs on the UI
     * thread; message what 1 is the resend countdown, and its arg1 holds the seconds left.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    public PhoneAreaContract.Presenter presenter;
    private RSTitleBar titleBar;
    private EditText phoneEdit;
    private Button areaCodeButton;
    private EditText vcodeEdit;
    private Button sendVcodeButton;
    private EditText pwdEdit;
    private ImageButton pwdVisibilityButton;
    private TextView tipsView;
    private Button bindButton;
    private View phoneContent;
    private View pwdContent;
    /**
     * Set in onCreate to the resend string plus " %ds", so handleMessage with 42 seconds left
     * shows that string followed by " 42s".
     */
    private String resendFormat = "";
    // 1: bind, 2: change
    private int bindType = DEFAULT_BIND_TYPE;
    private String oldPhone = "";
    private int backLevel = 1;
    /**
     * When true, initViews hides the password block, and validatePassword then accepts without
     * reading the field.
     */
    private boolean passwordSet = false;
    private String areaCode;
    private String phone;
    private String vcode;
    private String password;
    /**
     * Set when the picker is opened before any area code data is cached, so showAreaCodes can
     * reopen the picker once a load finishes without a default code.
     */
    private boolean pendingAreaCodeRequest = false;

    /**
     * With null args the defaults stay: bind type 1, back level 1 and an empty old phone.
     */
    public static BindPhoneFragment newInstance(Bundle args) {
        BindPhoneFragment fragment = new BindPhoneFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Second step, reached through showCountdown(4); all fields are validated again because they
     * may have been edited while the captcha check ran. If the password block is hidden,
     * validatePassword never assigns password, so it stays null and "" is sent.
     */
    private void submit() {
        if (validatePhone() && validateVcode() && validatePassword()) {
            if (BIND_TYPE_CHANGE == bindType) {
                if (!TextUtils.isEmpty(password)) {
                    presenter.changePhone(areaCode, phone, vcode, password);
                } else {
                    presenter.changePhone(areaCode, phone, vcode, "");
                }
            } else {
                if (!TextUtils.isEmpty(password)) {
                    presenter.bindPhone(areaCode, phone, vcode, password);
                } else {
                    presenter.bindPhone(areaCode, phone, vcode, "");
                }
            }
        } else {
            // bindPhone disabled the button before the captcha step
            bindButton.setEnabled(true);
        }
    }

    /**
     * First step of binding: only phone and code are checked here. The bind button is disabled so
     * repeated taps cannot start a second check; it comes back through submit's failing branch or
     * through showError.
     */
    private void bindPhone() {
        if (validatePhone() && validateVcode()) {
            bindButton.setEnabled(false);
            if (BIND_TYPE_CHANGE == bindType) {
                RastarSdkTrack.getInstance().eventTracking("click_changephone_bind", null);
                presenter.checkCaptcha(areaCode, phone, "change_bind", 4);
            } else {
                RastarSdkTrack.getInstance().eventTracking("click_bindphone_bind", null);
                presenter.checkCaptcha(areaCode, phone, "bind", 4);
            }
        }
    }

    /**
     * The send button stays disabled from here through the whole countdown and comes back when
     * handleMessage reaches 0, or when the captcha is cancelled or fails.
     */
    private void sendVcode() {
        if (validatePhone()) {
            sendVcodeButton.setEnabled(false);
            if (BIND_TYPE_CHANGE == bindType) {
                RastarSdkTrack.getInstance().eventTracking("click_changephone_send", null);
                presenter.checkCaptcha(areaCode, phone, "change_bind", 3);
            } else {
                RastarSdkTrack.getInstance().eventTracking("click_bindphone_send", null);
                presenter.checkCaptcha(areaCode, phone, "bind", 3);
            }
        }
    }

    /**
     * Stores the trimmed phone in the field that later calls send. The area code is checked first,
     * so with both empty the area code tip is the one shown.
     */
    private boolean validatePhone() {
        phone = this.phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(areaCode)) {
            tipsView.setText(R.string.rastar_sdk_mobile_area_code_invalid);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        } else if (TextUtils.isEmpty(phone)) {
            tipsView.setText(R.string.rastar_sdk_please_input_phone);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        if (View.GONE == this.pwdContent.getVisibility()) {
            return true;
        }

        // Trimmed like the other inputs, so a password of only spaces counts as empty.
        this.password = this.pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            tipsView.setText(R.string.rastar_sdk_please_input_password);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    private boolean validateVcode() {
        vcode = this.vcodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(vcode)) {
            tipsView.setText(R.string.rastar_sdk_please_input_vcode);
            tipsView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    private void requestVcode() {
        // The SMS type follows bindType, matching the "change_bind" or "bind" scene string sent
        // with sendSmsCode below.
        String smsType = BIND_TYPE_CHANGE == bindType ? CaptchaManager.SMS_CHANGE_BIND : CaptchaManager.SMS_BIND;
        CaptchaManager.getInstance().verifyCaptcha(requireActivity(), smsType, new SmsCodeCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The countdown starts at 60 before the SMS request goes out; the captcha result
                // string is passed as the last argument to sendSmsCode.
                handler.sendMessage(handler.obtainMessage(1, 60, 0));
                if (BIND_TYPE_CHANGE == bindType) {
                    BindPhoneFragment.this.presenter.sendSmsCode(areaCode, phone, "change_bind", result);
                } else {
                    BindPhoneFragment.this.presenter.sendSmsCode(areaCode, phone, "bind", result);
                }
            }

            @Override
            public void onCancel() {
                sendVcodeButton.setEnabled(true);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                sendVcodeButton.setEnabled(true);
                tipsView.setText(errorMessage);
                tipsView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Without cached data it disables the button, marks the request as pending and loads with
     * false; showAreaCodes then reopens this picker if the load brings no default code.
     */
    private void showAreaCodePicker() {
        if (getActivity() == null) {
            return;
        }

        MobileAreaCodeData mobileAreaCodeData = RastarSdkCore.getInstance().getMobileAreaCodeData();
        if (mobileAreaCodeData == null) {
            areaCodeButton.setEnabled(false);
            pendingAreaCodeRequest = true;
            presenter.loadAreaCodes(requireActivity(), false);
            return;
        }

        // Disabled while the popup is open; onDismiss below enables it again, which also blocks a
        // second popup.
        areaCodeButton.setEnabled(false);

        // Works on a copy, so moving entries does not reorder the cached country list.
        List<AreaCode> areaCodes = new ArrayList<>(mobileAreaCodeData.getArea_code_country_data());

        // 将当前选择的放在第一位
        if (!TextUtils.isEmpty(areaCode)) {
            // Linear search by code; for example, with areaCode "+44" at index 10 that entry is
            // removed and reinserted at index 0, while a code that is not in the list leaves the
            // order unchanged.
            AreaCode curAreaCode = null;
            for (AreaCode e : areaCodes) {
                if (areaCode.equals(e.getArea_code())) {
                    curAreaCode = e;
                    break;
                }
            }
            if (curAreaCode != null) {
                areaCodes.remove(curAreaCode);
                areaCodes.add(0, curAreaCode);
            }
        }

        AreaCodePopup.show(requireActivity(), areaCodes, 5, this.phoneContent, new AreaCodePopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, AreaCode areaCode) {
                // Picking an entry stores its code, shows it on the button and sets the phone hint
                // from that entry's length tip, or from the default prompt when the tip is empty.
                BindPhoneFragment.this.areaCode = areaCode.getArea_code();
                areaCodeButton.setText(BindPhoneFragment.this.areaCode);
                String tip = areaCode.getMobile_length_input_tip();
                if (TextUtils.isEmpty(tip)) {
                    phoneEdit.setHint(R.string.rastar_sdk_please_input_phone);
                } else {
                    phoneEdit.setHint(tip);
                }
                // Moves the picked entry to the front of the list handed to the popup.
                areaCodes.remove(areaCode);
                areaCodes.add(0, areaCode);
                if (BIND_TYPE_BIND == bindType) {
                    RastarSdkTrack.getInstance().eventTracking("click_bindphone_areacode", null);
                } else if (BIND_TYPE_CHANGE == bindType) {
                    RastarSdkTrack.getInstance().eventTracking("click_changephone_areacode", null);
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
     * Countdown trace: arg1 60 shows 60 seconds and posts 59 one second later, and so on until 1
     * posts 0; at 0 the send label is restored and the button enabled, so the wait is about 60
     * seconds. A null button stops the chain because nothing is posted again.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int interval = msg.arg1;
                if (this.sendVcodeButton != null) {
                    if (interval == 0) {
                        this.sendVcodeButton.setText(R.string.rastar_sdk_send);
                        this.sendVcodeButton.setEnabled(true);
                        this.sendVcodeButton.requestLayout();
                    } else {
                        this.sendVcodeButton.setText(String.format(resendFormat, interval));
                        this.handler.sendMessageDelayed(this.handler.obtainMessage(1, interval - 1, 0), 1000);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first hides the current tip, so a tip stays visible only until the next
        // interaction.
        tipsView.setVisibility(View.INVISIBLE);

        int id = v.getId();
        if (id == RSTitleBar.ID_BACK) {
            if (getActivity() != null) {
                CommonUtil.hideSoftKeyboard(getActivity(), titleBar);
            }
            back();
            return;
        }

        if (id == RSTitleBar.ID_CLOSE) {
            exit();
            return;
        }

        if (id == R.id.rs_ibtn_float_bind_phone_email_clear) {
            // 清空
            phoneEdit.setText("");
        } else if (id == R.id.rs_btn_float_bind_phone_send_vcode) {
            // 发送短信
            sendVcode();
        } else if (id == R.id.rs_ibtn_float_bind_phone_pwd_visibility) {
            // 密码可视化
            Object pwdVisibility = pwdVisibilityButton.getTag();
            // A missing tag counts as hidden, so the first tap reveals the password.
            if (pwdVisibility == null || !(Boolean) pwdVisibility) {
                this.pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Moves the cursor back to the end of the text after the transformation method
                // changes.
                this.pwdEdit.setSelection(this.pwdEdit.getText().length());
                this.pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
                this.pwdVisibilityButton.setTag(true);
            } else {
                this.pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                this.pwdEdit.setSelection(this.pwdEdit.getText().length());
                this.pwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
                this.pwdVisibilityButton.setTag(false);
            }
        } else if (id == R.id.rs_btn_float_bind_phone_bind) {
            // 绑定
            if (getActivity() != null) {
                CommonUtil.hideSoftKeyboard(getActivity(), this.pwdEdit);
            }
            bindPhone();
        } else if (id == R.id.rs_btn_float_bind_phone_area_code) {
            // 区号选择
            showAreaCodePicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the arguments are read and before onCreateView, because
        // initViews calls presenter.loadAreaCodes.
        setPresenter(new MobileBindPresenter(getActivity(), this));

        Bundle args = getArguments();
        if (args != null) {
            bindType = args.getInt(BIND_TYPE_KEY, DEFAULT_BIND_TYPE);
            oldPhone = args.getString(OLD_PHONE_KEY, "");
            backLevel = args.getInt(BACK_LEVEL_KEY, 1);
        }
        // Built here and not in handleMessage, so each countdown tick only formats a number into
        // it.
        this.resendFormat = getString(R.string.rastar_sdk_resend) + " %ds";

        AccountInfo accountInfo = InternalAPI.getCurrentAccountInfo();
        // A missing account or an isPasswordSet of 0 leaves passwordSet false, and the password
        // field is then shown and required.
        this.passwordSet = accountInfo != null && accountInfo.getIsPasswordSet() != 0;

        // Requests the area code data cached in RastarSdkCore, which showAreaCodePicker reads
        // before it falls back to a presenter load.
        RastarSdkCore.getInstance().requestMobileAreaCodeData(requireActivity().getApplicationContext(), null, null);

        if (BIND_TYPE_BIND == bindType) {
            RastarSdkTrack.getInstance().eventTracking("show_bindphone_index", null);
        } else if (BIND_TYPE_CHANGE == bindType) {
            RastarSdkTrack.getInstance().eventTracking("show_changephone_index", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rastar_sdk_fragment_float_bind_phone, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending countdown messages are removed so a delayed tick cannot touch this view after it
        // is destroyed; the handler holds this fragment as its callback.
        presenter.unSubscribe();
        if (this.handler.hasMessages(1)) {
            this.handler.removeMessages(1);
        }
    }

    @Override
    public void showPhone(String tips) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(tips);
    }

    @Override
    public void showCode(String tips) {
        // Clears the chosen area code, so validatePhone fails with the area code tip until the
        // user picks a new one.
        areaCodeButton.setText(R.string.rastar_sdk_choose_area_code);
        areaCodeButton.setEnabled(true);
        areaCode = null;
    }

    @Override
    public void showCountdown(int allowType) {
        // The numbers match what sendVcode (3) and bindPhone (4) pass to checkCaptcha, so each
        // step continues only from its own check.
        if (3 == allowType) {
            requestVcode();
        } else if (4 == allowType) {
            submit();
        }
    }

    @Override
    public void showNotice(String tips) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(tips);
        // Moves focus to the code field so the user can type the code.
        vcodeEdit.requestFocus();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(int allowType, String reason) {
        showPhone(reason);

        if (1 == allowType || 3 == allowType) {
            if (this.handler.hasMessages(1)) {
                this.handler.removeMessages(1);
            }
            sendVcodeButton.setText(R.string.rastar_sdk_send);
            sendVcodeButton.setEnabled(true);
            sendVcodeButton.requestLayout();
        } else {
            bindButton.setEnabled(true);
        }
    }

    @Override
    public void hideLoading() {
        // Reached on success. It opens SuccessFragment with TYPE_BIND_PHONE for a bind or
        // TYPE_CHANGE_PHONE for a change, one back level deeper; a backLevel of 1 becomes 2.
        Bundle args = new Bundle();
        if (bindType == BIND_TYPE_BIND) {
            RastarSdkTrack.getInstance().eventTracking("bind_phone_success", null);
            args.putInt(SuccessFragment.EXTRA_VIEW_TYPE, SuccessFragment.TYPE_BIND_PHONE);
        } else {
            RastarSdkTrack.getInstance().eventTracking("bind_changephone_success", null);
            args.putInt(SuccessFragment.EXTRA_VIEW_TYPE, SuccessFragment.TYPE_CHANGE_PHONE);
        }
        // The new level is written under the same key this fragment read, so the success screen
        // gets the incremented value.
        args.putInt(BACK_LEVEL_KEY, backLevel + 1);

        openNewFragmentWithoutAnimation(SuccessFragment.newInstance(args));
    }

    @Override
    public void showAreaCodes(MobileAreaCodeData mobileAreaCodeData) {
        // Skips updates once the fragment is detached.
        if (isDetached()) {
            return;
        }

        // Enabled here in both branches, which also undoes the disabling done by
        // showAreaCodePicker before its load.
        areaCodeButton.setEnabled(true);
        // A default code selects itself, fills the button and sets the phone hint from the default
        // length tip, so the user does not need to pick one.
        if (mobileAreaCodeData != null && !TextUtils.isEmpty(mobileAreaCodeData.getDefault_area_code())) {
            areaCode = mobileAreaCodeData.getDefault_area_code();
            areaCodeButton.setText(areaCode);
            String tip = mobileAreaCodeData.getDefault_mobile_length_input_tip();
            if (TextUtils.isEmpty(tip)) {
                phoneEdit.setHint(R.string.rastar_sdk_please_input_phone);
            } else {
                phoneEdit.setHint(tip);
            }
            if (BIND_TYPE_BIND == bindType) {
                RastarSdkTrack.getInstance().eventTracking("click_bindphone_areacode", null);
            } else if (BIND_TYPE_CHANGE == bindType) {
                RastarSdkTrack.getInstance().eventTracking("click_changephone_areacode", null);
            }
        } else {
            // With no data or no default code the choice is cleared; if the user had asked for the
            // picker while data was missing, it is opened now, and with data cached it shows the
            // list.
            areaCode = null;
            areaCodeButton.setText(R.string.rastar_sdk_choose_area_code);
            // Cleared before the call so showAreaCodePicker can set it again if the data is still
            // not cached.
            if (pendingAreaCodeRequest) {
                pendingAreaCodeRequest = false;
                showAreaCodePicker();
            }
        }
    }

    @Override
    public void setPresenter(PhoneAreaContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initViews(View root) {
        titleBar = root.findViewById(R.id.rs_tb_float_bind_phone);
        phoneEdit = root.findViewById(R.id.rs_et_float_bind_phone_phone);
        areaCodeButton = root.findViewById(R.id.rs_btn_float_bind_phone_area_code);
        vcodeEdit = root.findViewById(R.id.rs_et_float_bind_phone_verification_code);
        sendVcodeButton = root.findViewById(R.id.rs_btn_float_bind_phone_send_vcode);
        pwdEdit = root.findViewById(R.id.rs_et_float_bind_phone_pwd);
        pwdVisibilityButton = root.findViewById(R.id.rs_ibtn_float_bind_phone_pwd_visibility);
        tipsView = root.findViewById(R.id.rs_tv_float_bind_phone_tips);
        root.findViewById(R.id.rs_ibtn_float_bind_phone_email_clear).setOnClickListener(this);
        bindButton = root.findViewById(R.id.rs_btn_float_bind_phone_bind);
        phoneContent = root.findViewById(R.id.rs_ll_float_bind_phone_phone_content);
        pwdContent = root.findViewById(R.id.rs_ll_float_bind_phone_pwd_content);
        // Only accounts without a password must set one while binding; a hidden block makes
        // validatePassword pass.
        pwdContent.setVisibility(passwordSet ? View.GONE : View.VISIBLE);

        sendVcodeButton.setOnClickListener(this);
        pwdVisibilityButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        areaCodeButton.setOnClickListener(this);

        forbidCNInput(pwdEdit);

        // One shared watcher hides the tip on any edit of phone, code or password, matching the
        // behavior of onClick.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipsView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        phoneEdit.addTextChangedListener(textWatcher);
        vcodeEdit.addTextChangedListener(textWatcher);
        pwdEdit.addTextChangedListener(textWatcher);
        ImageView vcodeImageView = root.findViewById(R.id.rs_iv_float_bind_phone_vcode_icon);
        ImageView pwdImageView = root.findViewById(R.id.rs_iv_float_bind_phone_pwd_icon);
        // These extra watchers only change the leading icons of the code and password fields.
        vcodeEdit.addTextChangedListener(new InputIconWatcher(vcodeImageView, R.mipmap.rastar_sdk_ic_input_vcode, R.mipmap.rastar_sdk_ic_input_vcode_s));
        pwdEdit.addTextChangedListener(new InputIconWatcher(pwdImageView, R.mipmap.rastar_sdk_ic_input_pwd, R.mipmap.rastar_sdk_ic_input_pwd_s));

        // Starts masked, which matches the null tag that the visibility toggle in onClick treats
        // as hidden.
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        tipsView.setVisibility(View.INVISIBLE);
        if (bindType == BIND_TYPE_BIND) {
            titleBar.setTitleText(R.string.rastar_sdk_bind_phone);
        } else if (bindType == BIND_TYPE_CHANGE) {
            titleBar.setTitleText(R.string.rastar_sdk_change_phone);
        }

        // Runs last so every view used by showAreaCodes and showCode is already bound when the
        // load reports back.
        presenter.loadAreaCodes(requireActivity(), true);
    }
}
