/*
 * Drives the page's switch-account and logout calls and checks the result codes the game receives.
 * Each test starts the app and logs in as a guest before recording results, so only codes from the
 * step under test are seen. A switch confirms a dialog, signs in on the login screen opened with
 * type 2 and returns that screen's result to the app. Cancelling at the dialog or at the login
 * screen keeps or restores the stored account, and the codes helper keeps the 20xx codes in
 * arrival order for exact sequence checks.
 */
package com.solrotra.sdk.oversea.en.userlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import standin.server.UserEndpoints;
import testsupport.LoginSupport;

/** Switch account from the page (confirm dialog, login screen type 2) and logout. */
public class SwitchAccountTest extends LoginSupport {

    @Test
    public void switchToAnotherAccount() throws Exception {
        // The account to switch to, created on the server before the app starts; its accessToken
        // is what the switch must end with.
        UserEndpoints.Account other = server.users().createAccount(null, "login-switch@mail.example", null, "mailPwd4");
        RuntimeActivity app = startApp();
        loginAsGuest(app);
        // Recording starts after the guest login, so the guest's own login result is not in the
        // list compared below.
        List<RastarResult> results = recordResults();
        bridge(app).ChukaiLogout();
        waitFor("confirm dialog", () -> lastDialog() != null && lastDialog().isShowing());
        Dialog dialog = lastDialog();
        dialog.findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        RSLoginActivity login = openLogin(app);
        // getIntExtra falls back to 1 when the extra is missing, so this passes only if the switch
        // opened the screen with type 2.
        assertEquals(2, login.getIntent().getIntExtra("extra_login_dialog_type", 1));
        tap(login, R.id.rs_btn_login_email_or_account2);
        type(login, R.id.rs_et_email_login_email, "login-switch@mail.example");
        type(login, R.id.rs_et_email_login_pwd, "mailPwd4");
        tap(login, R.id.rs_btn_email_login_sign_in);
        waitFor("login screen closed", login::isFinishing);
        returnResult(app, login);
        RastarResult result = waitForResult(results, 2004);
        assertEquals(other.accessToken, new JSONObject(result.data).getString("accessToken"));
        // the switch's logout (2010) logs no account back in before the new one
        assertEquals("[2010, 2004]", codes(results));
        waitFor("game page of the new account", () -> other.accessToken.equals(pageToken(app)));
    }

    @Test
    public void switchCancelledAtTheDialogOrTheLoginScreen() throws Exception {
        RuntimeActivity app = startApp();
        loginAsGuest(app);
        List<RastarResult> results = recordResults();
        bridge(app).ChukaiLogout();
        waitFor("confirm dialog", () -> lastDialog() != null && lastDialog().isShowing());
        lastDialog().findViewById(R.id.rsdk_btn_alert_dialog_negative).performClick();
        waitForResult(results, 2006);
        // Cancelling at the dialog answers 2006 and leaves the guest logged in, so the second
        // attempt starts from a logged-in state.
        assertTrue(RastarSdkUser.getInstance().hadLogin());

        // Saved before the confirmed switch logs out, to compare with the token of the silent
        // login that follows the cancel.
        String token = pageToken(app);
        bridge(app).ChukaiLogout();
        waitFor("confirm dialog", () -> lastDialog() != null && lastDialog().isShowing());
        lastDialog().findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        RSLoginActivity login = openLogin(app);
        login.onBackPressed();
        waitFor("login screen closed", login::isFinishing);
        returnResult(app, login);
        // the cancelled switch had logged out: the stored account logs in again, silently
        RastarResult again = waitForResult(results, 2001);
        assertEquals(token, new JSONObject(again.data).getString("accessToken"));
        // Exact order: 2006 for the dialog cancel, 2010 for the confirmed switch's logout, 2006
        // again after the login screen is backed out of, then 2001.
        assertEquals("[2006, 2010, 2006, 2001]", codes(results));
        waitForLog("switch cancel");
    }

    /** The account results (20xx) in the order the game got them. */
    private static String codes(List<RastarResult> results) {
        // Integer division keeps only 2000 to 2099: 2010 / 100 is 20 and is kept, while 1002 / 100
        // is 10 and is dropped.
        return results.stream().map(r -> r.code).filter(c -> c / 100 == 20).collect(Collectors.toList()).toString();
    }

    @Test
    public void logout() throws Exception {
        RuntimeActivity app = startApp();
        loginAsGuest(app);
        // Waiting for the float ball first makes the check below prove that logout hid it, not
        // that it never appeared.
        waitFor("float ball", () -> FloatManager.getInstance().isFloatBallShowing());
        List<RastarResult> results = recordResults();
        RastarSDKProxy.getInstance().userLogout();
        // Read at once with no wait, so the 2010 result must reach the recorder before userLogout
        // returns.
        assertEquals(2010, results.get(0).code);
        assertEquals("Logout success", results.get(0).msg);
        assertFalse(RastarSdkUser.getInstance().hadLogin());
        assertFalse(FloatManager.getInstance().isFloatBallShowing());
        waitForLog("logout success");
    }

    @Test
    public void userLoginWithGameUserId() throws Exception {
        RuntimeActivity app = startApp();
        loginAsGuest(app);
        String token = pageToken(app);
        List<RastarResult> results = recordResults();
        // The returned token and the silent-login request's access_token must both equal the
        // guest's token, so this call logs the stored account back in.
        RastarSDKProxy.getInstance().userLogin("10086");
        RastarResult result = waitForResult(results, 2001);
        assertEquals(token, new JSONObject(result.data).getString("accessToken"));
        assertEquals(token, server.lastRequest(UserEndpoints.SILENT_LOGIN).param("access_token"));
    }
}
