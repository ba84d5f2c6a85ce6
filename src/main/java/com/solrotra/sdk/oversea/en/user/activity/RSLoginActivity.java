package com.solrotra.sdk.oversea.en.user.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.login.LoginFragment;
import com.solrotra.sdk.oversea.na.base.BaseActivity;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;

/**
 * 登录界面容器 Activity. Started by RastarUserImpl.startLoginActivity with
 * "extra_login_dialog_type" (1 login, other values switch account); it hosts LoginFragment with the
 * same extras. A login sets RESULT_OK before the screen exits. Leaving in any other way (back)
 * gives RESULT_CANCELED with the same "extra_login_dialog_type", which RastarUserImpl reports as
 * 2003 or 2006.
 */
public class RSLoginActivity extends BaseActivity {

    private static final String EXTRA_LOGIN_DIALOG_TYPE = "extra_login_dialog_type";

    @Override
    protected int getContainerId() {
        return R.id.rs_fl_login_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent == null ? null : intent.getExtras();

        // 默认结果为取消，登录成功时由页面覆盖为 RESULT_OK
        Intent result = new Intent();
        result.putExtra(EXTRA_LOGIN_DIALOG_TYPE, extras == null ? 1 : extras.getInt(EXTRA_LOGIN_DIALOG_TYPE, 1));
        setResult(RESULT_CANCELED, result);

        setContentView(R.layout.rastar_sdk_activity_login);
        // After a re-creation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            addFragmentToStackWithoutAnimation(LoginFragment.newInstance(extras));
        }
    }

    /**
     * Sign-in screens started from here (Google, Facebook...) return their results to this
     * activity; they are passed on to the callbacks registered in RSCallbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
