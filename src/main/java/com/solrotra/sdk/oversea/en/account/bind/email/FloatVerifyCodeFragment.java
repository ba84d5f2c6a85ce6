/*
 * Runs the verification-code step for five account flows, picked by an int read from the arguments
 * in onCreate: forget password, change password, change bound email, change phone and set
 * password. The send button either asks the presenter for a code through checkOld, or first passes
 * a captcha through CaptchaManager and then hands its result to submitChange. Either way it starts
 * a 60-second countdown, driven by messages that this fragment posts to and handles on a
 * main-thread Handler. The next button validates the typed code, locks the inputs and calls
 * updateInfo or changeName. The presenter answers through showError, showName, showAvatar and
 * showEmail, and showEmail opens the follow-up fragment with a bundle built for the current type.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.captcha.CaptchaManager;
import com.solrotra.sdk.oversea.en.captcha.SmsCodeCallback;
import com.solrotra.sdk.oversea.en.floatwindow.contract.ModifyContract;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.account.presenter.VerifyCodePresenter;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码界面
 */

public class FloatVerifyCodeFragment extends BaseFragment implements ModifyContract.ModifyView, Handler.Callback {
    /**
     * Callers pass one of these TYPE_ values under EXTRA_TYPE; any other value, or a missing
     * argument, leaves extraType at -1, so no title or type branch in onClick matches.
     */
    public static final int TYPE_FORGET_PWD = 1;
    public static final int TYPE_CHANGE_PWD = 2;
    public static final int TYPE_CHANGE_BIND = 3;
    public static final int TYPE_CHANGE_PHONE = 4;
    public static final int TYPE_SET_PWD = 5;
    public static final String EXTRA_TYPE = "extra_type";
    private static final int MSG_COUNTDOWN = 1;

    /**
     * Built on the main looper with this fragment as its callback, so countdown messages run
     * handleMessage on the UI thread, where the send button can be changed.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper(), this);

    private EditText etVcode;
    private Button btnSend;
    private TextView tvErrorTips;
    private Button btnNext;

    /**
     * -1 means no type was given; the value is read once in onCreate and then used by initViews,
     * onClick and showEmail.
     */
    private int extraType = -1;
    private ModifyContract.Presenter presenter;

    /**
     * Holds the trimmed code captured by checkVcodeInput, which the next-button branch then sends
     * to the presenter.
     */
    private String vcode;

    /**
     * Filled in onCreate as the localized resend text plus " %ds"; handleMessage puts the seconds
     * left into it, so the label ends in e.g. " 45s".
     */
    private String countdownFormat = "";

    /**
     * Arguments are attached only when non-null, so a null bundle leaves extraType at -1.
     */
    public static FloatVerifyCodeFragment newInstance(Bundle args) {

        FloatVerifyCodeFragment fragment = new FloatVerifyCodeFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void setPresenter(ModifyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initViews(View contentView) {
        RSTitleBar titleBar = contentView.findViewById(R.id.rs_tb_float_verify_code);
        etVcode = contentView.findViewById(R.id.rs_et_float_verify_code_vcode);
        btnSend = contentView.findViewById(R.id.rs_btn_float_verify_code_send);
        tvErrorTips = contentView.findViewById(R.id.rs_tv_verify_code_error_tips);
        btnNext = contentView.findViewById(R.id.rs_btn_float_verify_code_next);
        ImageView iconView = contentView.findViewById(R.id.rs_iv_float_verify_code_icon);
        // Both buttons report to this fragment's onClick, which tells them apart by view id.
        btnSend.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides a shown error, so an old message does not stay under a newly
                // typed code.
                tvErrorTips.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // 验证码
        etVcode.addTextChangedListener(textWatcher);
        // A second watcher on the same field, given the icon view and the two vcode drawables.
        etVcode.addTextChangedListener(new InputIconWatcher(iconView,
                R.mipmap.rastar_sdk_ic_input_vcode,
                R.mipmap.rastar_sdk_ic_input_vcode_s));

        // This relies on extraType having been read in onCreate. Forget and change password share
        // one title, and an unknown type keeps the layout's title.
        if (TYPE_CHANGE_BIND == extraType) {    // 修改绑定邮箱
            titleBar.setTitle(R.string.rastar_sdk_change_bound_email);
        } else if (TYPE_FORGET_PWD == extraType || TYPE_CHANGE_PWD == extraType) {
            titleBar.setTitle(R.string.rastar_sdk_change_pwd);
        } else if (TYPE_CHANGE_PHONE == extraType) {
            titleBar.setTitle(R.string.rastar_sdk_change_phone);
        } else if (TYPE_SET_PWD == extraType) {
            titleBar.setTitle(R.string.rastar_sdk_set_pwd);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_float_verify_code, container, false);
        initViews(view);
        return view;
    }

    /**
     * Only rejects an empty code after trimming, so "   " fails and shows the incorrect-code tip;
     * length and format are left to the presenter.
     */
    private boolean checkVcodeInput() {
        vcode = etVcode.getText().toString().trim();
        if (TextUtils.isEmpty(vcode)) {
            tvErrorTips.setText(R.string.rastar_sdk_vcode_incorrect_tips);
            tvErrorTips.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * 申请验证码
     */
    private void requestVcodeForType(String vType) {
        // Disabled before the request so repeated taps cannot start a second countdown chain;
        // handleMessage enables it again at 0, and showError does so at once.
        btnSend.setEnabled(false);
        // arg1 is the starting second count, and the first message is handled right away, showing
        // 60s before any reply arrives.
        countdownHandler.sendMessage(countdownHandler.obtainMessage(MSG_COUNTDOWN, 60, 0));
        presenter.checkOld(vType);
    }

    /**
     * 申请短信验证码
     */
    private void requestSmsCode(final String type) {
        btnSend.setEnabled(false);
        // "change_bind" maps to the change-bind SMS key; every other type, here only "change_pwd",
        // uses the password-update key.
        String key;
        if ("change_bind".equals(type)) {
            key = CaptchaManager.SMS_CHANGE_BIND;
        } else {
            key = CaptchaManager.SMS_UP_PWD;
        }
        // 1. 获取验证码信息
        CaptchaManager.getInstance().verifyCaptcha(requireActivity(), key, new SmsCodeCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // 2. 申请验证码
                countdownHandler.sendMessage(countdownHandler.obtainMessage(MSG_COUNTDOWN, 60, 0));
                // The countdown starts only after the captcha succeeds, and the captcha result
                // goes to submitChange together with the type.
                presenter.submitChange(type, data);
            }

            @Override
            public void onCancel() {
                // No countdown was started on this path, so cancel and error only need to restore
                // the send button.
                btnSend.setEnabled(true);
            }

            @Override
            public void onError(int code, String msg) {
                btnSend.setEnabled(true);
            }

        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onClick(View v) {
        // Clears any old error before each click is handled, whichever button it came from.
        tvErrorTips.setVisibility(View.GONE);
        int id = v.getId();
        if (getActivity() != null) {
            CommonUtil.hideSoftKeyboard(getActivity(), v);
        }
        // The title bar's ID_BACK and ID_CLOSE ids are matched here alongside the layout's own
        // buttons.
        if (id == RSTitleBar.ID_BACK) {
            back();
        } else if (id == RSTitleBar.ID_CLOSE) {
            exit();

        } else if (id == R.id.rs_btn_float_verify_code_send) {
            // Forget password and change bind request the code through checkOld with no captcha.
            // Change password, change phone and set password go through the SMS captcha first, and
            // change phone uses the "change_bind" type, so it gets the change-bind key.
            if (TYPE_FORGET_PWD == extraType) { // 忘记密码
                requestVcodeForType("forget_pwd");
            } else if (TYPE_CHANGE_PWD == extraType) {
                RastarSdkTrack.getInstance().eventTracking("click_changepasswordver_phone_send",null);
                requestSmsCode("change_pwd");
            } else if (TYPE_CHANGE_BIND == extraType) { // 绑定邮箱
                requestVcodeForType("change_bind");
            } else if (TYPE_CHANGE_PHONE == extraType) {
                RastarSdkTrack.getInstance().eventTracking("click_changephonever_send",null);
                requestSmsCode("change_bind");
            } else if (TYPE_SET_PWD == extraType) {
                requestSmsCode("change_pwd");
                RastarSdkTrack.getInstance().eventTracking("click_setpasswordver_send",null);
            }

        } else if (v.getId() == btnNext.getId()) {
            if (checkVcodeInput()) {
                if (getActivity() != null) {
                    CommonUtil.hideSoftKeyboard(getActivity(), btnNext);
                }

                // Locked to block a second submit. showAvatar and showEmail unlock all three;
                // showError restores only the send button.
                etVcode.setEnabled(false);
                btnSend.setEnabled(false);
                btnNext.setEnabled(false);

                // 忘记密码
                if (TYPE_FORGET_PWD == extraType) {
                    // Forget password and change bind submit through updateInfo, the other three
                    // through changeName. Change phone sends "change_bind", and set password sends
                    // "change_pwd" like change password.
                    presenter.updateInfo("forget_pwd",
                            vcode);
                } else if (TYPE_CHANGE_BIND == extraType) { // 绑定邮箱
                    presenter.updateInfo("change_bind",
                            vcode);
                } else if (TYPE_CHANGE_PWD == extraType) {
                    RastarSdkTrack.getInstance().eventTracking("click_changepasswordver_phone_next",null);
                    presenter.changeName("change_pwd",
                            vcode);
                } else if (TYPE_CHANGE_PHONE == extraType) {
                    RastarSdkTrack.getInstance().eventTracking("click_changephonever_next",null);
                    presenter.changeName("change_bind", vcode);
                } else if (TYPE_SET_PWD == extraType) {
                    RastarSdkTrack.getInstance().eventTracking("click_setpasswordver_next",null);
                    presenter.changeName("change_pwd", vcode);
                }
            }

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes return false, so the Handler falls back to its own handling.
        if (msg.what != MSG_COUNTDOWN) {
            return false;
        }
        // btnSend is assigned only in initViews, so a message that arrives before the view exists
        // is consumed with no effect, and the chain ends there.
        if (btnSend != null) {
            // arg1 is the seconds left. Each message shows it and re-posts itself with one less
            // after 1000 ms. Starting from 60, the label reads "… 60s" down to "… 1s", and the
            // button comes back about 60 s after sending. The chain stops only at 0 or when
            // MSG_COUNTDOWN is removed in showError or onDestroyView.
            int countdown = msg.arg1;
            // At 0 nothing is posted again; the label goes back to the send text and a new layout
            // pass is requested for the changed label.
            if (countdown == 0) {
                btnSend.setText(R.string.rastar_sdk_send);
                btnSend.setEnabled(true);
                btnSend.requestLayout();
            } else {
                btnSend.setText(String.format(countdownFormat, countdown));
                countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(MSG_COUNTDOWN, countdown - 1, 0), 1000);
            }
        }
        return true;
    }

    @Override
    public void showError(String msg) {
        // Shows the error, stops the countdown and restores the send button at once, so the user
        // can ask for a new code without waiting.
        tvErrorTips.setVisibility(View.VISIBLE);
        tvErrorTips.setText(msg);
        if (countdownHandler.hasMessages(MSG_COUNTDOWN)) {
            countdownHandler.removeMessages(MSG_COUNTDOWN);
        }
        // 相关数据恢复原来状态
        btnSend.setEnabled(true);
        btnSend.setText(R.string.rastar_sdk_send);
        btnSend.requestLayout();
    }

    @Override
    public void showName(String msg) {
        // Only shows the message; the field and buttons keep whatever state they had.
        tvErrorTips.setVisibility(View.VISIBLE);
        tvErrorTips.setText(msg);
    }

    @Override
    public void showAvatar(String msg) {
        tvErrorTips.setVisibility(View.VISIBLE);
        tvErrorTips.setText(msg);
        // Shows the message and unlocks the field and both buttons, so the user can fix the code
        // and submit again.
        etVcode.setEnabled(true);
        btnSend.setEnabled(true);
        btnNext.setEnabled(true);
    }

    @Override
    public void showEmail(String data) {
        Bundle bundle = new Bundle();
        // 申请验证码的三个按钮恢复原状态
        etVcode.setEnabled(true);
        btnSend.setEnabled(true);
        btnNext.setEnabled(true);

        // For forget password, data is decoded with SDKUtils.decodeSpecial and parsed as JSON. A
        // non-empty "old_bind_v" is passed on as "extra_email", and a parse failure only prints
        // the stack trace, so the reset page still opens without the email.
        if (TYPE_FORGET_PWD == extraType) {
            bundle.putInt("param_back_level", 3);
            if (!TextUtils.isEmpty(data)) {
                data = SDKUtils.decodeSpecial(data);
                try {
                    JSONObject jo = new JSONObject(data);
                    String oldBindValue = jo.optString("old_bind_v");
                    if (!TextUtils.isEmpty(oldBindValue)) {
                        bundle.putString("extra_email", oldBindValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bundle.putInt(ChangePwdFragment.EXTRA_TYPE, ChangePwdFragment.TYPE_RESET);
            openNewFragmentWithoutAnimation(ChangePwdFragment.newInstance(bundle));
        } else if (TYPE_CHANGE_BIND == extraType) {
            // Change bind passes the old address under PARAM_OLD_EMAIL, read from data the same
            // way as for forget password, and uses back level 2.
            bundle.putInt(BindEmailFragment.PARAM_BIND_TYPE, BindEmailFragment.TYPE_CHANGE_BIND);
            bundle.putInt("param_back_level", 2);
            if (!TextUtils.isEmpty(data)) {
                data = SDKUtils.decodeSpecial(data);
                try {
                    JSONObject jo = new JSONObject(data);
                    String oldBindValue = jo.optString("old_bind_v");
                    if (!TextUtils.isEmpty(oldBindValue)) {
                        bundle.putString(BindEmailFragment.PARAM_OLD_EMAIL, oldBindValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            openNewFragmentWithoutAnimation(BindEmailFragment.newInstance(bundle));
        } else if (TYPE_CHANGE_PWD == extraType) {
            // Change password ignores data and opens the change page with back level 3.
            bundle.putInt("param_back_level", 3);
            bundle.putInt(ChangePwdFragment.EXTRA_TYPE, ChangePwdFragment.TYPE_CHANGE);
            openNewFragmentWithoutAnimation(ChangePwdFragment.newInstance(bundle));
        } else if (TYPE_CHANGE_PHONE == extraType) {
            bundle.putInt(BindPhoneFragment.BIND_TYPE_KEY, BindPhoneFragment.BIND_TYPE_CHANGE);
            // Only change phone derives its back level, as one more than this fragment's
            // mBackLevel; the other types use fixed numbers.
            bundle.putInt("param_back_level", mBackLevel + 1);
            openNewFragmentWithoutAnimation(BindPhoneFragment.newInstance(bundle));
        } else if (TYPE_SET_PWD == extraType) {
            bundle.putInt("param_back_level", 2);
            bundle.putInt(ChangePwdFragment.EXTRA_TYPE, ChangePwdFragment.TYPE_SET);
            openNewFragmentWithoutAnimation(ChangePwdFragment.newInstance(bundle));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before any view or click exists, so the send and next
        // paths always find it set.
        setPresenter(new VerifyCodePresenter(getActivity(), this));
        countdownFormat = getString(R.string.rastar_sdk_resend) + " %ds";

        Bundle args = getArguments();
        if (args != null) {
            extraType = args.getInt(EXTRA_TYPE, -1);
        }

        // With no valid type the fragment goes back when canGoBack() allows it; otherwise it stays
        // open with the layout's title.
        if (extraType == -1) {
            if (canGoBack()) {
                back();
            }
        }

        // Page-show tracking events are sent only for change phone, set password and change
        // password.
        if (TYPE_CHANGE_PHONE == extraType) {
            RastarSdkTrack.getInstance().eventTracking("show_changephonever_index",null);
        } else if (TYPE_SET_PWD == extraType) {
            RastarSdkTrack.getInstance().eventTracking("show_setpasswordver_index",null);
        } else if (TYPE_CHANGE_PWD == extraType) {
            RastarSdkTrack.getInstance().eventTracking("show_changepasswordver_phone_index",null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending countdown message, which would otherwise keep posting itself every
        // second after the view is gone.
        if (countdownHandler.hasMessages(MSG_COUNTDOWN)) {
            countdownHandler.removeMessages(MSG_COUNTDOWN);
        }
    }
}
