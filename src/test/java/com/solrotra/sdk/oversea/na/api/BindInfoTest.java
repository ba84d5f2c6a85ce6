/*
 * Logs in with an email account that also has a mobile value and checks the bind map, then opens
 * the float window and a web pay dialog and checks that userInvalid closes both.
 */
package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;

import java.util.Map;

import org.junit.Test;
import testsupport.LoginSupport;

/** The bind info of the logged-in account, and userInvalid closing the pay and float windows. */
public class BindInfoTest extends LoginSupport {

    @Test
    public void bindInfoAndUserInvalid() throws Exception {
        // Unlike the account in SwitchAccountTest, the third argument is set here, and the map
        // then reports mobile as bound.
        server.users().createAccount(null, "login-bound@mail.example", "1-55573105", "boundPwd1");
        RuntimeActivity app = startApp();
        // Before any login the map is empty, so it holds none of the keys checked below.
        assertTrue(RastarSDKProxy.getInstance().checkBindInfo().isEmpty());
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_email_or_account2);
        type(login, R.id.rs_et_email_login_email, "login-bound@mail.example");
        type(login, R.id.rs_et_email_login_pwd, "boundPwd1");
        tap(login, R.id.rs_btn_email_login_sign_in);
        finishLogin(app, login);
        Map<String, Boolean> bindInfo = RastarSDKProxy.getInstance().checkBindInfo();
        assertEquals(Boolean.TRUE, bindInfo.get("email"));
        assertEquals(Boolean.TRUE, bindInfo.get("mobile"));
        assertEquals(Boolean.FALSE, bindInfo.get("google_play"));

        server.pay().setWebPay(true);
        bridge(app).openAccountCenter();
        // Opened by openAccountCenter and held so its finishing can be checked after userInvalid.
        RSFloatWindowActivity window = launchStarted(app, RSFloatWindowActivity.class);
        bridge(app).ChukaiPay("{\"subject\":\"Gems\",\"amt\":\"0.99\",\"orderNo\":\"g-1\",\"extra\":\"\",\"roleId\":\"7\","
                + "\"roleName\":\"R\",\"roleLevel\":\"3\",\"channel\":\"1\",\"channelName\":\"S1\"}");
        waitFor("pay window", () -> lastDialog() != null && lastDialog().isShowing());
        Dialog pay = lastDialog();
        bridge(app).userInvalid();
        // Web pay is turned off in finally, so it is reset even when the wait times out.
        try {
            waitFor("windows closed", () -> window.isFinishing() && !pay.isShowing());
        } finally {
            server.pay().setWebPay(false);
        }
    }
}
