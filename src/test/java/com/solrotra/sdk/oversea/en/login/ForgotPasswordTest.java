/*
 * Resets a password through the forgot-password flow, once by email and once by phone, and then
 * signs in with the new password. Each test creates a server account with an old password, walks
 * the reset pages using the code the server records, and hands off to setNewPassword. That method
 * checks the field types, submits and waits for the 8001 result. assertLoggedInAs then ties the
 * token of the 2001 result and the page's token to the same account. Results are recorded before
 * the login screen opens, so both codes land in the same list.
 */
package com.solrotra.sdk.oversea.en.login;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import standin.server.UserEndpoints;
import testsupport.LoginSupport;

/** Forgot password by email and by phone, then the new password logs in. */
public class ForgotPasswordTest extends LoginSupport {

    /** Sets the new password on the set-password page and leaves the success page. */
    private static void setNewPassword(RSLoginActivity login, List<RastarResult> results, String pwd) {
        // The set-password field exists only once the code step has gone through, so the method
        // waits for it before touching the page.
        waitFor("set password page", () -> login.findViewById(R.id.rs_et_set_pwd_pwd) != null);
        // both fields open as password text, so keyboards treat them as passwords
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(password, ((TextView) login.findViewById(R.id.rs_et_set_pwd_pwd)).getInputType());
        assertEquals(password, ((TextView) login.findViewById(R.id.rs_et_set_pwd_again_pwd)).getInputType());
        type(login, R.id.rs_et_set_pwd_pwd, pwd);
        type(login, R.id.rs_et_set_pwd_again_pwd, pwd);
        tap(login, R.id.rs_btn_set_pwd_submit);
        // The submit must produce a result with code 8001 before the success page is looked for.
        // The page's title is the two strings joined by one space.
        waitForResult(results, 8001);
        waitFor("success page", () -> login.findViewById(R.id.rs_tv_success_page_operation) != null);
        assertEquals(login.getString(R.string.rastar_sdk_change_pwd) + " "
                        + login.getString(R.string.rastar_sdk_success_with_exclamation_mark),
                ((TextView) login.findViewById(R.id.rs_tv_success_page_operation)).getText().toString());
        // Going back from the success page leads to a sign-in page, which each test waits for
        // before typing.
        tap(login, R.id.rs_btn_success_page_back);
    }

    private static void assertLoggedInAs(RuntimeActivity app, List<RastarResult> results,
                                         UserEndpoints.Account account) throws Exception {
        // Parses the data of the 2001 result as JSON. Its accessToken and the page's token must
        // both equal the account's.
        RastarResult result = waitForResult(results, 2001);
        assertEquals(account.accessToken, new JSONObject(result.data).getString("accessToken"));
        assertEquals(account.accessToken, pageToken(app));
    }

    @Test
    public void byEmail() throws Exception {
        // Only the email is set. The password starts as oldPwd1, so the later check on account.pwd
        // shows that the reset reached the server.
        UserEndpoints.Account account = server.users().createAccount(null, "login-forgot@mail.example", null, "oldPwd1");
        RuntimeActivity app = startApp();
        List<RastarResult> results = recordResults();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_email_or_account2);
        tap(login, R.id.rs_btn_email_login_forget_pwd);
        type(login, R.id.rs_et_reset_pwd_account, "login-forgot@mail.example");
        tap(login, R.id.rs_btn_reset_pwd_verify_get_code);
        // The code is read back only after the server has recorded one; reading it earlier would
        // give null.
        waitFor("code sent", () -> server.lastCode("login-forgot@mail.example") != null);
        type(login, R.id.rs_et_reset_pwd_verify_code, server.lastCode("login-forgot@mail.example"));
        tap(login, R.id.rs_btn_reset_pwd_verify_next);
        setNewPassword(login, results, "newPwd1");
        // The server's account record now holds the new password.
        assertEquals("newPwd1", account.pwd);

        waitFor("email login page", () -> login.findViewById(R.id.rs_et_email_login_email) != null);
        type(login, R.id.rs_et_email_login_email, "login-forgot@mail.example");
        type(login, R.id.rs_et_email_login_pwd, "newPwd1");
        tap(login, R.id.rs_btn_email_login_sign_in);
        finishLogin(app, login);
        assertLoggedInAs(app, results, account);
    }

    @Test
    public void byPhone() throws Exception {
        // The phone is stored as area code, hyphen and number. The screens take the area code and
        // the number separately, while lastCode is keyed by the joined form.
        UserEndpoints.Account account = server.users().createAccount(null, null, "1-55573103", "oldPwd2");
        RuntimeActivity app = startApp();
        List<RastarResult> results = recordResults();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_phone2);
        // Switches the phone page to password sign-in, where the forgot-password link is tapped.
        tap(login, R.id.rs_btn_phone_login_change_type);
        tap(login, R.id.rs_btn_phone_login_forget_pwd);
        // The number is typed only after the area button shows 1, so the code request goes to
        // 1-55573103.
        waitFor("area code", () -> "1".equals(((TextView) login.findViewById(R.id.rs_btn_reset_pwd_verify_phone_area)).getText().toString()));
        type(login, R.id.rs_et_reset_pwd_phone, "55573103");
        tap(login, R.id.rs_btn_reset_pwd_verify_get_code);
        waitFor("code sent", () -> server.lastCode("1-55573103") != null);
        type(login, R.id.rs_et_reset_pwd_verify_code, server.lastCode("1-55573103"));
        tap(login, R.id.rs_btn_reset_pwd_verify_next);
        setNewPassword(login, results, "newPwd2");
        assertEquals("newPwd2", account.pwd);

        waitFor("phone login page", () -> login.findViewById(R.id.rs_et_phone_login_pwd) != null);
        // The sign-in page fills its area button separately from the reset page, so the test waits
        // for it again.
        waitFor("area code", () -> "1".equals(((TextView) login.findViewById(R.id.rs_btn_phone_login_phone_area)).getText().toString()));
        type(login, R.id.rs_et_phone_login_phone, "55573103");
        type(login, R.id.rs_et_phone_login_pwd, "newPwd2");
        tap(login, R.id.rs_btn_phone_login_sign_in);
        finishLogin(app, login);
        assertLoggedInAs(app, results, account);
    }
}
