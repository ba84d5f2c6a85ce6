/*
 * Lets the user enter a new password twice and submit it, after a verified email or phone reset or
 * as a password change. The type, email and phone come from the arguments, which
 * ResetPwdVerifyFragment fills when verification succeeds. Submit checks that the two fields match
 * and calls the presenter method chosen by the type. On success the presenter calls
 * onResetSuccess, which opens SuccessPageFragment with the arguments carried forward. The
 * title-bar back button and the back key both open the same dialog, and the page is left only when
 * the user picks the option to reset next time.
 */
package com.solrotra.sdk.oversea.en.login;

import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.en.input.InputIconWatcher;
import com.solrotra.sdk.oversea.en.userlogin.contract.ResetPwdContract;
import com.solrotra.sdk.oversea.en.account.ResetPwdPresenter;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

public class SetPwdFragment extends BaseFragment implements ResetPwdContract.ResetPwdView {

    /** The way to reset the password, see {@link #TYPE_FORGET}, {@link #TYPE_CHANGE} and {@link #TYPE_FORGET_PHONE}. */
    public static final String EXTRA_TYPE = "extra_type";

    /** Forget password reset flow (email verification). */
    public static final int TYPE_FORGET = 1;
    /** Change password flow. */
    public static final int TYPE_CHANGE = 2;
    /** Forget password reset flow via phone number. */
    public static final int TYPE_FORGET_PHONE = 3;

    private View snackbarAnchor;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ImageButton newPwdVisibilityButton;
    private ImageButton confirmPwdVisibilityButton;

    private Button submitButton;

    private ResetPwdContract.ResetPwdPresenterContract presenter;

    private int type = TYPE_FORGET;
    /**
     * Stays empty when the argument is missing; it is passed to both resetPwdByEmail and
     * changePwd.
     */
    private String email = "";
    /**
     * Stays empty when the argument is missing; it is read only by the TYPE_FORGET_PHONE submit.
     */
    private String phone = "";

    public static SetPwdFragment newInstance(Bundle args) {
        SetPwdFragment fragment = new SetPwdFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without this key the type falls back to TYPE_FORGET, the email reset.
            type = arguments.getInt(EXTRA_TYPE, TYPE_FORGET);
            email = arguments.getString("extra_email", "");
            phone = arguments.getString("extra_phone", "");
        }

        if (TYPE_FORGET_PHONE == type) {
            RastarSdkTrack.getInstance().eventTracking("show_forgetpassword_set_index", null);
        }

        setPresenter(new ResetPwdPresenter(requireActivity(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_set_pwd, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == RSTitleBar.BACK_BUTTON_ID) {
            // Both fields are cleared before the dialog opens, so a user who chooses to continue
            // comes back to empty fields.
            newPwdEdit.setText("");
            confirmPwdEdit.setText("");
            showExitConfirm();
        } else if (v.getId() == newPwdVisibilityButton.getId()) {
            // The visibility state is kept in the button's tag, where Boolean.TRUE means the text
            // is shown in plain form.
            if (isPasswordVisible(newPwdVisibilityButton)) {
                newPwdVisibilityButton.setTag(Boolean.FALSE);
                newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Moves the cursor to the end of the text after the transformation is changed.
                newPwdEdit.setSelection(newPwdEdit.getText().length());
                newPwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                newPwdVisibilityButton.setTag(Boolean.TRUE);
                newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPwdEdit.setSelection(newPwdEdit.getText().length());
                newPwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
        } else if (v.getId() == confirmPwdVisibilityButton.getId()) {
            if (isPasswordVisible(confirmPwdVisibilityButton)) {
                confirmPwdVisibilityButton.setTag(Boolean.FALSE);
                confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                confirmPwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye_2);
            } else {
                confirmPwdVisibilityButton.setTag(Boolean.TRUE);
                confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                confirmPwdVisibilityButton.setImageResource(R.mipmap.rastar_sdk_ic_input_eye);
            }
        } else if (v.getId() == submitButton.getId()) {
            // The trimmed new password is sent; because checkPasswords also compares trimmed text,
            // "abc " and "abc" count as a match.
            if (checkPasswords()) {
                if (TYPE_FORGET == type) {
                    presenter.resetPwdByEmail(email, newPwdEdit.getText().toString().trim());
                } else if (TYPE_CHANGE == type) {
                    // The change flow also uses the email argument, which is empty unless the
                    // caller set it.
                    presenter.changePwd(email, newPwdEdit.getText().toString().trim());
                } else if (TYPE_FORGET_PHONE == type) {
                    presenter.resetPwdByPhone(phone, newPwdEdit.getText().toString().trim());
                    RastarSdkTrack.getInstance().eventTracking("click_forgetpassword_set_submit", null);
                }
            }
        }
    }

    /**
     * Checks if the new password is empty or does not match the confirmation.
     *
     * @return {@code true} if both fields are valid; {@code false} otherwise.
     */
    private boolean checkPasswords() {
        // Tips are checked in order: an empty new password, then an empty confirmation, then a
        // mismatch, and only the first failure is shown.
        final String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showTips(getString(R.string.rastar_sdk_enter_new_pwd));
            return false;
        }
        final String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showTips(getString(R.string.rastar_sdk_enter_new_pwd_again));
            return false;
        }
        if (!confirmPwd.equals(newPwd)) {
            showTips(getString(R.string.rastar_sdk_two_times_pwd_no_match));
            return false;
        }
        return true;
    }

    @Override
    public void showTips(String tips) {
        showSnackbarTips(snackbarAnchor, tips);
    }

    @Override
    public void onResetFailed(int action, String msg) {
        // The action code is ignored, and only the message is shown.
        showTips(msg);
    }

    @Override
    public void onResetSuccess(int type) {
        newPwdEdit.setText("");
        confirmPwdEdit.setText("");
        // The arguments are copied into a new Bundle, so this fragment's own arguments are left
        // unchanged.
        Bundle arguments = new Bundle();
        if (getArguments() != null) {
            arguments.putAll(getArguments());
        }
        arguments.putInt(SuccessPageFragment.PARAM_SUCCESS_VIEW_TYPE, SuccessPageFragment.TYPE_CHANGE_PWD);
        // The success page records one level more than this fragment's mBackLevel.
        arguments.putInt("param_back_level", mBackLevel + 1);
        openNewFragmentWithoutAnimation(SuccessPageFragment.newInstance(arguments));
    }

    @Override
    public void setPresenter(ResetPwdContract.ResetPwdPresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Handles the back key by showing the exit confirmation dialog.
     *
     * @return always {@code true}, the event is consumed.
     */
    @Override
    public boolean onBackPressed() {
        showExitConfirm();
        return true;
    }

    private void initViews(View view) {
        snackbarAnchor = view.findViewById(R.id.rs_gl_snackbar_tips_anchor);

        RSTitleBar titleBar = view.findViewById(R.id.rs_tb_set_pwd);
        newPwdEdit = view.findViewById(R.id.rs_et_set_pwd_pwd);
        newPwdVisibilityButton = view.findViewById(R.id.rs_ibtn_set_pwd_pwd_visibility);
        confirmPwdEdit = view.findViewById(R.id.rs_et_set_pwd_again_pwd);
        confirmPwdVisibilityButton = view.findViewById(R.id.rs_ibtn_set_pwd_again_pwd_visibility);
        submitButton = view.findViewById(R.id.rs_btn_set_pwd_submit);

        // Only TYPE_FORGET and TYPE_CHANGE set a title here, so TYPE_FORGET_PHONE keeps the
        // layout's own title and hints.
        if (TYPE_FORGET == type) {
            titleBar.setTitle(R.string.rastar_sdk_forget_password);
            newPwdEdit.setHint(R.string.rastar_sdk_enter_new_pwd);
            confirmPwdEdit.setHint(R.string.rastar_sdk_enter_new_pwd_again);
        } else if (TYPE_CHANGE == type) {
            titleBar.setTitle(R.string.rastar_sdk_change_pwd);
        }

        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both fields start masked, which matches an empty tag that isPasswordVisible reads as
        // false.
        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        forbidCNInput(newPwdEdit);
        forbidCNInput(confirmPwdEdit);
        newPwdVisibilityButton.setOnClickListener(this);
        confirmPwdVisibilityButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        final ImageView iconPwd = view.findViewById(R.id.rs_iv_set_pwd_pwd_icon);
        final ImageView iconConfirmPwd = view.findViewById(R.id.rs_iv_set_pwd_again_pwd_icon);

        final TextWatcher watcher = new TextWatcher() {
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

        newPwdEdit.addTextChangedListener(watcher);
        confirmPwdEdit.addTextChangedListener(watcher);

        // Both password fields use the same pair of icons, each with its own watcher and icon
        // view.
        newPwdEdit.addTextChangedListener(new InputIconWatcher(
                iconPwd,
                R.mipmap.rastar_sdk_ic_input_pwd,
                R.mipmap.rastar_sdk_ic_input_pwd_s));

        confirmPwdEdit.addTextChangedListener(new InputIconWatcher(
                iconConfirmPwd,
                R.mipmap.rastar_sdk_ic_input_pwd,
                R.mipmap.rastar_sdk_ic_input_pwd_s));
    }

    /**
     * Shows an exit confirmation dialog. Choosing to reset next time leaves the page without resetting.
     */
    private void showExitConfirm() {
        // The negative button leaves the page through back(), while the positive button's listener
        // does nothing, so the user stays on the form.
        new AlertDialog(getActivity())
                .setMessage(R.string.rastar_sdk_not_reset_password_yet)
                .setNegativeButton(R.string.rastar_sdk_reset_next_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        back();
                    }
                })
                .setPositiveButton(R.string.rastar_sdk_continue_reset_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    /**
     * Checks whether the password is currently in visible text mode.
     *
     * @param visibilityView The view used to track visibility via its tag.
     * @return {@code true} if the password is visible, {@code false} otherwise.
     */
    private boolean isPasswordVisible(View visibilityView) {
        // Without a tag the password counts as hidden, as it is on first display.
        Object tag = visibilityView.getTag();
        if (tag == null) {
            return false;
        }

        try {
            // The tag's text is parsed, so Boolean.TRUE, or the string "true" in any letter case,
            // is read as visible and any other value as hidden.
            return Boolean.parseBoolean(String.valueOf(tag));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void showProgress(int state) {

    }
}
