/*
 * Tests what happens when the app starts with an account stored from an earlier guest login. A
 * valid token logs in silently, and an expired one falls back to the login screen. A frozen
 * account brings a dialog: its negative button gives up, and its thaw button unfreezes the account
 * and logs in. Each test first runs firstStart, then changes account state on the server, calls
 * restartApp and watches logs, results and the game page URL.
 */
package com.solrotra.sdk.oversea.na.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import java.util.List;

import org.junit.Test;
import standin.server.UserEndpoints;
import testsupport.LoginSupport;

/** A stored account logs in silently on the next start; the states a silent login can meet. */
public class SilentLoginTest extends LoginSupport {

    /** First start: guest login through the screen. Returns the stand-in's account. */
    private UserEndpoints.Account firstStart() {
        RuntimeActivity app = startApp();
        loginAsGuest(app);
        // The token is read from the game page after login and looked up on the server to find the
        // matching account.
        return server.users().accountByToken(pageToken(app));
    }

    @Test
    public void storedAccountLogsInSilently() throws Exception {
        UserEndpoints.Account account = firstStart();
        // Requests are cleared, so lastRequest below can only be the silent login made by the
        // restart.
        server.clearRequests();
        RuntimeActivity app = restartApp();
        waitForLog("login success");
        // The page URL is waited on separately from the log line, until it carries a token.
        waitFor("game page", () -> app.h5LoadUrl.contains("token="));
        assertEquals(account.accessToken, pageToken(app));
        assertEquals(account.accessToken, server.lastRequest(UserEndpoints.SILENT_LOGIN).param("access_token"));
        // No started activity means the login screen was skipped.
        assertNull("no login screen", shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void expiredLoginOpensTheLoginScreen() throws Exception {
        UserEndpoints.Account guest = firstStart();
        // With the guest token expired, the silent login fails, and an email account is created to
        // log in by hand instead.
        server.users().expireToken(guest.uid);
        UserEndpoints.Account account = server.users().createAccount(null, "login-expired@mail.example", null, "mailPwd3");
        RuntimeActivity app = restartApp();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_email_or_account2);
        type(login, R.id.rs_et_email_login_email, "login-expired@mail.example");
        type(login, R.id.rs_et_email_login_pwd, "mailPwd3");
        tap(login, R.id.rs_btn_email_login_sign_in);
        finishLogin(app, login);
        // The page now carries the email account's token, not the guest's.
        assertEquals(account.accessToken, pageToken(app));
    }

    /** The frozen dialog: cancel gives 2002; on the next start, thaw unfreezes and logs in. */
    @Test
    public void frozenAccountDialog() throws Exception {
        UserEndpoints.Account account = firstStart();
        // The account is frozen before the restart, so the silent login meets the frozen state.
        server.freezeAccount(account.uid);
        RuntimeActivity app = restartApp();
        Dialog dialog = waitForFrozenDialog(app);
        dialog.findViewById(R.id.rsdk_btn_alert_dialog_negative).performClick();
        waitForLog("login fail");
        assertFalse(dialog.isShowing());
        // Cancelling leaves the account frozen on the server.
        assertTrue(account.frozen);

        app = restartApp();
        // Results are recorded only after this restart, so the 2001 waited for below comes from
        // this start.
        List<RastarResult> results = recordResults();
        dialog = waitForFrozenDialog(app);
        dialog.findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        waitForResult(results, 2001);
        assertFalse(account.frozen);
        assertFalse(dialog.isShowing());
        assertEquals(account.accessToken, pageTokenWhenLoaded(app));
    }

    private static Dialog waitForFrozenDialog(RuntimeActivity app) {
        // Waits for a dialog that exists and is showing, then checks that its positive button
        // reads as thaw, so another dialog cannot be mistaken for it.
        waitFor("frozen dialog", () -> lastDialog() != null && lastDialog().isShowing());
        Dialog dialog = lastDialog();
        assertEquals(app.getString(R.string.rastar_sdk_thaw_account),
                ((TextView) dialog.findViewById(R.id.rsdk_btn_alert_dialog_positive)).getText().toString());
        return dialog;
    }

    private static String pageTokenWhenLoaded(RuntimeActivity app) {
        // Waits until the page URL carries a token, then reads that token.
        waitFor("game page", () -> app.h5LoadUrl.contains("token="));
        return pageToken(app);
    }
}
