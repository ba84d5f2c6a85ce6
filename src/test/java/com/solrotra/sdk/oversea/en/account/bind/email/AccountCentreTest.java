/*
 * Walks the float window's account centre, mostly after a guest login: binding email, phone and
 * Google, changing the password, email and phone, the menu pages, switching account, and setting a
 * first password. Most tests begin with `openAsGuest`, which starts the app, logs in, opens the
 * float window from the ball and waits for the account page, then drive it with `click` and
 * `type`, waiting for each page fragment. Outcomes are read from the server's newest stored
 * account through `me()`, from the codes the server records per target, from the `RastarResult`
 * codes the game receives, and from JavaScript calls to the page. The server's captcha flag is
 * reset after every test.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AccountCentre.ball;
import static testsupport.AccountCentre.bindGoogle;
import static testsupport.AccountCentre.hasCode;
import static testsupport.AccountCentre.openByBall;
import static testsupport.AccountCentre.page;
import static testsupport.AccountCentre.recordGameResults;
import static testsupport.AccountCentre.shown;
import static testsupport.AccountCentre.text;
import static testsupport.AccountCentre.waitForPage;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.captcha.CaptchaDialog;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.en.floatwindow.menu.FloatMenuItem;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.entity.AreaCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.server.UserEndpoints;
import testsupport.AppTestBase;

/** The account centre's bind and change flows, from the float ball after a guest login. */
public class AccountCentreTest extends AppTestBase {

    /**
     * The game activity, set by `openAsGuest` or directly by a test. Helpers such as `ball`,
     * `launchStarted` and `returnResult` need it after the float window has closed.
     */
    private RuntimeActivity activity;

    @After
    public void noCaptcha() {
        // Turns the server's captcha requirement back off after every test, whether or not the
        // test set it.
        server.setCaptchaRequired(false);
    }

    private RSFloatWindowActivity openAsGuest() {
        activity = startApp();
        loginAsGuest(activity);
        // The ball opens the float window on the account page. Waiting for that fragment makes
        // every caller start from the same page.
        RSFloatWindowActivity w = openByBall(activity);
        waitForPage(w, AccountManagerFragment.class);
        return w;
    }

    private UserEndpoints.Account me() {
        // The last account in the server's list, which is taken to be the one this test's login
        // created. With an empty list, `get(size - 1)` fails.
        return server.users().accounts().get(server.users().accounts().size() - 1);
    }

    /** From the account page: binds email with password and comes back to the account page. */
    private void bindEmail(RSFloatWindowActivity w, String email, String pwd) {
        // The rastar row is the bind-email entry on the account page while no email is bound.
        click(w, R.id.rs_ll_float_account_manager_rastar);
        waitForPage(w, BindEmailFragment.class);
        type(w, R.id.rs_et_float_bind_email_email, email);
        click(w, R.id.rs_btn_float_bind_email_get_code);
        // The server keeps codes per target. For email the key is the address itself, and the code
        // is read only once one has been recorded.
        waitFor("email code", () -> server.lastCode(email) != null);
        type(w, R.id.rs_et_float_bind_email_verification_code, server.lastCode(email));
        type(w, R.id.rs_et_float_bind_email_pwd, pwd);
        click(w, R.id.rs_btn_float_bind_email_bind);
        waitForPage(w, SuccessFragment.class);
        // The success page's back button returns to the account page, where callers carry on.
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);
    }

    /** From the account page: binds a mobile, picking the area code from the list. */
    private void bindPhone(RSFloatWindowActivity w, String areaCode, String mobile, String pwd) {
        click(w, R.id.rs_ll_float_account_manager_bind_phone);
        waitForPage(w, BindPhoneFragment.class);
        // The area button shows 1 once the page has loaded its default. Waiting for it stops the
        // pick below from being overwritten by that default.
        waitFor("default area code", () -> "1".equals(text(w, R.id.rs_btn_float_bind_phone_area_code)));
        click(w, R.id.rs_btn_float_bind_phone_area_code);
        // The area list opens as a `PopupWindow` whose content is a `ListView` of `AreaCode`
        // items. The application shadow's latest popup is that list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Clicks the first item whose area code equals `areaCode`. If none matches, nothing is
        // clicked and the assertion below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (areaCode.equals(((AreaCode) list.getAdapter().getItem(i)).getArea_code())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        assertEquals(areaCode, text(w, R.id.rs_btn_float_bind_phone_area_code));
        type(w, R.id.rs_et_float_bind_phone_phone, mobile);
        click(w, R.id.rs_btn_float_bind_phone_send_vcode);
        // Phone codes are keyed as area code, a dash, then the number, for example 44-7700900123.
        waitFor("sms code", () -> server.lastCode(areaCode + "-" + mobile) != null);
        type(w, R.id.rs_et_float_bind_phone_verification_code, server.lastCode(areaCode + "-" + mobile));
        type(w, R.id.rs_et_float_bind_phone_pwd, pwd);
        click(w, R.id.rs_btn_float_bind_phone_bind);
        // Stops on the success page without pressing back, so a caller can check what the game was
        // told before leaving.
        waitForPage(w, SuccessFragment.class);
    }

    @Test
    public void bindEmailFromTheAccountPage() throws Exception {
        RSFloatWindowActivity w = openAsGuest();
        // Results the game receives are collected from here on. Code 2007 is asserted after the
        // bind.
        List<RastarResult> game = recordGameResults();
        // The account label ends with the guest's uname as the server stores it.
        assertTrue(text(w, R.id.rs_tv_float_account_manager_uname).endsWith(me().uname));
        // The change-email row stays hidden until an email is bound.
        assertFalse(shown(w, R.id.rs_ll_float_account_manager_change_email));

        bindEmail(w, "ann@centre.example", "secret1");

        assertEquals("ann@centre.example", me().email);
        assertEquals("secret1", me().pwd);
        // After the bind, the game has received code 2007.
        assertTrue(hasCode(game, 2007));
        assertTrue(text(w, R.id.rs_tv_float_bind_manager_email).contains("@centre.example"));
        // After the bind, the change-email and change-password rows appear and the bind-email row
        // is hidden.
        assertTrue(shown(w, R.id.rs_ll_float_account_manager_change_email));
        assertTrue(shown(w, R.id.rs_ll_float_account_manager_change_pwd));
        assertFalse(shown(w, R.id.rs_ll_float_account_manager_rastar));
    }

    @Test
    public void bindEmailShowsEachErrorAndBindsNothing() {
        RSFloatWindowActivity w = openAsGuest();
        click(w, R.id.rs_ll_float_account_manager_rastar);
        waitForPage(w, BindEmailFragment.class);

        // Each click fills one more field, so the tips line names the first missing field, in the
        // order email, code, password. These three tips are asserted without waiting.
        click(w, R.id.rs_btn_float_bind_email_get_code);
        assertEquals(w.getString(R.string.rastar_sdk_please_input_email), text(w, R.id.rs_tv_float_bind_email_tips));

        type(w, R.id.rs_et_float_bind_email_email, "bob@centre.example");
        click(w, R.id.rs_btn_float_bind_email_bind);
        assertEquals(w.getString(R.string.rastar_sdk_please_input_vcode), text(w, R.id.rs_tv_float_bind_email_tips));

        type(w, R.id.rs_et_float_bind_email_verification_code, "000000");
        click(w, R.id.rs_btn_float_bind_email_bind);
        assertEquals(w.getString(R.string.rastar_sdk_please_input_password), text(w, R.id.rs_tv_float_bind_email_tips));

        type(w, R.id.rs_et_float_bind_email_pwd, "secret1");
        click(w, R.id.rs_btn_float_bind_email_bind);
        // With every field filled, the code 000000 is rejected. The text is compared as a literal,
        // not a string resource.
        waitFor("wrong code shown", () -> shown(w, R.id.rs_tv_float_bind_email_tips));
        assertEquals("The verification code is incorrect.", text(w, R.id.rs_tv_float_bind_email_tips));
        // The guest account still has no email.
        assertTrue(me().email == null);
    }

    @Test
    public void bindPhoneWithAnAreaCodeTellsTheGame() {
        RSFloatWindowActivity w = openAsGuest();
        bindPhone(w, "44", "7700900123", "secret1");
        assertEquals("7700900123", me().mobile);
        assertEquals("44", me().areaCode);
        // The bind request sends `bind_type` 8 for this phone bind.
        assertEquals("8", server.lastRequest(UserEndpoints.BIND).param("bind_type"));
        // The page is told through `respBindMobile` while the success page is still showing.
        waitFor("respBindMobile", () -> jsCalls().contains("mx.SDKMgr.getInstance().respBindMobile()"));
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);
        // Once a phone is bound, the account page swaps the bind-phone row for the change-phone
        // row.
        assertTrue(shown(w, R.id.rs_ll_float_account_manager_change_phone));
        assertFalse(shown(w, R.id.rs_ll_float_account_manager_bind_phone));
    }

    @Test
    public void bindPhoneShowsEachErrorAndBindsNothing() {
        RSFloatWindowActivity w = openAsGuest();
        click(w, R.id.rs_ll_float_account_manager_bind_phone);
        waitForPage(w, BindPhoneFragment.class);
        waitFor("default area code", () -> "1".equals(text(w, R.id.rs_btn_float_bind_phone_area_code)));
        click(w, R.id.rs_btn_float_bind_phone_send_vcode);
        // Sending with no number shows the `please_input_phone` tip at once.
        assertEquals(w.getString(R.string.rastar_sdk_please_input_phone), text(w, R.id.rs_tv_float_bind_phone_tips));
        type(w, R.id.rs_et_float_bind_phone_phone, "5550177");
        // Captcha is turned on just before the second send, so that send opens a `CaptchaDialog`
        // instead of sending a code.
        server.setCaptchaRequired(true);
        click(w, R.id.rs_btn_float_bind_phone_send_vcode);
        waitFor("captcha", () -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog);
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling the captcha enables the send button again. No code is recorded for 1-5550177,
        // the default area code plus the number.
        waitFor("send again", () -> w.findViewById(R.id.rs_btn_float_bind_phone_send_vcode).isEnabled());
        assertNull(server.lastCode("1-5550177"));
        click(w, R.id.rs_btn_float_bind_phone_bind);
        // Binding with no code shows the vcode tip.
        assertEquals(w.getString(R.string.rastar_sdk_please_input_vcode), text(w, R.id.rs_tv_float_bind_phone_tips));
        type(w, R.id.rs_et_float_bind_phone_verification_code, "000000");
        click(w, R.id.rs_btn_float_bind_phone_bind);
        waitFor("empty password", () -> shown(w, R.id.rs_tv_float_bind_phone_tips));
        assertEquals(w.getString(R.string.rastar_sdk_please_input_password), text(w, R.id.rs_tv_float_bind_phone_tips));
        // After the empty-password tip, the bind button is enabled again so the player can retry.
        assertTrue("bind can be tapped again", w.findViewById(R.id.rs_btn_float_bind_phone_bind).isEnabled());
        type(w, R.id.rs_et_float_bind_phone_pwd, "secret1");
        click(w, R.id.rs_btn_float_bind_phone_bind);
        waitFor("wrong code shown", () -> shown(w, R.id.rs_tv_float_bind_phone_tips));
        assertEquals("The verification code is incorrect.", text(w, R.id.rs_tv_float_bind_phone_tips));
        // After the wrong-code reply, the bind button is enabled again.
        assertTrue(w.findViewById(R.id.rs_btn_float_bind_phone_bind).isEnabled());
        // The guest account still has no mobile.
        assertNull(me().mobile);
    }

    @Test
    public void titleBarBackAndTheBackKeyLeaveOnePageAndCloseLeavesTheWindow() {
        RSFloatWindowActivity w = openAsGuest();
        click(w, R.id.rs_ll_float_account_manager_bind_phone);
        waitForPage(w, BindPhoneFragment.class);
        // The title bar's back id leaves one page, and the hardware back key below does the same.
        // Its close id finishes the whole float window.
        click(w, RSTitleBar.ID_BACK);
        waitForPage(w, AccountManagerFragment.class);
        click(w, R.id.rs_ll_float_account_manager_rastar);
        waitForPage(w, BindEmailFragment.class);
        w.onBackPressed();
        waitForPage(w, AccountManagerFragment.class);
        click(w, R.id.rs_ll_float_account_manager_rastar);
        waitForPage(w, BindEmailFragment.class);
        click(w, RSTitleBar.ID_CLOSE);
        assertTrue(w.isFinishing());
    }

    @Test
    public void changePasswordByEmailThenChangeTheBoundEmail() {
        RSFloatWindowActivity w = openAsGuest();
        // An email is bound first, so there is an address to change the password by and an email
        // to change.
        bindEmail(w, "cat@centre.example", "secret1");

        click(w, R.id.rs_ll_float_account_manager_change_pwd);
        waitForPage(w, ChangePwdTypeFragment.class);
        click(w, R.id.rs_ll_float_change_pwd_by_email);
        waitForPage(w, FloatVerifyCodeFragment.class);
        // `passCodePage` waits for a code different from the bind code already recorded for this
        // address.
        passCodePage(w, "cat@centre.example", "email code");
        waitForPage(w, ChangePwdFragment.class);
        type(w, R.id.rs_et_float_change_pwd_pwd, "secret2");
        type(w, R.id.rs_et_float_change_pwd_confirm_pwd, "secret3");
        click(w, R.id.rs_btn_float_change_pwd_submit);
        // A mismatched confirmation shows the no-match tip at once. The password is unchanged
        // until the matching submit below.
        assertEquals(w.getString(R.string.rastar_sdk_two_times_pwd_no_match), text(w, R.id.rs_float_change_pwd_tips));
        // Only the confirmation is retyped. The first field keeps secret2.
        type(w, R.id.rs_et_float_change_pwd_confirm_pwd, "secret2");
        click(w, R.id.rs_btn_float_change_pwd_submit);
        waitForPage(w, SuccessFragment.class);
        assertEquals("secret2", me().pwd);
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);

        click(w, R.id.rs_ll_float_account_manager_change_email);
        waitForPage(w, FloatVerifyCodeFragment.class);
        // Changing the email first verifies the old address with a fresh code, then opens the
        // bind-email page.
        passCodePage(w, "cat@centre.example", "old email code");
        waitForPage(w, BindEmailFragment.class);
        type(w, R.id.rs_et_float_bind_email_email, "dan@centre.example");
        click(w, R.id.rs_btn_float_bind_email_get_code);
        waitFor("new email code", () -> server.lastCode("dan@centre.example") != null);
        type(w, R.id.rs_et_float_bind_email_verification_code, server.lastCode("dan@centre.example"));
        // No password is typed here, and the change-email bind still reaches the success page.
        click(w, R.id.rs_btn_float_bind_email_bind);
        waitForPage(w, SuccessFragment.class);
        assertEquals("dan@centre.example", me().email);
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);
        assertTrue(text(w, R.id.rs_tv_float_bind_manager_email).contains("@centre.example"));
    }

    @Test
    public void changePasswordByPhoneThenChangeTheBoundPhone() {
        RSFloatWindowActivity w = openAsGuest();
        bindPhone(w, "1", "5550142", "secret1");
        // `bindPhone` stops on the success page, so back is pressed here.
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);

        click(w, R.id.rs_ll_float_account_manager_change_pwd);
        waitForPage(w, ChangePwdTypeFragment.class);
        click(w, R.id.rs_ll_float_change_pwd_by_phone);
        waitForPage(w, FloatVerifyCodeFragment.class);
        // The phone target key is the area code, a dash, then the number.
        passCodePage(w, "1-5550142", "sms code");
        waitForPage(w, ChangePwdFragment.class);
        type(w, R.id.rs_et_float_change_pwd_pwd, "secret2");
        type(w, R.id.rs_et_float_change_pwd_confirm_pwd, "secret2");
        click(w, R.id.rs_btn_float_change_pwd_submit);
        waitForPage(w, SuccessFragment.class);
        assertEquals("secret2", me().pwd);
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);

        click(w, R.id.rs_ll_float_account_manager_change_phone);
        waitForPage(w, FloatVerifyCodeFragment.class);
        passCodePage(w, "1-5550142", "old phone code");
        waitForPage(w, BindPhoneFragment.class);
        // The new-phone page starts at area code 1 again, so the new number's code is keyed
        // 1-5550171.
        waitFor("default area code", () -> "1".equals(text(w, R.id.rs_btn_float_bind_phone_area_code)));
        type(w, R.id.rs_et_float_bind_phone_phone, "5550171");
        click(w, R.id.rs_btn_float_bind_phone_send_vcode);
        waitFor("new sms code", () -> server.lastCode("1-5550171") != null);
        type(w, R.id.rs_et_float_bind_phone_verification_code, server.lastCode("1-5550171"));
        click(w, R.id.rs_btn_float_bind_phone_bind);
        waitForPage(w, SuccessFragment.class);
        assertEquals("5550171", me().mobile);
        // The change-bind request carries the previous number as `old_mobile`.
        assertEquals("5550142", server.lastRequest(UserEndpoints.CHANGE_BIND).param("old_mobile"));
    }

    @Test
    public void bindGoogleThroughTheSignInScreen() throws Exception {
        RSFloatWindowActivity w = openAsGuest();
        List<RastarResult> game = recordGameResults();
        bindGoogle(w, "g-4711");
        // The success text is the bind-Google string followed by the success-with-exclamation
        // string.
        assertEquals(w.getString(R.string.rastar_sdk_bind_google) + w.getString(R.string.rastar_sdk_success_with_exclamation_mark),
                text(w, R.id.rs_tv_float_success_page_operation));
        assertEquals("g-4711", me().googleId);
        assertTrue(hasCode(game, 2007));
        // No back is clicked, yet the account page returns, and the Google status now shows.
        waitForPage(w, AccountManagerFragment.class);
        assertTrue(shown(w, R.id.rs_tv_float_account_manager_google_status));
    }

    @Test
    public void menuOpensCustomerServiceGiftAndTheMoreGrid() {
        RSFloatWindowActivity w = openAsGuest();
        ListView menu = w.findViewById(R.id.rs_lv_fw_menu);
        List<String> names = new ArrayList<>();
        // Collects each menu item's show name in order, so the order is checked as well as the
        // names.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(((FloatMenuItem) menu.getAdapter().getItem(i)).getItemData().getShow_name());
        }
        // The expected order is account, Customer Service, Gift, then more. The middle two are
        // compared as literals and the other two as string resources.
        assertEquals(Arrays.asList(w.getString(R.string.rastar_sdk_text_account), "Customer Service", "Gift",
                w.getString(R.string.rastar_sdk_more)), names);

        menu.performItemClick(null, 1, 1);
        String kf = loadedUrl(waitForPage(w, FloatWebFragment.class));
        // The customer service page is under /web/kf/ and its URL ends with &theme=light.
        assertTrue(kf, kf.startsWith(server.url("/web/kf/")) && kf.endsWith("&theme=light"));

        menu.performItemClick(null, 2, 2);
        // Gift opens another web page, so the wait is on the loaded URL rather than on the
        // fragment class.
        waitFor("gift page", () -> loadedUrl((FloatWebFragment) page(w)).startsWith(server.url("/web/gift/")));

        menu.performItemClick(null, 3, 3);
        waitForPage(w, MoreFragment.class);
        GridView grid = w.findViewById(R.id.rs_fw_gv_fragment_float_more_items);
        // The more grid holds a single item, and that item opens the news page at /web/news/.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        waitFor("news page", () -> page(w) instanceof FloatWebFragment
                && server.url("/web/news/").equals(loadedUrl((FloatWebFragment) page(w))));

        // Item 0 goes back to the account page.
        menu.performItemClick(null, 0, 0);
        waitForPage(w, AccountManagerFragment.class);
    }

    /** On the verify-code page: sends a code to target, types the new one and goes on. */
    private static void passCodePage(RSFloatWindowActivity w, String target, String what) {
        // The code recorded before sending is kept, so the wait ends only when a newer code
        // arrives. Every caller has already received a code at this target, so `lastCode` is not
        // null in the comparison.
        String before = server.lastCode(target);
        click(w, R.id.rs_btn_float_verify_code_send);
        waitFor(what, () -> !server.lastCode(target).equals(before));
        type(w, R.id.rs_et_float_verify_code_vcode, server.lastCode(target));
        click(w, R.id.rs_btn_float_verify_code_next);
    }

    private static String loadedUrl(FloatWebFragment web) {
        // Reads the last URL loaded into the fragment's `WebView`. Null, before any load, becomes
        // "" so the `startsWith` and `equals` checks in waits do not throw.
        WebView view = web.getView().findViewById(R.id.rs_fw_wv_fragment_web);
        String url = shadowOf(view).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    @Test
    public void switchAccountFromTheAccountPage() throws Exception {
        RSFloatWindowActivity w = openAsGuest();
        List<RastarResult> game = recordGameResults();
        click(w, R.id.rs_btn_float_account_manager_switch_account);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // A guest is warned with the `guest_switch_account_tips` message before switching.
        assertEquals(w.getString(R.string.rastar_sdk_guest_switch_account_tips), ((TextView) confirm.findViewById(R.id.rsdk_tv_alert_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        // Confirming finishes the float window.
        assertTrue(w.isFinishing());
        // `onStop` is run by hand through instrumentation. After it, the game activity no longer
        // has a ball, as the logged-out state requires.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(w);
        assertNull("logged out: no ball", ball(activity));
        RSLoginActivity login = launchStarted(activity, RSLoginActivity.class);
        // The login screen opened for the switch carries `extra_login_dialog_type` 2.
        assertEquals(2, login.getIntent().getIntExtra("extra_login_dialog_type", 0));
        ((CheckBox) login.findViewById(R.id.rs_cb_login_agreements_check)).setChecked(true);
        // The agreements box must be checked before guest login is tapped.
        click(login, R.id.rs_btn_login_guest);
        // Code 2004 is waited for. Code 2010 is then asserted as already received.
        waitFor("switched", () -> hasCode(game, 2004));
        assertTrue(hasCode(game, 2010));
        // The "switch success" log marks the game reload, after which the ball is back.
        waitFor("game reloaded", () -> logged("switch success"));
        assertNotNull(ball(activity));
    }

    /** Backing out of the switch screen reaches the game (2006), and a later switch from the page opens the screen again. */
    @Test
    public void switchFromTheAccountPageCancelledThenSwitchFromThePage() throws Exception {
        RSFloatWindowActivity w = openAsGuest();
        List<RastarResult> game = recordGameResults();
        click(w, R.id.rs_btn_float_account_manager_switch_account);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        RSLoginActivity login = launchStarted(activity, RSLoginActivity.class);
        // Backing out closes the login screen. `returnResult` then hands its result to the game
        // activity, after which the game receives 2006 and 2001.
        login.onBackPressed();
        waitFor("login screen closed", login::isFinishing);
        returnResult(activity, login);
        waitFor("switch cancelled, logged in again", () -> hasCode(game, 2006) && hasCode(game, 2001));

        bridge(activity).ChukaiLogout();
        // `ChukaiLogout` from the page opens a new confirm dialog. The wait compares against the
        // first dialog so it does not match the one already seen.
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        // Confirming reopens the login screen with the same dialog type 2 as the switch from the
        // account page.
        assertEquals(2, launchStarted(activity, RSLoginActivity.class).getIntent().getIntExtra("extra_login_dialog_type", 0));
    }

    @Test
    public void setPasswordForAnAccountThatLoggedInByPhoneCode() {
        // No `loginAsGuest` here. The login screen is driven with a phone code instead, so the
        // account starts without a password.
        activity = startApp();
        RSLoginActivity login = launchStarted(activity, RSLoginActivity.class);
        click(login, R.id.rs_btn_login_phone);
        waitFor("area code", () -> shown(login, R.id.rs_btn_phone_login_phone_area)
                && "1".equals(text(login, R.id.rs_btn_phone_login_phone_area)));
        type(login, R.id.rs_et_phone_login_phone, "5550163");
        click(login, R.id.rs_btn_phone_login_get_vcode);
        waitFor("login code", () -> server.lastCode("1-5550163") != null);
        type(login, R.id.rs_et_phone_login_vcode, server.lastCode("1-5550163"));
        ((CheckBox) login.findViewById(R.id.rs_cb_phone_login_agreements_check)).setChecked(true);
        click(login, R.id.rs_btn_phone_login_sign_in);
        waitFor("login finished", login::isFinishing);
        returnResult(activity, login);
        RSFloatWindowActivity w = openByBall(activity);
        waitForPage(w, AccountManagerFragment.class);
        // An account with no password shows `set_pwd` as the label. After a password is set, the
        // label reads `change_pwd`.
        assertEquals(w.getString(R.string.rastar_sdk_set_pwd), text(w, R.id.rs_tv_float_account_manager_pwd_label));

        click(w, R.id.rs_ll_float_account_manager_change_pwd);
        waitForPage(w, FloatVerifyCodeFragment.class);
        click(w, R.id.rs_btn_float_verify_code_next);
        // Next with no code shows the vcode-incorrect tip at once.
        assertEquals(w.getString(R.string.rastar_sdk_vcode_incorrect_tips), text(w, R.id.rs_tv_verify_code_error_tips));
        click(w, R.id.rs_btn_float_verify_code_send);
        // The tips view appearing is taken as the sign that the send finished.
        waitFor("code sent", () -> shown(w, R.id.rs_tv_verify_code_error_tips));
        type(w, R.id.rs_et_float_verify_code_vcode, "000000");
        click(w, R.id.rs_btn_float_verify_code_next);
        waitFor("wrong code shown", () -> shown(w, R.id.rs_tv_verify_code_error_tips));
        assertEquals("The verification code is incorrect.", text(w, R.id.rs_tv_verify_code_error_tips));
        // `lastCode` gives the newest code for this number, which is the one sent by the send
        // click above.
        type(w, R.id.rs_et_float_verify_code_vcode, server.lastCode("1-5550163"));
        click(w, R.id.rs_btn_float_verify_code_next);
        waitForPage(w, ChangePwdFragment.class);
        click(w, R.id.rs_btn_float_change_pwd_submit);
        // Submitting with both fields empty shows `enter_new_pwd`.
        assertEquals(w.getString(R.string.rastar_sdk_enter_new_pwd), text(w, R.id.rs_float_change_pwd_tips));
        type(w, R.id.rs_et_float_change_pwd_pwd, "secret9");
        type(w, R.id.rs_et_float_change_pwd_confirm_pwd, "secret9");
        click(w, R.id.rs_btn_float_change_pwd_submit);
        waitForPage(w, SuccessFragment.class);
        // The server stores the new password, and the success page's back returns to the account
        // page.
        assertEquals("secret9", me().pwd);
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);
        assertEquals(w.getString(R.string.rastar_sdk_change_pwd), text(w, R.id.rs_tv_float_account_manager_pwd_label));
    }
}
