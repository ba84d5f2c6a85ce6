/*
 * A fragment that shows the signed-in account's management screen: the user name, a masked email
 * and phone number, which Google, Facebook and Huawei bindings exist, and rows to bind a platform,
 * set or change the password, change the email or phone, or switch account. refreshAccountInfo
 * decides what each row shows from the account bind flags, the supported components and the
 * account's password flag. onClick then routes taps either to the presenter's sendCode for
 * platform binding or to other fragments opened without animation. The FloatMenuView callbacks
 * (showTip, showHint, showText) turn results into a SuccessFragment or a snackbar. The order is
 * fixed: onCreate sets the presenter, then onCreateView finds the views and only then refreshes
 * them, and the passwordSet value written by the refresh is what later clicks read.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.en.floatwindow.contract.FloatMenuContract;
import com.solrotra.sdk.oversea.en.account.presenter.PlatformBindPresenter;
import com.solrotra.sdk.oversea.en.userlogin.RastarUserImpl;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.utils.TypefaceHelper;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

/**
 * Implements the FloatMenuView contract so a FloatMenuContract.Presenter can report back, and
 * serves as the click listener for every row registered in initViews.
 */
public class AccountManagerFragment extends BaseFragment implements FloatMenuContract.FloatMenuView {

    private RSTitleBar titleBar;
    private TextView tipsText;
    private TextView unameText;
    private TextView emailText;
    private TextView phoneText;
    private View huaweiView;
    private View googleView;
    private View facebookView;
    private View rastarView;
    private View changePwdView;
    private View changeEmailView;
    private View bindPhoneView;
    private View changePhoneView;
    /**
     * The three status labels get their "(bound)" text once in initViews; refreshAccountInfo only
     * toggles their visibility.
     */
    private TextView googleStatusText;
    private TextView facebookStatusText;
    private TextView huaweiStatusText;
    private TextView pwdLabelText;

    /**
     * Every snackbar message from this screen is anchored to this view.
     */
    private View snackbarAnchor;

    /**
     * Written only by refreshAccountInfo and read by the password row click and its label, so it
     * reflects the account at the last refresh and not at click time.
     */
    private boolean passwordSet = false;

    /**
     * Assigned in onCreate through setPresenter; onClick dereferences it without a null check,
     * which holds because clicks can only come after onCreate.
     */
    public FloatMenuContract.Presenter presenter;

    /**
     * Does nothing unless the user is logged in. The dialog message depends on hadBoundAccount():
     * users with a bound account get a plain confirmation, while others get the guest
     * switch-account warning.
     */
    private void signOut() {
        if (RastarSdkUser.getInstance().hadLogin()) {
            // 弹出退出对话框
            FragmentActivity activity = getActivity();
            // The fragment may already be detached, in which case there is no activity to build
            // the dialog on, so it returns silently.
            if (activity == null) {
                return;
            }
            new AlertDialog(activity)
                    .setTitleText(R.string.rastar_sdk_prompt)
                    .setMessage(RastarSdkUser.getInstance().hadBoundAccount() ? R.string.rastar_sdk_ask_confirm_sign_out : R.string.rastar_sdk_guest_switch_account_tips)
                    .setPositiveButton(R.string.rastar_sdk_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again because the button can be tapped after the fragment
                            // has been detached; in that case neither exit nor the restart runs.
                            FragmentActivity activity = getActivity();
                            if(activity != null) {
                                exit();
                                // The login screen's result goes to the game's activity: this one is finishing.
                                RastarUserImpl.getInstance().restartSwitchAccount(InternalAPI.getMainActivity(),"",
                                        RastarSdkCore.getInstance().getGlobalCallback());
                            }
                        }
                    })
                    .setNegativeButton(R.string.rastar_sdk_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * The type values checked here are the same numbers onClick passes to presenter.sendCode, so
     * the success page is chosen for the platform that was just bound.
     */
    @Override
    public void showTip(int type) {
        Bundle arguments = new Bundle();
        // Only types 2, 3 and 325 set a view type, and 325 maps to TYPE_BIND_HUAWEI. Any other
        // type opens SuccessFragment with an empty bundle.
        if(2 == type) {
            arguments.putInt(SuccessFragment.EXTRA_VIEW_TYPE, SuccessFragment.TYPE_BIND_GOOGLE);
        } else if(3 == type) {
            arguments.putInt(SuccessFragment.EXTRA_VIEW_TYPE, SuccessFragment.TYPE_BIND_FACEBOOK);
        } else if(325 == type) {
            arguments.putInt(SuccessFragment.EXTRA_VIEW_TYPE, SuccessFragment.TYPE_BIND_HUAWEI);
        }

        openNewFragmentWithoutAnimation(SuccessFragment.newInstance(arguments));
    }

    /**
     * The type is ignored, so every hint shows the same user-cancelled message at the snackbar
     * anchor.
     */
    @Override
    public void showHint(int type) {
        showSnackbarTips(snackbarAnchor,R.string.rastar_sdk_user_canceled);
    }

    /**
     * Reads the current account and sets the title, tips and the visibility of every row. It
     * dereferences the view fields, so it can only run after initViews has found them. A null
     * account or user detail leaves the name, email and phone texts as they were and makes
     * passwordSet false.
     */
    public void refreshAccountInfo() {
        AccountInfo account = InternalAPI.getCurrentAccountInfo();

        UserDetail userDetail = account == null ? null : account.getUserDetail();

        if (userDetail != null) {
            // Example: a label "Account" and user name "player1" give "Account: player1".
            // indexOf(":") is 7, so the span greys characters 0 to 7, the label only, and the name
            // keeps the default colour.
            String tips = String.format("%s: %s", getString(R.string.rastar_sdk_text_account), userDetail.getUname());
            SpannableString spannableString = new SpannableString(tips);
            spannableString.setSpan(new ForegroundColorSpan(Color.argb(0xff, 0x66, 0x66, 0x66)), 0, tips.indexOf(":"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            unameText.setText(spannableString);
        }

        // 邮箱
        // 非邮箱注册用户，即以手机包括gmail、facebook登录等以第三方用户
        boolean isNonEmailUsers = !RastarSdkUser.getInstance().hadBoundAccount(4);
        // 谷歌
        boolean bindGoogle = RastarSdkUser.getInstance().hadBoundAccount(2);
        // 脸书
        boolean bindFacebook = RastarSdkUser.getInstance().hadBoundAccount(3);
        // 华为
        boolean bindHuawei = RastarSdkUser.getInstance().hadBoundAccount(325);
        boolean bindPhone = RastarSdkUser.getInstance().hadBoundAccount(8);

        // Any nonzero flag counts as a password being set, and a missing account counts as no
        // password.
        passwordSet = account == null ? false : account.getIsPasswordSet() != 0;

        boolean googleSupported = RastarSdkCore.getInstance().isComponentSupported("GOOGLE", "USER");
        boolean facebookSupported = RastarSdkCore.getInstance().isComponentSupported("FACEBOOK", "USER");
        // The Huawei row also needs the SDK's CCHID to equal "325", not just the component being
        // supported.
        boolean huaweiSupported = RastarSdkCore.getInstance().isComponentSupported("HUAWEI", "USER") && "325".equals(RastarSdkCore.getInstance().getCCHID());

        // Guest账户时显示
        if (isNonEmailUsers && !bindGoogle && !bindFacebook && !bindHuawei && !bindPhone) {
            // The guest branch is reached when there is no type 4 binding and no Google, Facebook,
            // Huawei or phone binding. The title asks to bind, every supported bind option plus
            // the email and phone bind rows are shown, and all change rows are hidden.
            titleBar.setTitleText(R.string.rastar_sdk_bind_account);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.rastar_sdk_guest_switch_account_tips);
            googleView.setVisibility(googleSupported ? View.VISIBLE : View.GONE);
            facebookView.setVisibility(facebookSupported ? View.VISIBLE : View.GONE);
            rastarView.setVisibility(View.VISIBLE);
            huaweiView.setVisibility(huaweiSupported ? View.VISIBLE : View.GONE);
            bindPhoneView.setVisibility(View.VISIBLE);
            changePwdView.setVisibility(View.GONE);
            changeEmailView.setVisibility(View.GONE);
            changePhoneView.setVisibility(View.GONE);
        } else {
            // From here on, at least one binding exists, or a type 4 binding does.
            titleBar.setTitleText(R.string.rastar_sdk_account_manager);
            // The hint to bind an email or phone is shown only when neither is bound.
            if (isNonEmailUsers && !bindPhone) {
                tipsText.setText(R.string.rastar_sdk_permit_bind_email_or_phone);
                tipsText.setVisibility(View.VISIBLE);
            } else {
                tipsText.setVisibility(View.GONE);
            }
            // Without a type 4 binding only the email bind row is offered. With one, the bind row
            // is replaced by the masked email plus the change-password and change-email rows.
            if (isNonEmailUsers) {
                rastarView.setVisibility(View.VISIBLE);
                changePwdView.setVisibility(View.GONE);
                changeEmailView.setVisibility(View.GONE);
            } else {
                rastarView.setVisibility(View.GONE);
                // 显示邮箱
                if(userDetail != null) {
                    String email = userDetail.getBind_v("email");
                    if(TextUtils.isEmpty(email)) {
                        emailText.setVisibility(View.GONE);
                    } else {
                        emailText.setVisibility(View.VISIBLE);
                        // The email is shown only after SDKUtils.encryptEmail, and it is greyed up
                        // to the colon in the same way as the user name.
                        String emailTips = String.format("%s: %s", getString(R.string.rastar_sdk_email_name), SDKUtils.encryptEmail(email));
                        SpannableString emailSpannable = new SpannableString(emailTips);
                        emailSpannable.setSpan(new ForegroundColorSpan(Color.argb(0xff, 0x66, 0x66, 0x66)), 0, emailTips.indexOf(":"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        emailText.setText(emailSpannable);
                    }
                }
                changePwdView.setVisibility(View.VISIBLE);
                // An email binding always labels the row "change password". A phone binding
                // further down may overwrite this label based on passwordSet, because that block
                // runs later.
                pwdLabelText.setText(R.string.rastar_sdk_change_pwd);
                changeEmailView.setVisibility(View.VISIBLE);
            }

            // Inside this branch, the condition for showing an unbound row is exactly the guest
            // test that already failed. So an unbound supported platform row ends up GONE, and
            // only bound rows stay, with their status label. The Facebook and Huawei blocks follow
            // the same pattern.
            if(googleSupported) {
                if (bindGoogle) {
                    googleStatusText.setVisibility(View.VISIBLE);
                    googleView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, not GONE, so the hidden status label still keeps its space in the
                    // row layout.
                    googleStatusText.setVisibility(View.INVISIBLE);
                    googleView.setVisibility(isNonEmailUsers && !bindFacebook && !bindHuawei && !bindPhone ? View.VISIBLE : View.GONE);
                }
            } else {
                googleView.setVisibility(View.GONE);
            }

            if (facebookSupported) {
                if (bindFacebook) {
                    facebookStatusText.setVisibility(View.VISIBLE);
                    facebookView.setVisibility(View.VISIBLE);
                } else {
                    facebookStatusText.setVisibility(View.INVISIBLE);
                    facebookView.setVisibility(isNonEmailUsers && !bindGoogle && !bindHuawei && !bindPhone ? View.VISIBLE : View.GONE);
                }
            } else {
                facebookView.setVisibility(View.GONE);
            }

            if (huaweiSupported) {
                if (bindHuawei) {
                    huaweiStatusText.setVisibility(View.VISIBLE);
                    huaweiView.setVisibility(View.VISIBLE);
                } else {
                    huaweiStatusText.setVisibility(View.INVISIBLE);
                    huaweiView.setVisibility(isNonEmailUsers && !bindGoogle && !bindFacebook && !bindPhone ? View.VISIBLE : View.GONE);
                }
            } else {
                huaweiView.setVisibility(View.GONE);
            }

            // A bound phone hides the bind-phone row and shows the masked number, the password row
            // and the change-phone row. Without one, only the bind-phone row is offered.
            if(bindPhone) {
                bindPhoneView.setVisibility(View.GONE);
                if(userDetail != null) {
                    // The number comes from RastarSdkUser rather than userDetail, but it is still
                    // read only when a user detail exists.
                    String mobile = RastarSdkUser.getInstance().getBind_v(8);
                    if(TextUtils.isEmpty(mobile)) {
                        phoneText.setVisibility(View.GONE);
                    } else {
                        phoneText.setVisibility(View.VISIBLE);
                        String phoneTips = String.format("%s: %s", getString(R.string.rastar_sdk_phone_number), SDKUtils.encryptPhone(mobile));
                        SpannableString phoneSpannable = new SpannableString(phoneTips);
                        phoneSpannable.setSpan(new ForegroundColorSpan(Color.argb(0xff, 0x66, 0x66, 0x66)), 0, phoneTips.indexOf(":"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        phoneText.setText(phoneSpannable);
                    }
                }
                changePwdView.setVisibility(View.VISIBLE);
                // The phone block runs last, so when both email and phone are bound the label
                // follows passwordSet: "change" if a password exists, "set" otherwise.
                pwdLabelText.setText(passwordSet ? R.string.rastar_sdk_change_pwd : R.string.rastar_sdk_set_pwd);
                changePhoneView.setVisibility(View.VISIBLE);
            } else {
                bindPhoneView.setVisibility(View.VISIBLE);
                changePhoneView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Each branch matches one view id registered in initViews, plus the title bar's back id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == RSTitleBar.ID_BACK) {
            exit();
        } else if (v.getId() == R.id.rs_ll_float_account_manager_google) {
            // The bind state is checked live at tap time, not from the flags of the last refresh,
            // so a stale row cannot start a second binding.
            if (RastarSdkUser.getInstance().hadBoundAccount(2)) {
                showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_already_bound_google);
            } else {
                // The platform name and its account type number travel together. The number is
                // what showTip later maps back to a success page.
                presenter.sendCode("GOOGLE", 2);
            }
        } else if (v.getId() == R.id.rs_ll_float_account_manager_facebook) {
            if (RastarSdkUser.getInstance().hadBoundAccount(3)) {
                showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_already_bound_facebook);
            } else {
                presenter.sendCode("FACEBOOK", 3);
            }
        } else if (v.getId() == R.id.rs_ll_float_account_manager_rastar) {
            openNewFragmentWithoutAnimation(BindEmailFragment.newInstance(null));
        } else if (v.getId() == R.id.rs_ll_float_account_manager_change_pwd) {
            // With no password yet, the verify-code page opens with TYPE_SET_PWD instead of the
            // change-password choice.
            if (passwordSet) {
                // Uses the passwordSet value from the last refreshAccountInfo.
                openNewFragmentWithoutAnimation(ChangePwdTypeFragment.newInstance(null));
            } else {
                Bundle arguments = new Bundle();
                arguments.putInt(FloatVerifyCodeFragment.EXTRA_TYPE, FloatVerifyCodeFragment.TYPE_SET_PWD);
                openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(arguments));
            }
        } else if (v.getId() == R.id.rs_ll_float_account_manager_change_email) {
            Bundle arguments = new Bundle();
            arguments.putInt(FloatVerifyCodeFragment.EXTRA_TYPE, FloatVerifyCodeFragment.TYPE_CHANGE_BIND);
            openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(arguments));
        } else if (v.getId() == R.id.rs_btn_float_account_manager_switch_account) {
            // The switch-account button is not stored as a field. Its listener is attached
            // directly in initViews.
            signOut();
        } else if (v.getId() == R.id.rs_ll_float_account_manager_huawei) {
            if (RastarSdkUser.getInstance().hadBoundAccount(325)) {
                showSnackbarTips(snackbarAnchor, R.string.rastar_sdk_already_bound_huawei);
            } else {
                presenter.sendCode("HUAWEI", 325);
            }
        } else if (v.getId() == R.id.rs_ll_float_account_manager_bind_phone) { // 绑定手机
            // A tracking event is recorded before the bind-phone page opens. The change-phone
            // branch below does the same with its own event name.
            RastarSdkTrack.getInstance().eventTracking("click_account_phone",null);
            Bundle arguments = new Bundle();
            arguments.putInt(BindPhoneFragment.BIND_TYPE_KEY, BindPhoneFragment.BIND_TYPE_BIND);
            openNewFragmentWithoutAnimation(BindPhoneFragment.newInstance(arguments));
        } else if (v.getId() == R.id.rs_ll_float_account_manager_change_phone) { // 变更手机
            RastarSdkTrack.getInstance().eventTracking("click_account_changephone",null);
            Bundle arguments = new Bundle();
            arguments.putInt(FloatVerifyCodeFragment.EXTRA_TYPE, FloatVerifyCodeFragment.TYPE_CHANGE_PHONE);
            openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(arguments));
        }
    }

    /**
     * Builds the presenter with this fragment as its view. It also records the
     * "show_account_index" event on every creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new PlatformBindPresenter(getActivity(),this));
        Bundle arguments = getArguments();
        // When the caller asks for the bind-phone flow, the bind-phone page is opened straight
        // away on top of this screen, which is still created underneath it.
        if (arguments != null && arguments.containsKey("extra_flow_view_type")) {
            RSFunctionViewType viewType = (RSFunctionViewType) arguments.getSerializable("extra_flow_view_type");
            if (RSFunctionViewType.RSFunctionTypeBindPhone == viewType) {
                Bundle bindPhoneArguments = new Bundle();
                bindPhoneArguments.putInt(BindPhoneFragment.BIND_TYPE_KEY, BindPhoneFragment.BIND_TYPE_BIND);
                openNewFragmentWithoutAnimation(BindPhoneFragment.newInstance(bindPhoneArguments));
            }
        }

        RastarSdkTrack.getInstance().eventTracking("show_account_index",null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_float_account_manager, container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化view
     *
     * @param contentView 整体view
     */
    private void initViews(View contentView) {
        // Every field refreshAccountInfo touches must be found here before the call at the end of
        // this method.
        snackbarAnchor = contentView.findViewById(R.id.rs_gl_snackbar_tips_anchor);
        titleBar = contentView.findViewById(R.id.rs_tb_float_account_manager);
        tipsText = contentView.findViewById(R.id.rs_tv_float_account_manager_tips);
        unameText = contentView.findViewById(R.id.rs_tv_float_account_manager_uname);
        emailText = contentView.findViewById(R.id.rs_tv_float_bind_manager_email);
        phoneText = contentView.findViewById(R.id.rs_tv_float_bind_manager_phone);

        huaweiView = contentView.findViewById(R.id.rs_ll_float_account_manager_huawei);
        googleView = contentView.findViewById(R.id.rs_ll_float_account_manager_google);
        facebookView = contentView.findViewById(R.id.rs_ll_float_account_manager_facebook);
        rastarView = contentView.findViewById(R.id.rs_ll_float_account_manager_rastar);
        changePwdView = contentView.findViewById(R.id.rs_ll_float_account_manager_change_pwd);
        changeEmailView = contentView.findViewById(R.id.rs_ll_float_account_manager_change_email);
        bindPhoneView = contentView.findViewById(R.id.rs_ll_float_account_manager_bind_phone);
        changePhoneView = contentView.findViewById(R.id.rs_ll_float_account_manager_change_phone);

        // The status texts and the password label are not clickable. Only the rows registered here
        // and the switch-account button reach onClick.
        huaweiView.setOnClickListener(this);
        googleView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        rastarView.setOnClickListener(this);
        changePwdView.setOnClickListener(this);
        changeEmailView.setOnClickListener(this);
        bindPhoneView.setOnClickListener(this);
        changePhoneView.setOnClickListener(this);

        googleStatusText = contentView.findViewById(R.id.rs_tv_float_account_manager_google_status);
        facebookStatusText = contentView.findViewById(R.id.rs_tv_float_account_manager_facebook_status);
        huaweiStatusText = contentView.findViewById(R.id.rs_tv_float_account_manager_huawei_status);
        pwdLabelText = contentView.findViewById(R.id.rs_tv_float_account_manager_pwd_label);
        // With a bound label such as "Bound", each status reads "(Bound)".
        googleStatusText.setText(String.format("(%s)", getString(R.string.rastar_sdk_bound)));
        facebookStatusText.setText(String.format("(%s)", getString(R.string.rastar_sdk_bound)));
        huaweiStatusText.setText(String.format("(%s)", getString(R.string.rastar_sdk_bound)));

        // The Roboto-Medium face from assets is applied to the Google, Facebook and email row
        // labels only.
        TypefaceHelper typefaceHelper =  new TypefaceHelper.Builder().loadTypefaceFromAssets(contentView.getContext(), "Roboto-Medium.ttf").build();
        typefaceHelper.setTypeface(contentView.findViewById(R.id.rs_tv_float_account_manager_google_label));
        typefaceHelper.setTypeface(contentView.findViewById(R.id.rs_tv_float_account_manager_facebook_label));
        typefaceHelper.setTypeface(contentView.findViewById(R.id.rs_tv_float_account_manager_rastar_label));

        contentView.findViewById(R.id.rs_btn_float_account_manager_switch_account).setOnClickListener(this);

        // Runs last, after every view lookup, so that the first display already reflects the
        // account state.
        refreshAccountInfo();
    }

    /**
     * Called from onCreate. This is the only place the presenter field is assigned in the code
     * shown.
     */
    @Override
    public void setPresenter(FloatMenuContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(int reason) {

    }

    /**
     * Shows free text from the presenter at the same anchor used by the other snackbars.
     */
    @Override
    public void showText(String tips) {
        showSnackbarTips(snackbarAnchor,tips);
    }

    /**
     * With null arguments, none are set, so getArguments() returns null in onCreate. That case is
     * handled there by skipping the bind-phone shortcut.
     */
    public static AccountManagerFragment newInstance(Bundle arguments) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }
}
