/*
 * Logs in through each way the login screen offers and checks the same end state for each with
 * assertLoggedIn. The ways are guest, a phone code behind a slider captcha, a phone password with
 * a picked area code, an email password, an email code, an email registration and an answered
 * Google sign-in. Each test starts the app, records results, opens the login screen and drives its
 * views with LoginSupport's tap and type, and finishLogin hands the screen's result back to the
 * game. The captcha test restores the server's captcha flag in a finally block.
 */
package com.solrotra.sdk.oversea.en.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AreaCode;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import standin.server.UserEndpoints;
import testsupport.LoginSupport;

/** The login screen's ways in, each ending in 2001 with the account, the banner and the float ball. */
public class LoginScreenTest extends LoginSupport {

    /** What every login leaves: 2001 with the account's token, the page, the stored account, banner and ball. */
    private void assertLoggedIn(RuntimeActivity app, List<RastarResult> results, UserEndpoints.Account account)
            throws Exception {
        // The account's token must match in three places: the 2001 result, the page and the stored
        // account.
        RastarResult result = waitForResult(results, 2001);
        assertEquals(account.accessToken, new JSONObject(result.data).getString("accessToken"));
        assertEquals(account.accessToken, pageToken(app));
        assertEquals(account.accessToken, storedAccount().getAccess_token());
        // The banner and the float ball appear after the result, so each is waited for and not
        // checked at once. The banner shows the account's uname.
        waitFor("banner", () -> banner(app) != null);
        assertEquals(account.uname, banner(app).getText().toString());
        waitFor("float ball", () -> FloatManager.getInstance().isFloatBallShowing());
        // the float window's menus come with the login answer, ordered by their "order"
        assertEquals(Arrays.asList("Customer Service", "Gift"), names(RastarSdkUser.getInstance().getOutsideMenuDataList()));
        assertEquals(Collections.singletonList("News"), names(RastarSdkUser.getInstance().getInsideMenuDataList()));
    }

    /**
     * Maps menu items to their show names in list order, so the assertions above check the order
     * as well as the content.
     */
    private static List<String> names(List<MenuItemData> menu) {
        return menu.stream().map(MenuItemData::getShow_name).collect(Collectors.toList());
    }

    @Test
    public void guest() throws Exception {
        RuntimeActivity app = startApp();
        List<RastarResult> results = recordResults();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_guest);
        finishLogin(app, login);
        // No account exists beforehand, so the guest account is looked up by the token the page
        // holds.
        UserEndpoints.Account account = server.users().accountByToken(pageToken(app));
        assertNotNull(account);
        assertTrue(account.isGuest());
        assertLoggedIn(app, results, account);
    }

    @Test
    public void phoneCodeAfterTheSliderCaptcha() throws Exception {
        // The captcha flag is set before the app starts and cleared in finally, so a failing step
        // does not leave it on for other tests.
        server.setCaptchaRequired(true);
        try {
            RuntimeActivity app = startApp();
            List<RastarResult> results = recordResults();
            RSLoginActivity login = openLogin(app);
            tap(login, R.id.rs_btn_login_phone2);
            waitFor("area code", () -> "1".equals(text(login, R.id.rs_btn_phone_login_phone_area)));
            type(login, R.id.rs_et_phone_login_phone, "55573101");
            tap(login, R.id.rs_btn_phone_login_get_vcode);
            // The slider is solved between the code request and the wait for the code.
            solveSlider();
            waitFor("code sent", () -> server.lastCode("1-55573101") != null);
            type(login, R.id.rs_et_phone_login_vcode, server.lastCode("1-55573101"));
            ((CheckBox) login.findViewById(R.id.rs_cb_phone_login_agreements_check)).setChecked(true);
            tap(login, R.id.rs_btn_phone_login_sign_in);
            finishLogin(app, login);
            // The account did not exist before; the code login leaves one under 1-55573101.
            assertLoggedIn(app, results, server.users().findAccount("1-55573101"));
        } finally {
            server.setCaptchaRequired(false);
        }
    }

    @Test
    public void phonePasswordWithAnAreaCodeFromThePicker() throws Exception {
        // Area code 44 differs from the default of 1, so the test has to change it through the
        // picker.
        UserEndpoints.Account account = server.users().createAccount(null, null, "44-7700973", "phonePwd1");
        RuntimeActivity app = startApp();
        List<RastarResult> results = recordResults();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_phone2);
        tap(login, R.id.rs_btn_phone_login_change_type);
        waitFor("area code", () -> "1".equals(text(login, R.id.rs_btn_phone_login_phone_area)));
        tap(login, R.id.rs_btn_phone_login_phone_area);
        // The picker is the latest popup window, whose content is a ListView of AreaCode items.
        // The loop keeps the last row whose code is 44, and uk stays -1 if no row matches.
        ListView picker = (ListView) shadowOf(login.getApplication()).getLatestPopupWindow().getContentView();
        int uk = -1;
        for (int i = 0; i < picker.getCount(); i++) {
            if ("44".equals(((AreaCode) picker.getItemAtPosition(i)).getArea_code())) {
                uk = i;
            }
        }
        // Clicking that row sets the area button to 44, which is checked before the number is
        // typed.
        picker.performItemClick(null, uk, uk);
        assertEquals("44", text(login, R.id.rs_btn_phone_login_phone_area));
        type(login, R.id.rs_et_phone_login_phone, "7700973");
        type(login, R.id.rs_et_phone_login_pwd, "phonePwd1");
        tap(login, R.id.rs_btn_phone_login_sign_in);
        finishLogin(app, login);
        assertLoggedIn(app, results, account);
    }

    @Test
    public void emailPassword() throws Exception {
        UserEndpoints.Account account = server.users().createAccount(null, "login-pwd@mail.example", null, "mailPwd1");
        RuntimeActivity app = startApp();
        List<RastarResult> results = recordResults();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_email_or_account2);
        type(login, R.id.rs_et_email_login_email, "login-pwd@mail.example");
        type(login, R.id.rs_et_email_login_pwd, "mailPwd1");
        tap(login, R.id.rs_btn_email_login_sign_in);
        finishLogin(app, login);
        assertLoggedIn(app, results, account);
    }

    @Test
    public void emailCode() throws Exception {
        // The account has a password, but this test signs in by code.
        UserEndpoints.Account account = server.users().createAccount(null, "login-code@mail.example", null, "mailPwd2");
        RuntimeActivity app = startApp();
        List<RastarResult> results = recordResults();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_email_or_account2);
        // Switches the email page to code entry. get_code sends a code that the server records
        // under the email.
        tap(login, R.id.rs_btn_email_login_change_type);
        type(login, R.id.rs_et_email_login_email, "login-code@mail.example");
        tap(login, R.id.rs_btn_email_login_get_code);
        waitFor("code sent", () -> server.lastCode("login-code@mail.example") != null);
        type(login, R.id.rs_et_email_login_vcode, server.lastCode("login-code@mail.example"));
        tap(login, R.id.rs_btn_email_login_sign_in);
        finishLogin(app, login);
        assertLoggedIn(app, results, account);
    }

    @Test
    public void registerWithEmail() throws Exception {
        RuntimeActivity app = startApp();
        List<RastarResult> results = recordResults();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_email_or_account2);
        tap(login, R.id.rs_btn_email_login_register);
        type(login, R.id.rs_et_account_register_email, "login-new@mail.example");
        tap(login, R.id.rs_btn_account_register_get_code);
        waitFor("code sent", () -> server.lastCode("login-new@mail.example") != null);
        type(login, R.id.rs_et_account_register_verification_code, server.lastCode("login-new@mail.example"));
        type(login, R.id.rs_et_account_register_pwd, "newPwd1");
        ((CheckBox) login.findViewById(R.id.rs_cb_account_register_agreements_check)).setChecked(true);
        // Registration creates the account, which is then found by email with the password typed
        // on the form.
        tap(login, R.id.rs_btn_account_register_register);
        finishLogin(app, login);
        UserEndpoints.Account account = server.users().findAccount("login-new@mail.example");
        assertEquals("newPwd1", account.pwd);
        assertLoggedIn(app, results, account);
    }

    @Test
    public void google() throws Exception {
        RuntimeActivity app = startApp();
        List<RastarResult> results = recordResults();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_google);
        // The Google button starts an activity for result. The test checks that it is the sign-in
        // action and answers it with RESULT_OK and an intent built from GoogleSignInAccount
        // extras.
        waitFor("sign-in screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        Intent account = new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "g-login-4242")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Gina")
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "id-token-4242");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, account);
        finishLogin(app, login);
        assertLoggedIn(app, results, server.users().findAccount("g-login-4242"));
        // The display name from the sign-in becomes the account's uname, which is also what the
        // banner must show.
        assertEquals("Gina", server.users().findAccount("g-login-4242").uname);
    }

    /**
     * Reads a view's text as a String. The cast fails if the id does not belong to a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
