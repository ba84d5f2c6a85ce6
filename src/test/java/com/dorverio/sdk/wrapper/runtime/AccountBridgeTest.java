package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;
import org.junit.Test;
import testsupport.LoginSupport;

/** The page's account calls on the bridge, and a bind result with a mobile reaching the page. */
public class AccountBridgeTest extends LoginSupport {

    @Test
    public void bindingAMobileIsToldToThePage() throws Exception {
        RuntimeActivity app = startApp();
        loginAsGuest(app);
        // A fresh guest login has no mobile bound, so the bridge must report false before the flow
        // starts.
        assertFalse(bridge(app).checkBindMobile());

        bridge(app).openAccountCenter();
        RSFloatWindowActivity window = launchStarted(app, RSFloatWindowActivity.class);
        tap(window, R.id.rs_ll_float_account_manager_bind_phone);
        // The phone field is filled only once the area code shows "1", so the default area code is
        // in place and the server keys the code under it.
        waitFor("area code", () -> "1".equals(((TextView) window.findViewById(R.id.rs_btn_float_bind_phone_area_code)).getText().toString()));
        type(window, R.id.rs_et_float_bind_phone_phone, "55573104");
        tap(window, R.id.rs_btn_float_bind_phone_send_vcode);
        // The server stores codes under area code and number joined by a dash, so "1" and
        // "55573104" give the key "1-55573104".
        waitFor("code sent", () -> server.lastCode("1-55573104") != null);
        type(window, R.id.rs_et_float_bind_phone_verification_code, server.lastCode("1-55573104"));
        type(window, R.id.rs_et_float_bind_phone_pwd, "bindPwd1");
        tap(window, R.id.rs_btn_float_bind_phone_bind);
        // The bind result reaches the page as this exact JavaScript call; only after it appears is
        // the bridge expected to flip.
        waitFor("respBindMobile", () -> jsCalls().contains("mx.SDKMgr.getInstance().respBindMobile()"));
        assertTrue(bridge(app).checkBindMobile());
    }
}
