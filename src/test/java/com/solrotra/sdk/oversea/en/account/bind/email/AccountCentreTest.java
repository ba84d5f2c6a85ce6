package com.solrotra.sdk.oversea.en.account.bind.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AccountCentre.hasCode;
import static testsupport.AccountCentre.openByBall;
import static testsupport.AccountCentre.recordGameResults;
import static testsupport.AccountCentre.shown;
import static testsupport.AccountCentre.text;
import static testsupport.AccountCentre.waitForPage;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.entity.AreaCode;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.server.UserEndpoints;
import testsupport.AppTestBase;

/** S7: the account centre's bind and change flows, from the float ball after a guest login. */
public class AccountCentreTest extends AppTestBase {

    private RuntimeActivity activity;

    private RSFloatWindowActivity openAsGuest() {
        activity = startApp();
        loginAsGuest(activity);
        RSFloatWindowActivity w = openByBall(activity);
        waitForPage(w, AccountManagerFragment.class);
        return w;
    }

    private UserEndpoints.Account me() {
        return server.users().accounts().get(server.users().accounts().size() - 1);
    }

    /** From the account page: binds email with password and comes back to the account page. */
    private void bindEmail(RSFloatWindowActivity w, String email, String pwd) {
        click(w, R.id.rs_ll_float_account_manager_rastar);
        waitForPage(w, BindEmailFragment.class);
        type(w, R.id.rs_et_float_bind_email_email, email);
        click(w, R.id.rs_btn_float_bind_email_get_code);
        waitFor("email code", () -> server.lastCode(email) != null);
        type(w, R.id.rs_et_float_bind_email_verification_code, server.lastCode(email));
        type(w, R.id.rs_et_float_bind_email_pwd, pwd);
        click(w, R.id.rs_btn_float_bind_email_bind);
        waitForPage(w, SuccessFragment.class);
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);
    }

    /** From the account page: binds a mobile, picking the area code from the list. */
    private void bindPhone(RSFloatWindowActivity w, String areaCode, String mobile, String pwd) {
        click(w, R.id.rs_ll_float_account_manager_bind_phone);
        waitForPage(w, BindPhoneFragment.class);
        waitFor("default area code", () -> "1".equals(text(w, R.id.rs_btn_float_bind_phone_area_code)));
        click(w, R.id.rs_btn_float_bind_phone_area_code);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (areaCode.equals(((AreaCode) list.getAdapter().getItem(i)).getArea_code())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        assertEquals(areaCode, text(w, R.id.rs_btn_float_bind_phone_area_code));
        type(w, R.id.rs_et_float_bind_phone_phone, mobile);
        click(w, R.id.rs_btn_float_bind_phone_send_vcode);
        waitFor("sms code", () -> server.lastCode(areaCode + "-" + mobile) != null);
        type(w, R.id.rs_et_float_bind_phone_verification_code, server.lastCode(areaCode + "-" + mobile));
        type(w, R.id.rs_et_float_bind_phone_pwd, pwd);
        click(w, R.id.rs_btn_float_bind_phone_bind);
        waitForPage(w, SuccessFragment.class);
    }

    @Test
    public void bindEmailFromTheAccountPage() throws Exception {
        RSFloatWindowActivity w = openAsGuest();
        List<RastarResult> game = recordGameResults();
        assertTrue(text(w, R.id.rs_tv_float_account_manager_uname).endsWith(me().uname));
        assertFalse(shown(w, R.id.rs_ll_float_account_manager_change_email));

        bindEmail(w, "ann@mail.example", "secret1");

        assertEquals("ann@mail.example", me().email);
        assertEquals("secret1", me().pwd);
        assertTrue(hasCode(game, 2007));
        assertTrue(text(w, R.id.rs_tv_float_bind_manager_email).contains("@mail.example"));
        assertTrue(shown(w, R.id.rs_ll_float_account_manager_change_email));
        assertTrue(shown(w, R.id.rs_ll_float_account_manager_change_pwd));
        assertFalse(shown(w, R.id.rs_ll_float_account_manager_rastar));
    }

    @Test
    public void bindEmailShowsEachErrorAndBindsNothing() {
        RSFloatWindowActivity w = openAsGuest();
        click(w, R.id.rs_ll_float_account_manager_rastar);
        waitForPage(w, BindEmailFragment.class);

        click(w, R.id.rs_btn_float_bind_email_get_code);
        assertEquals(w.getString(R.string.rastar_sdk_please_input_email), text(w, R.id.rs_tv_float_bind_email_tips));

        type(w, R.id.rs_et_float_bind_email_email, "bob@mail.example");
        click(w, R.id.rs_btn_float_bind_email_bind);
        assertEquals(w.getString(R.string.rastar_sdk_please_input_vcode), text(w, R.id.rs_tv_float_bind_email_tips));

        type(w, R.id.rs_et_float_bind_email_verification_code, "000000");
        click(w, R.id.rs_btn_float_bind_email_bind);
        assertEquals(w.getString(R.string.rastar_sdk_please_input_password), text(w, R.id.rs_tv_float_bind_email_tips));

        type(w, R.id.rs_et_float_bind_email_pwd, "secret1");
        click(w, R.id.rs_btn_float_bind_email_bind);
        waitFor("wrong code shown", () -> shown(w, R.id.rs_tv_float_bind_email_tips));
        assertEquals("The verification code is incorrect.", text(w, R.id.rs_tv_float_bind_email_tips));
        assertTrue(me().email == null);
    }

    @Test
    public void bindPhoneWithAnAreaCodeTellsTheGame() {
        RSFloatWindowActivity w = openAsGuest();
        bindPhone(w, "44", "7700900123", "secret1");
        assertEquals("7700900123", me().mobile);
        assertEquals("44", me().areaCode);
        waitFor("respBindMobile", () -> jsCalls().contains("mx.SDKMgr.getInstance().respBindMobile()"));
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);
        assertTrue(shown(w, R.id.rs_ll_float_account_manager_change_phone));
        assertFalse(shown(w, R.id.rs_ll_float_account_manager_bind_phone));
    }

    @Test
    public void changePasswordByEmailThenChangeTheBoundEmail() {
        RSFloatWindowActivity w = openAsGuest();
        bindEmail(w, "cat@mail.example", "secret1");

        click(w, R.id.rs_ll_float_account_manager_change_pwd);
        waitForPage(w, ChangePwdTypeFragment.class);
        click(w, R.id.rs_ll_float_change_pwd_by_email);
        waitForPage(w, FloatVerifyCodeFragment.class);
        String before = server.lastCode("cat@mail.example");
        click(w, R.id.rs_btn_float_verify_code_send);
        waitFor("email code", () -> !server.lastCode("cat@mail.example").equals(before));
        type(w, R.id.rs_et_float_verify_code_vcode, server.lastCode("cat@mail.example"));
        click(w, R.id.rs_btn_float_verify_code_next);
        waitForPage(w, ChangePwdFragment.class);
        type(w, R.id.rs_et_float_change_pwd_pwd, "secret2");
        type(w, R.id.rs_et_float_change_pwd_confirm_pwd, "secret3");
        click(w, R.id.rs_btn_float_change_pwd_submit);
        assertEquals(w.getString(R.string.rastar_sdk_two_times_pwd_no_match), text(w, R.id.rs_float_change_pwd_tips));
        type(w, R.id.rs_et_float_change_pwd_confirm_pwd, "secret2");
        click(w, R.id.rs_btn_float_change_pwd_submit);
        waitForPage(w, SuccessFragment.class);
        assertEquals("secret2", me().pwd);
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);

        click(w, R.id.rs_ll_float_account_manager_change_email);
        waitForPage(w, FloatVerifyCodeFragment.class);
        String old = server.lastCode("cat@mail.example");
        click(w, R.id.rs_btn_float_verify_code_send);
        waitFor("old email code", () -> !server.lastCode("cat@mail.example").equals(old));
        type(w, R.id.rs_et_float_verify_code_vcode, server.lastCode("cat@mail.example"));
        click(w, R.id.rs_btn_float_verify_code_next);
        waitForPage(w, BindEmailFragment.class);
        type(w, R.id.rs_et_float_bind_email_email, "dan@mail.example");
        click(w, R.id.rs_btn_float_bind_email_get_code);
        waitFor("new email code", () -> server.lastCode("dan@mail.example") != null);
        type(w, R.id.rs_et_float_bind_email_verification_code, server.lastCode("dan@mail.example"));
        click(w, R.id.rs_btn_float_bind_email_bind);
        waitForPage(w, SuccessFragment.class);
        assertEquals("dan@mail.example", me().email);
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);
        assertTrue(text(w, R.id.rs_tv_float_bind_manager_email).contains("@mail.example"));
    }

    @Test
    public void changePasswordByPhoneThenChangeTheBoundPhone() {
        RSFloatWindowActivity w = openAsGuest();
        bindPhone(w, "1", "5550100", "secret1");
        click(w, R.id.rs_btn_float_success_page_back);
        waitForPage(w, AccountManagerFragment.class);

        click(w, R.id.rs_ll_float_account_manager_change_pwd);
        waitForPage(w, ChangePwdTypeFragment.class);
        click(w, R.id.rs_ll_float_change_pwd_by_phone);
        waitForPage(w, FloatVerifyCodeFragment.class);
        String before = server.lastCode("1-5550100");
        click(w, R.id.rs_btn_float_verify_code_send);
        waitFor("sms code", () -> !server.lastCode("1-5550100").equals(before));
        type(w, R.id.rs_et_float_verify_code_vcode, server.lastCode("1-5550100"));
        click(w, R.id.rs_btn_float_verify_code_next);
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
        String old = server.lastCode("1-5550100");
        click(w, R.id.rs_btn_float_verify_code_send);
        waitFor("old phone code", () -> !server.lastCode("1-5550100").equals(old));
        type(w, R.id.rs_et_float_verify_code_vcode, server.lastCode("1-5550100"));
        click(w, R.id.rs_btn_float_verify_code_next);
        waitForPage(w, BindPhoneFragment.class);
        waitFor("default area code", () -> "1".equals(text(w, R.id.rs_btn_float_bind_phone_area_code)));
        type(w, R.id.rs_et_float_bind_phone_phone, "5550111");
        click(w, R.id.rs_btn_float_bind_phone_send_vcode);
        waitFor("new sms code", () -> server.lastCode("1-5550111") != null);
        type(w, R.id.rs_et_float_bind_phone_verification_code, server.lastCode("1-5550111"));
        click(w, R.id.rs_btn_float_bind_phone_bind);
        waitForPage(w, SuccessFragment.class);
        assertEquals("5550111", me().mobile);
    }
}
