/*
 * Checks that login failures report their reason as a tip and leave the login screen usable.
 * Covered are server rejections of a password, a code and a registration, and local checks that
 * stop before any request. tap, type, tip, waitForTip, finishLogin and openLogin come from
 * LoginSupport. openAgreementLink reads the URL that a protocol dialog loads. A server flag
 * changed by a test is restored in a finally block.
 */
package com.solrotra.sdk.oversea.en.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;

import org.junit.Test;
import standin.server.UserEndpoints;
import standin.server.WebEndpoints;
import testsupport.LoginSupport;

/** Login error paths: each shows its message and leaves the screen usable. */
public class LoginErrorsTest extends LoginSupport {

    @Test
    public void wrongPasswordAndWrongCodeShowTheServersMessage() throws Exception {
        UserEndpoints.Account account = server.users().createAccount(null, "login-wrong@mail.example", null, "rightPwd1");
        RuntimeActivity app = startApp();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_email_or_account2);
        type(login, R.id.rs_et_email_login_email, "login-wrong@mail.example");
        type(login, R.id.rs_et_email_login_pwd, "wrongPwd");
        tap(login, R.id.rs_btn_email_login_sign_in);
        // The tip text is the server's message. The sign-in button stays enabled, so the user can
        // retry.
        waitForTip("Incorrect email or password.");
        assertTrue(login.findViewById(R.id.rs_btn_email_login_sign_in).isEnabled());

        // Switches the same page to code login. The email typed above stays in the field, so the
        // code is sent to it.
        tap(login, R.id.rs_btn_email_login_change_type);
        tap(login, R.id.rs_btn_email_login_get_code);
        waitForTip("The verification code has been sent to login-wrong@mail.example.");
        // Picks a code sure to differ from the one sent: if the real code is 000000 it types
        // 111111, otherwise it types 000000.
        type(login, R.id.rs_et_email_login_vcode, "000000".equals(server.lastCode("login-wrong@mail.example")) ? "111111" : "000000");
        tap(login, R.id.rs_btn_email_login_sign_in);
        waitForTip("The verification code is incorrect.");

        // The real code then logs in, which shows the two earlier failures did not block the
        // screen.
        type(login, R.id.rs_et_email_login_vcode, server.lastCode("login-wrong@mail.example"));
        tap(login, R.id.rs_btn_email_login_sign_in);
        finishLogin(app, login);
        assertEquals(account.accessToken, pageToken(app));
    }

    @Test
    public void uncheckedAgreementAndEmptyFieldsStopBeforeAnyRequest() {
        RuntimeActivity app = startApp();
        RSLoginActivity login = launchStarted(app, RSLoginActivity.class);
        // Requests are cleared once the screen is up, so the final check sees only what the taps
        // below sent.
        server.clearRequests();
        String agree = login.getString(R.string.rastar_sdk_tips_please_read_and_agree_protocol);
        // A guest tap while the agreement is unchecked gives the agreement tip.
        tap(login, R.id.rs_btn_login_guest);
        assertEquals(agree, tip());
        // the agreement's two links open the protocol pages
        assertEquals(server.url(WebEndpoints.USER_PROTOCOL), openAgreementLink(login, 0));
        assertEquals(server.url(WebEndpoints.PRIVATE_PROTOCOL), openAgreementLink(login, 1));

        tap(login, R.id.rs_btn_login_email_or_account2);
        // An empty email, and then an email without a password, each give their own tip.
        tap(login, R.id.rs_btn_email_login_sign_in);
        assertEquals(login.getString(R.string.rastar_sdk_please_input_email), tip());
        type(login, R.id.rs_et_email_login_email, "login-someone@mail.example");
        tap(login, R.id.rs_btn_email_login_sign_in);
        assertEquals(login.getString(R.string.rastar_sdk_please_input_password), tip());

        // Back returns to the main login page, and idling lets the page change run before the next
        // tap.
        login.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(login, R.id.rs_btn_login_phone2);
        waitFor("area code", () -> login.findViewById(R.id.rs_btn_phone_login_phone_area).isEnabled());
        tap(login, R.id.rs_btn_phone_login_sign_in);
        assertEquals(login.getString(R.string.rastar_sdk_please_input_phone), tip());
        // With the phone and code filled in, the phone page's own agreement box is still
        // unchecked, so the agreement tip comes back.
        type(login, R.id.rs_et_phone_login_phone, "55573106");
        type(login, R.id.rs_et_phone_login_vcode, "123456");
        tap(login, R.id.rs_btn_phone_login_sign_in);
        assertEquals(agree, tip());
        // No request under /v1/user/ went out during any of these checks.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.startsWith("/v1/user/")));

        login.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((CheckBox) login.findViewById(R.id.rs_cb_login_agreements_check)).setChecked(true);
        tap(login, R.id.rs_btn_login_guest);
        finishLogin(app, login);
    }

    /** Taps the agreement label's link and returns the page the dialog loads, closing it again. */
    private static String openAgreementLink(RSLoginActivity login, int index) {
        // index picks one of the label's ClickableSpans. Its onClick is called directly, and
        // idling lets the dialog show. The WebView's last loaded URL is read from its shadow. The
        // dialog is then dismissed, so the next link opens a fresh one.
        TextView label = login.findViewById(R.id.rs_tv_login_agreements_label);
        Spanned text = (Spanned) label.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[index].onClick(label);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog page = lastDialog();
        String url = shadowOf((WebView) page.findViewById(R.id.rs_wv_full_webview_dialog)).getLastLoadedUrl();
        page.dismiss();
        return url;
    }

    @Test
    public void forbiddenRegisterShowsTheServersMessageAndBackCancelsToANewLoginScreen() throws Exception {
        RuntimeActivity app = startApp();
        RSLoginActivity login = openLogin(app);
        // Registration is forbidden only after the screen has opened. The finally block turns it
        // back on even if the wait fails.
        server.setForbidRegister(true);
        try {
            tap(login, R.id.rs_btn_login_google);
            // The Google sign-in screen is answered by hand, with an id and token that match no
            // account, so a login would need a registration.
            waitFor("sign-in screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
            android.content.Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
            shadowOf(login).receiveResult(signIn, android.app.Activity.RESULT_OK, new android.content.Intent()
                    .putExtra(GoogleSignInAccount.EXTRA_ID, "g-login-closed")
                    .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "id-token-closed"));
            waitForTip("Registration of new accounts is closed.");
        } finally {
            server.setForbidRegister(false);
        }
        // The screen stays open and usable, and no account was created for the rejected id.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.rs_btn_login_guest).isEnabled());
        assertTrue(server.users().findAccount("g-login-closed") == null);

        // leaving the screen without a login is a cancel
        login.onBackPressed();
        // Back without a login finishes the screen. returnResult passes its result to the game,
        // which logs a cancel.
        waitFor("login screen closed", login::isFinishing);
        returnResult(app, login);
        waitForLog("login cancel");
        // the game has no session yet: the start opens the login screen again
        openLogin(app);
    }
}
