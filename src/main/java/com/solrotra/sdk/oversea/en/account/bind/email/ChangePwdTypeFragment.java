/*
 * Lets the user choose where the verification code for a password change is sent. The email option
 * and the phone option each show only when the matching hadBoundAccount check on the user
 * singleton is true, so if neither check passes, no option is shown. Either choice opens
 * FloatVerifyCodeFragment with ChangePwdFragment's type key set to reset for email or change for
 * phone. Title bar back and close go straight to back() and exit() with no dialog.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * 修改密码前、选择绑定邮箱或者绑定的手机来接收验证码首页页面
 */
public class ChangePwdTypeFragment extends BaseFragment {

    public ChangePwdTypeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page-shown event is logged once per fragment creation, not each time the view is
        // rebuilt.
        RastarSdkTrack.getInstance().eventTracking("show_changepasswordver_index",null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rastar_sdk_fragment_float_change_pwd_type, container, false);
        initViews(contentView);
        return contentView;
    }

    public static ChangePwdTypeFragment newInstance(Bundle args){
        ChangePwdTypeFragment fragment=new ChangePwdTypeFragment();
        if (null!=args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /** 初始化视图 */
    private void initViews(View contentView){
        boolean hadEmail = RastarSdkUser.getInstance().hadBoundAccount(4);
        boolean hadPhone = RastarSdkUser.getInstance().hadBoundAccount(8);

        View emailView = contentView.findViewById(R.id.rs_ll_float_change_pwd_by_email);
        View phoneView = contentView.findViewById(R.id.rs_ll_float_change_pwd_by_phone);

        emailView.setOnClickListener(this);
        phoneView.setOnClickListener(this);

        emailView.setVisibility(hadEmail ? View.VISIBLE : View.GONE);
        phoneView.setVisibility(hadPhone ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        if (RSTitleBar.ID_BACK == v.getId()) {//返回
            back();
        } else  if (RSTitleBar.ID_CLOSE == v.getId()) {//退出
            exit();
        } else if (R.id.rs_ll_float_change_pwd_by_email == v.getId()) {
            RastarSdkTrack.getInstance().eventTracking("click_changepasswordver_email",null);
            //Email接收验证码
            Bundle bundle = new Bundle();
            bundle.putInt(ChangePwdFragment.EXTRA_TYPE, ChangePwdFragment.TYPE_RESET);
            openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(bundle));
        } else if (R.id.rs_ll_float_change_pwd_by_phone == v.getId()) {
            RastarSdkTrack.getInstance().eventTracking("click_changepasswordver_phone",null);
            //手机接收验证码
            Bundle bundle = new Bundle();
            bundle.putInt(ChangePwdFragment.EXTRA_TYPE, ChangePwdFragment.TYPE_CHANGE);
            openNewFragmentWithoutAnimation(FloatVerifyCodeFragment.newInstance(bundle));
        }

    }


}
