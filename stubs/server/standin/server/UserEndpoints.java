// Stand-in for the SDK's sign-in backend: accounts (guest, account name, email, mobile, Google, channel) in memory,
// verification codes (random, logged like a mail catcher), binds, password changes, freeze, area codes, CS notice.
package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * The user endpoints (all POST, signed, with the SDK's common parameters). A login answers data =
 * AccountInfo: {access_token, uinfo{uid, uname, bind_info{...}, bind_v{...}}, first_login (0 for a
 * new account), is_password_set, outside_menu, inside_menu}; binds answer the same. Codes the client
 * branches on: 6001 (login expired), 6002 (account frozen), 1000010 (registration closed); other
 * refusals use 1001 (bad input), 1010 (no such account), 1011 (wrong password), 1012 (account name
 * taken), 1013 (wrong or unverified code), 1014 (already bound), 1015 (not bound), 1016 (no new CS
 * message), 1020 (captcha not passed).
 * <p>
 * An email target is the lowercase address; a mobile target is "areaCode-mobile" (e.g. "1-5550100").
 */
public class UserEndpoints implements Endpoint {

    public static final String SILENT_LOGIN = "/v1/user/silent-login/";
    public static final String GUEST_LOGIN = "/v1/user/reg-per-login/";
    public static final String LOGIN = "/v1/user/login/";
    public static final String NORMAL_LOGIN = "/v1/user/normal-login/";
    public static final String ACCOUNT_REG = "/v1/user/account-reg/";
    public static final String GENERAL_REG = "/v1/user/general-reg/";
    public static final String PER_NORMAL = "/v1/user/per-normal/";
    public static final String CHANNEL_LOGIN = "/v1/user/channel-login/";
    public static final String UNFREEZE = "/v1/user/unfreeze/";
    public static final String BIND_PER = "/v1/user/bind-per/";
    public static final String CHECK_UNAME = "/v1/user/valid-uname/";
    public static final String CHECK_EMAIL = "/v1/user/check-email/";
    public static final String CHANGE_UNAME = "/v1/user/change-uname/";
    public static final String CHANGE_PWD = "/v1/user/change-pwd/";
    public static final String CHANGE_PWD_EMAIL = "/v1/user/change-pwd-email/";
    public static final String CHANGE_PWD_MOBILE = "/v1/user/change-pwd-mobile/";
    public static final String BIND = "/v1/user/bind/";
    public static final String CHANGE_BIND = "/v1/user/change-bind/";
    public static final String UNBIND = "/v1/user/unbind/";
    public static final String VERIFY_BIND = "/v1/user/verify-bind-email/";
    public static final String SEND_EMAIL = "/v1/user/send-email/";
    public static final String VALID_EMAIL = "/v1/user/valid-email/";
    public static final String MOBILE_FORMAT = "/v1/user/mobile-format-verify/";
    public static final String MOBILE_SEND = "/v1/user/mobile-send/";
    public static final String MOBILE_CHECK = "/v1/user/mobile-sms-check/";
    public static final String AREA_CODE = "/v1/user/mobile-area-code/";
    public static final String CS_NOTICE = "/v1/user/cs-notice/";
    public static final String FIREBASE_PUSH = "/v1/user/firebase-push/";

    static final int BAD_INPUT = 1001;
    static final int NO_ACCOUNT = 1010;
    static final int WRONG_PASSWORD = 1011;
    static final int NAME_TAKEN = 1012;
    static final int WRONG_CODE = 1013;
    static final int ALREADY_BOUND = 1014;
    static final int NOT_BOUND = 1015;
    static final int NO_NEW_MESSAGE = 1016;
    static final int CAPTCHA_NOT_PASSED = 1020;
    static final int LOGIN_EXPIRED = 6001;
    static final int FROZEN = 6002;
    static final int REGISTER_FORBIDDEN = 1000010;

    /** One account of the stand-in. */
    public static final class Account {
        public final String uid;
        /** Shown name. */
        public String uname;
        /** Account name for name + password login (bind_info key xh_account). */
        public String accountName;
        public String pwd;
        public String email;
        public String areaCode;
        public String mobile;
        public String googleId;
        public String channelData;
        /** Device of a guest account. */
        public String deviceId;
        public boolean frozen;
        public String accessToken;

        Account(String uid) {
            this.uid = uid;
            this.accessToken = newToken();
        }

        public String fullMobile() {
            return mobile == null ? null : areaCode + "-" + mobile;
        }

        public boolean isGuest() {
            return accountName == null && email == null && mobile == null && googleId == null && channelData == null;
        }

        @Override
        public String toString() {
            return "Account{uid=" + uid + ", uname=" + uname + ", accountName=" + accountName + ", email=" + email
                    + ", mobile=" + fullMobile() + ", googleId=" + googleId + ", frozen=" + frozen + "}";
        }
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();

    /**
     * Accounts live only in this list for the life of the server object, so nothing outlasts a
     * restart. Each lookup scans the list in insertion order and the first match wins.
     */
    private final List<Account> accounts = new ArrayList<>();
    private int nextUid = 100001;
    /** target -> last code sent to it */
    private final Map<String, String> codes = new HashMap<>();
    /** targets whose code was checked (valid-email, mobile-sms-check) and not yet used for a password change */
    private final Set<String> verified = new HashSet<>();
    /** device id -> the frozen account it last tried to log in with (unfreeze without a session) */
    private final Map<String, Account> lastFrozen = new HashMap<>();
    private boolean forbidRegister = false;
    private boolean csNewMessage = false;

    UserEndpoints(StandInServer server) {
        this.server = server;
    }

    /* ------------------------------ test hooks ------------------------------ */

    /** The last code sent to an email or "areaCode-mobile", or null. */
    public synchronized String lastCode(String target) {
        return codes.get(normTarget(target));
    }

    /** Freezes the account found by uid, account name, email, "areaCode-mobile", Google id or access token. */
    public synchronized void freezeAccount(String who) {
        Account a = findAccount(who);
        if (a == null) {
            throw new IllegalArgumentException("no stand-in account " + who);
        }
        a.frozen = true;
    }

    /** true: every request that would create an account is answered 1000010. */
    public synchronized void setForbidRegister(boolean forbid) {
        this.forbidRegister = forbid;
    }

    /** true: the CS notice check answers 200 (a new customer-service message). */
    public synchronized void setCsNewMessage(boolean hasNewMessage) {
        this.csNewMessage = hasNewMessage;
    }

    /** Gives the account a new access token, so the old one is refused with 6001. */
    public synchronized void expireToken(String who) {
        Account a = findAccount(who);
        if (a != null) {
            a.accessToken = newToken();
        }
    }

    /**
     * An existing account, as if registered earlier. Any argument may be null.
     *
     * @param accountName name for name + password login
     * @param mobile      "areaCode-mobile"
     */
    public synchronized Account createAccount(String accountName, String email, String mobile, String pwd) {
        Account a = newAccount();
        a.accountName = accountName;
        a.email = email == null ? null : email.trim().toLowerCase();
        if (mobile != null) {
            String[] m = splitMobile(mobile);
            a.areaCode = m[0];
            a.mobile = m[1];
        }
        a.pwd = pwd;
        a.uname = accountName != null ? accountName : a.email != null ? a.email.split("@")[0] : "Player" + a.uid;
        return a;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    public synchronized Account accountByToken(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (accessToken.equals(a.accessToken)) {
                return a;
            }
        }
        return null;
    }

    /** By uid, account name, email, "areaCode-mobile", Google id or access token; null if none. */
    public synchronized Account findAccount(String who) {
        if (who == null) {
            return null;
        }
        String target = normTarget(who);
        for (Account a : accounts) {
            if (who.equals(a.uid) || who.equals(a.accountName) || target.equals(a.email)
                    || target.equals(a.fullMobile()) || who.equals(a.googleId) || who.equals(a.accessToken)) {
                return a;
            }
        }
        return null;
    }

    /* ------------------------------ endpoints ------------------------------ */

    @Override
    public synchronized MockResponse handle(Call c) {
        String p = c.path();
        if (!p.startsWith("/v1/user/")) {
            return null;
        }
        switch (p) {
            case SILENT_LOGIN:
                return silentLogin(c);
            case GUEST_LOGIN:
                return guestLogin(c);
            case LOGIN:
                return login(c);
            case NORMAL_LOGIN:
                return normalLogin(c);
            case ACCOUNT_REG:
                return accountRegister(c);
            case GENERAL_REG:
            case PER_NORMAL:
                return emailRegister(c);
            case CHANNEL_LOGIN:
                return channelLogin(c);
            case UNFREEZE:
                return unfreeze(c);
            case BIND_PER:
                return bindAccountName(c);
            case CHECK_UNAME:
                return checkAccountName(c);
            case CHECK_EMAIL:
                return checkEmail(c);
            case CHANGE_UNAME:
                return changeShownName(c);
            case CHANGE_PWD:
                return changePassword(c);
            case CHANGE_PWD_EMAIL:
                return changePasswordByEmail(c);
            case CHANGE_PWD_MOBILE:
                return changePasswordByMobile(c);
            case BIND:
                return bind(c);
            case CHANGE_BIND:
                return changeBind(c);
            case UNBIND:
                return unbind(c);
            case VERIFY_BIND:
                return verifyBindState(c);
            case SEND_EMAIL:
                return sendEmailCode(c);
            case VALID_EMAIL:
                return checkEmailCode(c);
            case MOBILE_FORMAT:
                return checkMobileFormat(c);
            case MOBILE_SEND:
                return sendMobileCode(c);
            case MOBILE_CHECK:
                return checkMobileCode(c);
            case AREA_CODE:
                // The area-code list is a fixed set of five countries with default "1", the same
                // on every call; no request parameter changes it.
                return Envelope.ok(areaCodes());
            case CS_NOTICE:
                return csNotice(c);
            case FIREBASE_PUSH:
                // Push registration is answered with success and data "", and its parameters are
                // neither checked nor stored.
                return Envelope.ok("");
            default:
                return null;
        }
    }

    /* ---------- logins and registers ---------- */

    private MockResponse silentLogin(Call c) {
        Account a = accountByToken(c.param("access_token"));
        if (a == null) {
            return expired();
        }
        return loginAnswer(c, a, false);
    }

    private MockResponse guestLogin(Call c) {
        String device = c.param("device_id");
        for (Account a : accounts) {
            if (a.isGuest() && device.equals(a.deviceId)) {
                return loginAnswer(c, a, false);
            }
        }
        if (forbidRegister) {
            return registerForbidden();
        }
        Account a = newAccount();
        a.deviceId = device;
        a.uname = "Guest" + a.uid;
        return loginAnswer(c, a, true);
    }

    private MockResponse login(Call c) {
        String type = c.param("login_type");
        if ("2".equals(type)) {
            String gid = c.has("plus_id") ? c.param("plus_id") : c.param("player_id");
            if (gid.isEmpty() || (c.has("plus_id") && !c.has("id_token"))) {
                return Envelope.fail(BAD_INPUT, "Google account data is missing.");
            }
            for (Account a : accounts) {
                if (gid.equals(a.googleId)) {
                    return loginAnswer(c, a, false);
                }
            }
            if (forbidRegister) {
                return registerForbidden();
            }
            Account a = newAccount();
            a.googleId = gid;
            a.uname = c.has("display_name") ? c.param("display_name") : "Player" + a.uid;
            return loginAnswer(c, a, true);
        }
        if ("4".equals(type)) {
            String email = normEmail(c.param("email"));
            Account a = byEmail(email);
            if (c.has("code")) {
                if (!codeOk(email, c.param("code"))) {
                    return wrongCode();
                }
                if (a == null) {
                    return Envelope.fail(NO_ACCOUNT, "This email is not registered.");
                }
                return loginAnswer(c, a, false);
            }
            if (a == null) {
                return Envelope.fail(NO_ACCOUNT, "This email is not registered.");
            }
            if (a.pwd == null || !a.pwd.equals(c.param("pwd"))) {
                return Envelope.fail(WRONG_PASSWORD, "Incorrect email or password.");
            }
            return loginAnswer(c, a, false);
        }
        if ("8".equals(type)) {
            String[] m = splitMobile(c.param("mobile"));
            if (m == null) {
                return Envelope.fail(BAD_INPUT, "Please enter a valid mobile number.");
            }
            String target = m[0] + "-" + m[1];
            Account a = byMobile(target);
            if (c.has("vcode")) {
                if (!codeOk(target, c.param("vcode"))) {
                    return wrongCode();
                }
                if (a != null) {
                    return loginAnswer(c, a, false);
                }
                // a code login of a new number registers it
                if (forbidRegister) {
                    return registerForbidden();
                }
                a = newAccount();
                a.areaCode = m[0];
                a.mobile = m[1];
                a.uname = "Player" + a.uid;
                return loginAnswer(c, a, true);
            }
            if (a == null) {
                return Envelope.fail(NO_ACCOUNT, "This mobile number is not registered.");
            }
            if (a.pwd == null || !a.pwd.equals(c.param("pwd"))) {
                return Envelope.fail(WRONG_PASSWORD, "Incorrect mobile number or password.");
            }
            return loginAnswer(c, a, false);
        }
        return Envelope.fail(BAD_INPUT, "Unsupported login type: " + type);
    }

    private MockResponse normalLogin(Call c) {
        String name = c.param("uname").trim();
        Account a = byAccountName(name);
        if (a == null) {
            a = byEmail(normEmail(name));
        }
        if (a == null) {
            return Envelope.fail(NO_ACCOUNT, "This account does not exist.");
        }
        if (a.pwd == null || !a.pwd.equals(c.param("pwd"))) {
            return Envelope.fail(WRONG_PASSWORD, "Incorrect account or password.");
        }
        return loginAnswer(c, a, false);
    }

    private MockResponse accountRegister(Call c) {
        String name = c.param("uname").trim();
        if (name.isEmpty() || !c.has("pwd")) {
            return Envelope.fail(BAD_INPUT, "Please enter an account name and a password.");
        }
        if (byAccountName(name) != null) {
            return Envelope.fail(NAME_TAKEN, "This account name is already taken.");
        }
        if (forbidRegister) {
            return registerForbidden();
        }
        Account a = newAccount();
        a.accountName = name;
        a.uname = name;
        a.pwd = c.param("pwd");
        return loginAnswer(c, a, true);
    }

    private MockResponse emailRegister(Call c) {
        String email = normEmail(c.param("email"));
        String name = c.param("uname").trim();
        if (!email.contains("@") || !c.has("pwd")) {
            return Envelope.fail(BAD_INPUT, "Please enter an email and a password.");
        }
        if (!codeOk(email, c.param("vcode"))) {
            return wrongCode();
        }
        if (byEmail(email) != null) {
            return Envelope.fail(ALREADY_BOUND, "This email is already bound to another account.");
        }
        if (!name.isEmpty() && byAccountName(name) != null) {
            return Envelope.fail(NAME_TAKEN, "This account name is already taken.");
        }
        if (forbidRegister) {
            return registerForbidden();
        }
        Account a = newAccount();
        a.email = email;
        a.pwd = c.param("pwd");
        if (!name.isEmpty()) {
            a.accountName = name;
        }
        a.uname = name.isEmpty() ? email.split("@")[0] : name;
        return loginAnswer(c, a, true);
    }

    private MockResponse channelLogin(Call c) {
        String data = c.param("cch_login_data");
        if (data.isEmpty()) {
            return Envelope.fail(BAD_INPUT, "Channel login data is missing.");
        }
        for (Account a : accounts) {
            if (data.equals(a.channelData)) {
                return loginAnswer(c, a, false);
            }
        }
        if (forbidRegister) {
            return registerForbidden();
        }
        Account a = newAccount();
        a.channelData = data;
        a.uname = "Player" + a.uid;
        return loginAnswer(c, a, true);
    }

    private MockResponse unfreeze(Call c) {
        Account a = accountByToken(c.param("access_token"));
        if (a == null || !a.frozen) {
            Account tried = lastFrozen.get(c.param("device_id"));
            if (tried != null) {
                a = tried;
            }
        }
        if (a == null) {
            return Envelope.fail(NO_ACCOUNT, "This account does not exist.");
        }
        a.frozen = false;
        lastFrozen.remove(c.param("device_id"));
        System.out.println("[stand-in] account unfrozen: " + a);
        // Unfreezing is granted at once when an account is found by token or by the device's last
        // frozen login; no further proof is asked.
        return Envelope.ok("Your account has been unfrozen.", "");
    }

    /* ---------- account settings ---------- */

    private MockResponse bindAccountName(Call c) {
        Account a = accountByToken(c.param("access_token"));
        if (a == null) {
            return expired();
        }
        String name = c.param("uname").trim();
        if (name.isEmpty() || !c.has("pwd")) {
            return Envelope.fail(BAD_INPUT, "Please enter an account name and a password.");
        }
        if (a.accountName != null) {
            return Envelope.fail(ALREADY_BOUND, "This account already has an account name.");
        }
        if (byAccountName(name) != null) {
            return Envelope.fail(NAME_TAKEN, "This account name is already taken.");
        }
        a.accountName = name;
        a.uname = name;
        a.pwd = c.param("pwd");
        return Envelope.ok("Bind success", accountInfo(a, false));
    }

    private MockResponse checkAccountName(Call c) {
        String name = c.param("uname").trim();
        if (name.isEmpty()) {
            return Envelope.fail(BAD_INPUT, "Please enter an account name.");
        }
        if (byAccountName(name) != null) {
            return Envelope.fail(NAME_TAKEN, "This account name is already taken.");
        }
        return Envelope.ok("This account name can be used.", "");
    }

    private MockResponse checkEmail(Call c) {
        String name = c.param("uname").trim();
        Account a = byAccountName(name);
        if (a == null) {
            a = byEmail(normEmail(name));
        }
        if (a == null) {
            return Envelope.fail(NO_ACCOUNT, "This account does not exist.");
        }
        if (a.email == null) {
            return Envelope.fail(NOT_BOUND, "This account has no email bound.");
        }
        return Envelope.ok(a.email);
    }

    private MockResponse changeShownName(Call c) {
        Account a = accountByToken(c.param("access_token"));
        if (a == null) {
            return expired();
        }
        String name = c.param("uname").trim();
        if (name.isEmpty()) {
            return Envelope.fail(BAD_INPUT, "Please enter a name.");
        }
        a.uname = name;
        return Envelope.ok(accountInfo(a, false));
    }

    private MockResponse changePassword(Call c) {
        Account a = accountByToken(c.param("access_token"));
        if (a == null) {
            return expired();
        }
        if (!c.has("pwd")) {
            return Envelope.fail(BAD_INPUT, "Please enter a new password.");
        }
        // without old_pwd the account centre has just verified the account's mobile (or email) by code
        boolean codeVerified = !c.has("old_pwd")
                && (verified.remove(String.valueOf(a.fullMobile())) | verified.remove(String.valueOf(a.email)));
        if (a.pwd != null && !codeVerified && !a.pwd.equals(c.param("old_pwd"))) {
            return Envelope.fail(WRONG_PASSWORD, "The old password is incorrect.");
        }
        a.pwd = c.param("pwd");
        return Envelope.ok("The password has been changed.", "");
    }

    private MockResponse changePasswordByEmail(Call c) {
        String target;
        if (c.has("email")) {
            target = normEmail(c.param("email"));
        } else {
            Account me = accountByToken(c.param("access_token"));
            target = me == null ? null : me.email;
        }
        Account a = target == null ? null : byEmail(target);
        if (a == null) {
            return Envelope.fail(NO_ACCOUNT, "This email is not bound to any account.");
        }
        if (!c.has("pwd")) {
            return Envelope.fail(BAD_INPUT, "Please enter a new password.");
        }
        if (!verified.remove(target)) {
            return Envelope.fail(WRONG_CODE, "Please verify the email first.");
        }
        a.pwd = c.param("pwd");
        return Envelope.ok("The password has been reset.", "");
    }

    private MockResponse changePasswordByMobile(Call c) {
        String[] m = splitMobile(c.param("mobile"));
        String target;
        if (m != null) {
            target = m[0] + "-" + m[1];
        } else {
            Account me = accountByToken(c.param("access_token"));
            target = me == null ? null : me.fullMobile();
        }
        Account a = target == null ? null : byMobile(target);
        if (a == null) {
            return Envelope.fail(NO_ACCOUNT, "This mobile number is not bound to any account.");
        }
        if (!c.has("pwd")) {
            return Envelope.fail(BAD_INPUT, "Please enter a new password.");
        }
        if (!verified.remove(target)) {
            return Envelope.fail(WRONG_CODE, "Please verify the mobile number first.");
        }
        a.pwd = c.param("pwd");
        return Envelope.ok("The password has been reset.", "");
    }

    /* ---------- binds ---------- */

    private MockResponse bind(Call c) {
        Account a = accountByToken(c.param("access_token"));
        if (a == null) {
            return expired();
        }
        String type = c.param("bind_type");
        if ("4".equals(type)) {
            String email = normEmail(c.param("email"));
            if (!email.contains("@")) {
                return Envelope.fail(BAD_INPUT, "Please enter a valid email.");
            }
            if (a.email != null) {
                return Envelope.fail(ALREADY_BOUND, "This account already has an email bound.");
            }
            if (byEmail(email) != null) {
                return Envelope.fail(ALREADY_BOUND, "This email is already bound to another account.");
            }
            if (!codeOk(email, c.param("vcode"))) {
                return wrongCode();
            }
            a.email = email;
            if (c.has("pwd")) {
                a.pwd = c.param("pwd");
            }
        } else if ("8".equals(type)) {
            String[] m = splitMobile(c.param("area_code") + "-" + c.param("mobile"));
            if (m == null) {
                return Envelope.fail(BAD_INPUT, "Please enter a valid mobile number.");
            }
            String target = m[0] + "-" + m[1];
            if (a.mobile != null) {
                return Envelope.fail(ALREADY_BOUND, "This account already has a mobile number bound.");
            }
            if (byMobile(target) != null) {
                return Envelope.fail(ALREADY_BOUND, "This mobile number is already bound to another account.");
            }
            if (!codeOk(target, c.param("vcode"))) {
                return wrongCode();
            }
            a.areaCode = m[0];
            a.mobile = m[1];
            if (c.has("pwd")) {
                a.pwd = c.param("pwd");
            }
        } else if ("2".equals(type)) {
            String gid = c.has("plus_id") ? c.param("plus_id") : c.param("player_id");
            if (gid.isEmpty()) {
                return Envelope.fail(BAD_INPUT, "Google account data is missing.");
            }
            if (a.googleId != null) {
                return Envelope.fail(ALREADY_BOUND, "This account already has a Google account bound.");
            }
            for (Account other : accounts) {
                if (gid.equals(other.googleId)) {
                    return Envelope.fail(ALREADY_BOUND, "This Google account is already bound to another account.");
                }
            }
            a.googleId = gid;
        } else {
            return Envelope.fail(BAD_INPUT, "Unsupported bind type: " + type);
        }
        return Envelope.ok("Bind success", accountInfo(a, false));
    }

    private MockResponse changeBind(Call c) {
        Account a = accountByToken(c.param("access_token"));
        if (a == null) {
            return expired();
        }
        String type = c.param("bind_type");
        if ("4".equals(type)) {
            if (a.email == null) {
                return Envelope.fail(NOT_BOUND, "This account has no email bound.");
            }
            if (c.has("old_email") && !normEmail(c.param("old_email")).equals(a.email)) {
                return Envelope.fail(BAD_INPUT, "The old email does not match.");
            }
            String email = normEmail(c.param("email"));
            if (!email.contains("@")) {
                return Envelope.fail(BAD_INPUT, "Please enter a valid email.");
            }
            Account owner = byEmail(email);
            if (owner != null && owner != a) {
                return Envelope.fail(ALREADY_BOUND, "This email is already bound to another account.");
            }
            if (!codeOk(email, c.param("vcode"))) {
                return wrongCode();
            }
            a.email = email;
            if (c.has("pwd")) {
                a.pwd = c.param("pwd");
            }
        } else if ("8".equals(type)) {
            if (a.mobile == null) {
                return Envelope.fail(NOT_BOUND, "This account has no mobile number bound.");
            }
            if (c.has("old_mobile")) {
                String[] old = splitMobile(c.param("old_area_code") + "-" + c.param("old_mobile"));
                if (old == null || !(old[0] + "-" + old[1]).equals(a.fullMobile())) {
                    return Envelope.fail(BAD_INPUT, "The old mobile number does not match.");
                }
            }
            String[] m = splitMobile(c.param("area_code") + "-" + c.param("mobile"));
            if (m == null) {
                return Envelope.fail(BAD_INPUT, "Please enter a valid mobile number.");
            }
            String target = m[0] + "-" + m[1];
            Account owner = byMobile(target);
            if (owner != null && owner != a) {
                return Envelope.fail(ALREADY_BOUND, "This mobile number is already bound to another account.");
            }
            if (!codeOk(target, c.param("vcode"))) {
                return wrongCode();
            }
            a.areaCode = m[0];
            a.mobile = m[1];
            if (c.has("pwd")) {
                a.pwd = c.param("pwd");
            }
        } else {
            return Envelope.fail(BAD_INPUT, "Unsupported bind type: " + type);
        }
        return Envelope.ok("Bind success", accountInfo(a, false));
    }

    private MockResponse unbind(Call c) {
        Account a = accountByToken(c.param("access_token"));
        if (a == null) {
            return expired();
        }
        String type = c.param("bind_type");
        if ("2".equals(type) && a.googleId != null) {
            a.googleId = null;
        } else if ("4".equals(type) && a.email != null) {
            a.email = null;
        } else if ("8".equals(type) && a.mobile != null) {
            a.mobile = null;
            a.areaCode = null;
        } else {
            return Envelope.fail(NOT_BOUND, "This account type is not bound.");
        }
        return Envelope.ok("Unbind success", accountInfo(a, false));
    }

    /**
     * "forget_pwd" (and "login"): the value must belong to an account. Any other scene (a bind): it
     * must not belong to another account.
     */
    private MockResponse verifyBindState(Call c) {
        String bindType = c.param("bind_type");
        String scene = c.param("type");
        String target;
        Account owner;
        if ("8".equals(bindType)) {
            String[] m = splitMobile(c.param("bind_v"));
            if (m == null) {
                return Envelope.fail(BAD_INPUT, "Please enter a valid mobile number.");
            }
            target = m[0] + "-" + m[1];
            owner = byMobile(target);
        } else {
            target = normEmail(c.param("bind_v"));
            if (!target.contains("@")) {
                return Envelope.fail(BAD_INPUT, "Please enter a valid email.");
            }
            owner = byEmail(target);
        }
        if ("forget_pwd".equals(scene) || "login".equals(scene)) {
            if (owner == null) {
                return Envelope.fail(NOT_BOUND, target + " is not bound to any account.");
            }
            return Envelope.ok("");
        }
        Account me = accountByToken(c.param("access_token"));
        if (owner != null && owner != me) {
            return Envelope.fail(ALREADY_BOUND, target + " is already bound to another account.");
        }
        return Envelope.ok("");
    }

    /* ---------- codes ---------- */

    private MockResponse sendEmailCode(Call c) {
        String target = emailTarget(c);
        if (target == null) {
            return Envelope.fail(NOT_BOUND, "No email is bound to this account.");
        }
        if (!target.contains("@")) {
            return Envelope.fail(BAD_INPUT, "Please enter a valid email.");
        }
        issueCode(target);
        return Envelope.ok("The verification code has been sent to " + target + ".", "");
    }

    private MockResponse checkEmailCode(Call c) {
        String target = emailTarget(c);
        if (target == null || !codeOk(target, c.param("vcode"))) {
            return wrongCode();
        }
        verified.add(target);
        JsonObject inner = new JsonObject();
        inner.addProperty("old_bind_v", target);
        return Envelope.ok(Codec.encodeSpecial(Envelope.GSON.toJson(inner)));
    }

    private MockResponse checkMobileFormat(Call c) {
        String[] m = splitMobile(c.param("area_code") + "-" + c.param("mobile"));
        if (m == null) {
            return Envelope.fail(BAD_INPUT, "Please enter a valid mobile number.");
        }
        return Envelope.ok("");
    }

    private MockResponse sendMobileCode(Call c) {
        String[] m = splitMobile(c.param("area_code") + "-" + c.param("mobile"));
        if (m == null) {
            return Envelope.fail(BAD_INPUT, "Please enter a valid mobile number.");
        }
        // The captcha check is left to the captcha group: whether a token counts as passed is
        // decided there and depends on that group's setCaptchaRequired hook.
        if (!server.captcha().passed(c.param("captcha_token"))) {
            return Envelope.fail(CAPTCHA_NOT_PASSED, "Please complete the verification first.");
        }
        String target = m[0] + "-" + m[1];
        issueCode(target);
        return Envelope.ok("The verification code has been sent to +" + m[0] + " " + m[1] + ".", "");
    }

    private MockResponse checkMobileCode(Call c) {
        String[] m = splitMobile(c.param("area_code") + "-" + c.param("mobile"));
        String target = m == null ? null : m[0] + "-" + m[1];
        if (target == null || !codeOk(target, c.param("vcode"))) {
            return wrongCode();
        }
        verified.add(target);
        JsonObject inner = new JsonObject();
        inner.addProperty("old_bind_v", target);
        JsonObject data = new JsonObject();
        data.addProperty("vcode_verify", Codec.encodeSpecial(Envelope.GSON.toJson(inner)));
        return Envelope.ok(data);
    }

    private String emailTarget(Call c) {
        if (c.has("email")) {
            return normEmail(c.param("email"));
        }
        Account me = accountByToken(c.param("access_token"));
        return me == null ? null : me.email;
    }

    private void issueCode(String target) {
        // The code is six digits, zero-padded, so nextInt giving 4213 stores "004213". Nothing is
        // mailed or texted even though the answer says it was sent. The code is only kept in
        // codes, replacing any earlier code for that target, and printed, so tests read it through
        // lastCode.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("[stand-in] code for " + target + ": " + code);
    }

    private boolean codeOk(String target, String code) {
        return code != null && !code.trim().isEmpty() && code.trim().equals(codes.get(target));
    }

    /* ---------- other ---------- */

    private MockResponse csNotice(Call c) {
        if (accountByToken(c.param("access_token")) == null) {
            return expired();
        }
        // No customer-service messages are stored; the answer depends only on the flag set by
        // setCsNewMessage, and reading the notice leaves the flag as it is.
        if (csNewMessage) {
            return Envelope.ok("Has new message.", "");
        }
        return Envelope.fail(NO_NEW_MESSAGE, "No new message.");
    }

    private static JsonObject areaCodes() {
        JsonArray list = new JsonArray();
        list.add(areaCode("United States", "1", "10 digits"));
        list.add(areaCode("United Kingdom", "44", "10 digits"));
        list.add(areaCode("Japan", "81", "10 digits"));
        list.add(areaCode("Singapore", "65", "8 digits"));
        list.add(areaCode("China", "86", "11 digits"));
        JsonObject data = new JsonObject();
        data.addProperty("default_area_code", "1");
        data.addProperty("default_mobile_length_input_tip", "10 digits");
        data.add("area_code_country_data", list);
        return data;
    }

    private static JsonObject areaCode(String name, String code, String tip) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("area_code", code);
        o.addProperty("mobile_length_input_tip", tip);
        return o;
    }

    /* ------------------------------ helpers ------------------------------ */

    private MockResponse loginAnswer(Call c, Account a, boolean created) {
        if (a.frozen) {
            lastFrozen.put(c.param("device_id"), a);
            return Envelope.fail(FROZEN, "This account has been frozen. Tap retry to unfreeze it.");
        }
        if (created) {
            System.out.println("[stand-in] account created: " + a);
        }
        return Envelope.ok("Login success", accountInfo(a, created));
    }

    /** The AccountInfo JSON of a login or bind answer. */
    JsonObject accountInfo(Account a, boolean created) {
        JsonObject bindInfo = new JsonObject();
        bindInfo.addProperty("google_play", a.googleId != null);
        bindInfo.addProperty("face_book", false);
        bindInfo.addProperty("email", a.email != null);
        bindInfo.addProperty("xh_account", a.accountName != null);
        bindInfo.addProperty("twitter", false);
        bindInfo.addProperty("line", false);
        bindInfo.addProperty("hua_wei", false);
        bindInfo.addProperty("mobile", a.mobile != null);

        JsonObject bindV = new JsonObject();
        if (a.googleId != null) {
            bindV.addProperty("google_play", a.googleId);
        }
        if (a.email != null) {
            bindV.addProperty("email", a.email);
        }
        if (a.accountName != null) {
            bindV.addProperty("xh_account", a.accountName);
        }
        if (a.mobile != null) {
            bindV.addProperty("mobile", a.mobile);
            bindV.addProperty("full_mobile", a.fullMobile());
        }

        JsonObject uinfo = new JsonObject();
        uinfo.addProperty("uid", a.uid);
        uinfo.addProperty("uname", a.uname);
        uinfo.add("bind_info", bindInfo);
        uinfo.add("bind_v", bindV);

        JsonObject info = new JsonObject();
        info.addProperty("access_token", a.accessToken);
        info.add("uinfo", uinfo);
        info.addProperty("first_login", created ? 0 : 1);
        info.addProperty("is_password_set", a.pwd != null ? 1 : 0);
        // Both menus come from the web group and are the same for every account; nothing in the
        // account changes them.
        info.add("outside_menu", server.web().outsideMenu());
        info.add("inside_menu", server.web().insideMenu());
        return info;
    }

    private Account newAccount() {
        Account a = new Account(String.valueOf(nextUid++));
        accounts.add(a);
        return a;
    }

    /**
     * Access tokens carry no expiry time. An account's token changes only when expireToken
     * replaces it, and after that only silent-login and the other token checks answer 6001 for the
     * old one.
     */
    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private Account byAccountName(String name) {
        for (Account a : accounts) {
            if (name.equals(a.accountName)) {
                return a;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (email.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String target) {
        for (Account a : accounts) {
            if (target.equals(a.fullMobile())) {
                return a;
            }
        }
        return null;
    }

    private static String normEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    /** "areaCode-mobile" (spaces and a leading "+" dropped) -> {areaCode, mobile}, or null when not a number. */
    static String[] splitMobile(String value) {
        if (value == null) {
            return null;
        }
        int dash = value.indexOf('-');
        if (dash < 0) {
            return null;
        }
        String area = value.substring(0, dash).replace(" ", "").replace("+", "");
        String mobile = value.substring(dash + 1).replace(" ", "");
        // Only digit counts are checked (area code 1 to 4 digits, number 5 to 15) with no
        // per-country length, so "1-12345" is accepted although the area-code list suggests 10
        // digits for code 1.
        if (!area.matches("\\d{1,4}") || !mobile.matches("\\d{5,15}")) {
            return null;
        }
        return new String[]{area, mobile};
    }

    private static String normTarget(String target) {
        String[] m = splitMobile(target);
        return m != null ? m[0] + "-" + m[1] : normEmail(target);
    }

    private static MockResponse expired() {
        return Envelope.fail(LOGIN_EXPIRED, "The login has expired, please log in again.");
    }

    private static MockResponse wrongCode() {
        return Envelope.fail(WRONG_CODE, "The verification code is incorrect.");
    }

    private static MockResponse registerForbidden() {
        return Envelope.fail(REGISTER_FORBIDDEN, "Registration of new accounts is closed.");
    }
}
