/*
 * Shows the login home screen and sends each button to a login path. initViews picks which buttons
 * are visible from the core's CCHID and its supported components, and clearRightDrawables then
 * blanks the right icon on those buttons. Google, Facebook, guest and Huawei taps call the
 * presenter created in onCreate, but only after the agreement checkbox has set agreed; email and
 * phone taps open child fragments without that check. The presenter answers through showSuccess,
 * showError or showCancelled, which either close the screen with RESULT_OK or enable the buttons
 * again. dialogType is read from the arguments in onCreate and reaches every login call as the
 * flag dialogType == 1.
 */
package com.solrotra.sdk.oversea.en.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.login.mvp.contract.LoginPresenter;
import com.solrotra.sdk.oversea.en.login.mvp.contract.LoginView;
import com.solrotra.sdk.oversea.en.account.LoginPresenterImpl;
import com.solrotra.sdk.oversea.en.dialog.FullWebviewDialog;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

/**
 * 登录界面
 */
public class LoginFragment extends BaseFragment implements LoginView {

    /**
     * Created in onCreate, which runs before onCreateView, so it is set before any button can be
     * tapped.
     */
    private LoginPresenter presenter;

    private Button huaweiButton;
    private Button phoneButton;
    private Button emailOrAccountButton;
    private Button phone2Button;
    private Button emailOrAccount2Button;
    private Button googleButton;
    private Button googleForHuaweiButton;
    private Button facebookButton;
    private Button guestButton;
    /**
     * View the snackbar tips are anchored to; set in initViews, so tips can only be shown once the
     * view exists.
     */
    private View tipsAnchor;

    /**
     * Starts false and changes only through the agreement checkbox listener; every provider login
     * checks it first.
     */
    private boolean agreed = false;

    /**
     * 弹窗类型
     */
    private int dialogType = 1;

    /**
     * Swaps the right compound drawable of the Huawei, Facebook and guest buttons, and of the
     * Google button under the condition below, for a fully transparent ColorDrawable. The
     * replacement copies the bounds of the button's left drawable, so the right slot keeps the
     * size of the left icon while showing nothing. Each button must therefore have a left
     * drawable, since its bounds are read.
     */
    private void clearRightDrawables() {
        // region 清空部分按钮自带的右drawable
        Drawable[] huaweiButtonDrawables = huaweiButton.getCompoundDrawables();
        // A new instance is made for each button because each one gets its own bounds.
        Drawable transparentDrawable = new ColorDrawable(0);
        transparentDrawable.setBounds(huaweiButtonDrawables[0].getBounds());
        huaweiButton.setCompoundDrawables(huaweiButtonDrawables[0],
                huaweiButtonDrawables[1],
                transparentDrawable,
                huaweiButtonDrawables[3]
        );

        Drawable[] facebookButtonDrawables = facebookButton.getCompoundDrawables();
        transparentDrawable = new ColorDrawable(0);
        transparentDrawable.setBounds(facebookButtonDrawables[0].getBounds());
        facebookButton.setCompoundDrawables(facebookButtonDrawables[0],
                facebookButtonDrawables[1],
                transparentDrawable,
                facebookButtonDrawables[3]
        );

        Drawable[] guestButtonDrawables = guestButton.getCompoundDrawables();
        transparentDrawable = new ColorDrawable(0);
        transparentDrawable.setBounds(guestButtonDrawables[0].getBounds());
        guestButton.setCompoundDrawables(guestButtonDrawables[0],
                guestButtonDrawables[1],
                transparentDrawable,
                guestButtonDrawables[3]
        );

        // Runs only when the CCHID is not "325" and the GOOGLE USER component is supported;
        // otherwise the Google button keeps its right drawable.
        if (!"325".equals(RastarSdkCore.getInstance().getCCHID()) && RastarSdkCore.getInstance().isComponentSupported("GOOGLE", "USER")) {
            Drawable[] googleButtonDrawables = googleButton.getCompoundDrawables();
            transparentDrawable = new ColorDrawable(0);
            transparentDrawable.setBounds(googleButtonDrawables[0].getBounds());
            googleButton.setCompoundDrawables(googleButtonDrawables[0],
                    googleButtonDrawables[1],
                    transparentDrawable,
                    googleButtonDrawables[3]
            );
        }


        // endregion
    }

    @Override
    public void showLoading(int type) {
        // nothing
    }

    /**
     * RESULT_OK with no data is set through the base class before exit, so the result is in place
     * when the screen closes.
     */
    @Override
    public void showSuccess(int type) {
        setResult(Activity.RESULT_OK, null);
        exit();
    }


    /**
     * Disabled while a login runs so a second provider cannot be started. showError and
     * showCancelled enable them again, and success leaves through exit.
     */
    private void setButtonsEnabled(boolean enabled) {
        // Covers all nine buttons, hidden ones included, so the outcome does not depend on which
        // branch of initViews ran.
        huaweiButton.setEnabled(enabled);
        emailOrAccountButton.setEnabled(enabled);
        phoneButton.setEnabled(enabled);
        emailOrAccount2Button.setEnabled(enabled);
        phone2Button.setEnabled(enabled);
        googleButton.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
        guestButton.setEnabled(enabled);
        googleForHuaweiButton.setEnabled(enabled);
    }

    @Override
    public void showError(int loginType, String err) {
        // err is shown as given; loginType is not used to choose the message.
        showSnackbarTips(tipsAnchor, err);
        setButtonsEnabled(true);
    }

    @Override
    public void showCancelled(int loginType) {
        setButtonsEnabled(true);
        showSnackbarTips(tipsAnchor, R.string.rastar_sdk_user_canceled);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the view id then picks one branch below, and any
        // other id has no effect.
        super.onClick(v);
        int viewId = v.getId();

        // Both Google buttons start the same login, type 1. Each provider branch follows one
        // pattern: with agreement, disable the buttons and call presenter.login with the type and
        // whether dialogType is 1; without it, only show the agreement tip.
        if (R.id.rs_btn_login_google == viewId || R.id.rs_btn_login_google_for_huawei == viewId) {
            if (agreed) {
                setButtonsEnabled(false);
                presenter.login(1, dialogType == 1);
            } else {
                showSnackbarTips(tipsAnchor, R.string.rastar_sdk_tips_please_read_and_agree_protocol);
            }
        } else if (R.id.rs_btn_login_facebook == viewId) {
            if (agreed) {
                setButtonsEnabled(false);
                presenter.login(2, dialogType == 1);
            } else {
                showSnackbarTips(tipsAnchor, R.string.rastar_sdk_tips_please_read_and_agree_protocol);
            }
        } else if (R.id.rs_btn_login_email_or_account == viewId || R.id.rs_btn_login_email_or_account2 == viewId) {
            // Email and phone entries do not require agreement. They open a child screen with a copy
            // of this fragment's arguments, so the dialog type carries over.
            RastarSdkTrack.getInstance().eventTracking("email_login", null);
            openNewFragmentWithoutAnimation(EmailLoginFragment.newInstance(getArguments() == null ? null : new Bundle(getArguments())));
        } else if (R.id.rs_btn_login_phone == viewId || R.id.rs_btn_login_phone2 == viewId) {
            RastarSdkTrack.getInstance().eventTracking("click_loginhome_phone", null);
            openNewFragmentWithoutAnimation(PhoneLoginFragment.newInstance(getArguments() == null ? null : new Bundle(getArguments())));
        } else if (R.id.rs_btn_login_guest == viewId) {
            if (agreed) {
                setButtonsEnabled(false);
                presenter.login(4, dialogType == 1);
            } else {
                showSnackbarTips(tipsAnchor, R.string.rastar_sdk_tips_please_read_and_agree_protocol);
            }
        } else if (R.id.rs_btn_login_huawei == viewId) {
            if (agreed) {
                presenter.login(325, dialogType == 1);
            } else {
                showSnackbarTips(tipsAnchor, R.string.rastar_sdk_tips_please_read_and_agree_protocol);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, or without the key, dialogType stays 1.
        if (args != null) {
            dialogType = args.getInt("extra_login_dialog_type", 1);
        }
        // 设置实现类
        setPresenter(new LoginPresenterImpl(requireActivity(), this));
        // 登录界面方法跟踪
        RastarSdkTrack.getInstance().eventTracking("show_loginhome_index", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_login, container, false);
        initViews(view);

        return view;
    }

    /**
     * 获取一个登录界面实例
     *
     * @param args 传递一些信息
     * @return LoginFragment实例
     */
    public static LoginFragment newInstance(Bundle args) {
        // Arguments are set only when given, so passing null leaves dialogType at its default of 1
        // in onCreate.
        LoginFragment f = new LoginFragment();
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }

    private void openWebPage(String url, String title) {
        Activity activity = getActivity();
        // Skips the dialog when the fragment is detached or its activity is closing, so a late tap
        // on a link does nothing.
        if (activity != null && !activity.isFinishing()) {
            FullWebviewDialog.showDialog(activity, title, url);
        }
    }


    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 初始化控件
     *
     * @param view 主view
     */
    private void initViews(View view) {
        // Every view field is looked up here, so none of them may be used before onCreateView has
        // run.
        tipsAnchor = view.findViewById(R.id.rs_gl_snackbar_tips_anchor);
        huaweiButton = view.findViewById(R.id.rs_btn_login_huawei);
        phoneButton = view.findViewById(R.id.rs_btn_login_phone);
        emailOrAccountButton = view.findViewById(R.id.rs_btn_login_email_or_account);
        phone2Button = view.findViewById(R.id.rs_btn_login_phone2);
        emailOrAccount2Button = view.findViewById(R.id.rs_btn_login_email_or_account2);
        googleButton = view.findViewById(R.id.rs_btn_login_google);
        facebookButton = view.findViewById(R.id.rs_btn_login_facebook);
        guestButton = view.findViewById(R.id.rs_btn_login_guest);
        googleForHuaweiButton = view.findViewById(R.id.rs_btn_login_google_for_huawei);

        huaweiButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        emailOrAccountButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        emailOrAccount2Button.setOnClickListener(this);
        phone2Button.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        googleForHuaweiButton.setOnClickListener(this);

        CheckBox checkBox = view.findViewById(R.id.rs_cb_login_agreements_check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                agreed = checked;
                // agreed follows every change, but the tracking event fires only on the first
                // check: the tag is null until then and true afterwards, so check, uncheck, check
                // sends click_loginhome_agreement once.
                if (checked && (compoundButton.getTag() == null || !((boolean) compoundButton.getTag()))) {
                    RastarSdkTrack.getInstance().eventTracking("click_loginhome_agreement", null);
                    compoundButton.setTag(true);
                }
            }
        });

        // Facebook visibility depends only on the FACEBOOK USER component, apart from the branch
        // below.
        facebookButton.setVisibility(RastarSdkCore.getInstance().isComponentSupported("FACEBOOK", "USER") ? View.VISIBLE : View.GONE);
        // With CCHID "325" and the HUAWEI USER component, the Huawei button, googleForHuaweiButton
        // and the first phone and email buttons are shown; otherwise those hide, the Google button
        // shows if GOOGLE USER is supported, and the second phone and email buttons are used.
        // Either way exactly one phone button and one email button are visible.
        if ("325".equals(RastarSdkCore.getInstance().getCCHID()) && RastarSdkCore.getInstance().isComponentSupported("HUAWEI", "USER")) {
            huaweiButton.setVisibility(View.VISIBLE);
            googleButton.setVisibility(View.GONE);
            googleForHuaweiButton.setVisibility(View.VISIBLE);
            phoneButton.setVisibility(View.VISIBLE);
            emailOrAccountButton.setVisibility(View.VISIBLE);

            phone2Button.setVisibility(View.GONE);
            emailOrAccount2Button.setVisibility(View.GONE);
        } else {
            huaweiButton.setVisibility(View.GONE);
            googleButton.setVisibility(RastarSdkCore.getInstance().isComponentSupported("GOOGLE", "USER") ? View.VISIBLE : View.GONE);
            googleForHuaweiButton.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);
            emailOrAccountButton.setVisibility(View.GONE);

            phone2Button.setVisibility(View.VISIBLE);
            emailOrAccount2Button.setVisibility(View.VISIBLE);
        }
        // 清除按钮的右边drawable
        clearRightDrawables();

        // Fills the agreement label through the base class with the text, the index array {1, 3},
        // one click listener per link and two colors; each listener opens its page in a
        // FullWebviewDialog through openWebPage with no title.
        setAgreementsLabelWithClickableSpan(
                view.findViewById(R.id.rs_tv_login_agreements_label),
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
                Color.argb(255, 214, 21, 24)
        );
    }
}
