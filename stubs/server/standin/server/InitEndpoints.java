// Stand-in for the SDK's backend: the host probe, SDK init (whose data points every SDK URL at this server),
// the common token, the server time and the game queue.
package standin.server;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * <ul>
 * <li>HEAD/GET "/" : the host probe (InitManager.probeHost); 200, empty body.</li>
 * <li>POST /v1/init/index/ : init. data is the InitData JSON: api.* and web.* point at this server
 * (the fallback log URLs under "/slave2"), translation_key is encodeSpecial of the translation key,
 * local_timestamp is the server time in ms, game_queue_up_config.open_state follows the hook.</li>
 * <li>POST /v1/user/token/ : the common token (data is the token string), used by pay and captcha.</li>
 * <li>POST /v1/user/timestamp/ : data {"timestamp": seconds}.</li>
 * <li>POST /v1/init/game-queue-up/ : the queue state of the logged-in account.</li>
 * </ul>
 */
public class InitEndpoints implements Endpoint {

    public static final String INIT = "/v1/init/index/";
    public static final String GAME_QUEUE_UP = "/v1/init/game-queue-up/";
    public static final String TOKEN = "/v1/user/token/";
    public static final String TIMESTAMP = "/v1/user/timestamp/";

    private final StandInServer server;

    private volatile String translationKey = "standin-translation-key";
    private volatile boolean gameQueueOpen = false;
    private volatile int isTestDevice = 0;

    InitEndpoints(StandInServer server) {
        this.server = server;
    }

    /* ------------------------------ test hooks ------------------------------ */

    /** The plain translation key; init sends it encoded (encodeSpecial). */
    public void setTranslationKey(String key) {
        this.translationKey = key;
    }

    public String translationKey() {
        return translationKey;
    }

    /** game_queue_up_config.open_state: 1 when open. */
    public void setGameQueueOpen(boolean open) {
        this.gameQueueOpen = open;
    }

    /** is_test_device of the init data (1 turns the SDK's debug log on). */
    public void setTestDevice(boolean testDevice) {
        this.isTestDevice = testDevice ? 1 : 0;
    }

    /* ------------------------------ endpoints ------------------------------ */

    @Override
    public MockResponse handle(Call c) {
        if (c.is("/")) {
            return new MockResponse().setResponseCode(200);
        }
        if (c.is(INIT)) {
            return Envelope.ok(initData());
        }
        if (c.is(TOKEN)) {
            String accessToken = c.param("access_token");
            if (!accessToken.isEmpty() && server.users().accountByToken(accessToken) == null) {
                return Envelope.fail(6001, "The login has expired, please log in again.");
            }
            return Envelope.ok(server.issueCommonToken(accessToken));
        }
        if (c.is(TIMESTAMP)) {
            JsonObject data = new JsonObject();
            data.addProperty("timestamp", System.currentTimeMillis() / 1000);
            return Envelope.ok(data);
        }
        if (c.is(GAME_QUEUE_UP)) {
            if (server.users().accountByToken(c.param("access_token")) == null) {
                return Envelope.fail(6001, "The login has expired, please log in again.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("open_state", gameQueueOpen ? 1 : 0);
            data.addProperty("queue_num", 0);
            data.addProperty("wait_time", 0);
            return Envelope.ok(data);
        }
        return null;
    }

    /** The init answer's data. */
    public JsonObject initData() {
        JsonObject user = new JsonObject();
        user.addProperty("acount_reg", server.url(UserEndpoints.ACCOUNT_REG));
        user.addProperty("bind_info", server.url(UserEndpoints.BIND));
        user.addProperty("bind_per", server.url(UserEndpoints.BIND_PER));
        user.addProperty("change_bind", server.url(UserEndpoints.CHANGE_BIND));
        user.addProperty("change_pwd", server.url(UserEndpoints.CHANGE_PWD));
        user.addProperty("change_pwd_email", server.url(UserEndpoints.CHANGE_PWD_EMAIL));
        user.addProperty("change_pwd_mobile", server.url(UserEndpoints.CHANGE_PWD_MOBILE));
        user.addProperty("change_uname", server.url(UserEndpoints.CHANGE_UNAME));
        user.addProperty("channel_login", server.url(UserEndpoints.CHANNEL_LOGIN));
        user.addProperty("check_email", server.url(UserEndpoints.CHECK_EMAIL));
        user.addProperty("check_uname", server.url(UserEndpoints.CHECK_UNAME));
        user.addProperty("cs_notice_push", server.url(UserEndpoints.CS_NOTICE));
        user.addProperty("firebase_push", server.url(UserEndpoints.FIREBASE_PUSH));
        user.addProperty("general_reg", server.url(UserEndpoints.GENERAL_REG));
        user.addProperty("get_mobile_area_code", server.url(UserEndpoints.AREA_CODE));
        user.addProperty("login", server.url(UserEndpoints.LOGIN));
        user.addProperty("mobile_format_verify", server.url(UserEndpoints.MOBILE_FORMAT));
        user.addProperty("mobile_send", server.url(UserEndpoints.MOBILE_SEND));
        user.addProperty("mobile_sms_check", server.url(UserEndpoints.MOBILE_CHECK));
        user.addProperty("normal_login", server.url(UserEndpoints.NORMAL_LOGIN));
        user.addProperty("per_normal", server.url(UserEndpoints.PER_NORMAL));
        user.addProperty("reg_per_login", server.url(UserEndpoints.GUEST_LOGIN));
        user.addProperty("send_email", server.url(UserEndpoints.SEND_EMAIL));
        user.addProperty("silent_login", server.url(UserEndpoints.SILENT_LOGIN));
        user.addProperty("timestamp", server.url(TIMESTAMP));
        user.addProperty("token", server.url(TOKEN));
        user.addProperty("unbind", server.url(UserEndpoints.UNBIND));
        user.addProperty("user_freeze", server.url(UserEndpoints.UNFREEZE));
        user.addProperty("valid_email", server.url(UserEndpoints.VALID_EMAIL));
        user.addProperty("verify_bind_email", server.url(UserEndpoints.VERIFY_BIND));
        user.addProperty("ws_connect", server.url(OnlineEndpoints.WS_CONNECT));
        user.addProperty("ws_token", server.url(OnlineEndpoints.WS_TOKEN));

        JsonObject pay = new JsonObject();
        pay.addProperty("create_order", server.url(PayEndpoints.CREATE_ORDER));
        pay.addProperty("paycenter", server.url(PayEndpoints.PAY_CENTER));
        pay.addProperty("reward", server.url(PayEndpoints.REWARD));

        JsonObject log = new JsonObject();
        log.addProperty("device_collect", server.url(LogEndpoints.DEVICE_COLLECT));
        log.addProperty("device_collect2", server.slaveUrl(LogEndpoints.DEVICE_COLLECT));
        log.addProperty("enter_game", server.url(LogEndpoints.ENTER_GAME));
        log.addProperty("error_log", server.url(LogEndpoints.ERROR));
        log.addProperty("role_action", server.url(LogEndpoints.ROLE_ACTION));
        log.addProperty("run_log", server.url(LogEndpoints.RUN));
        log.addProperty("run_log2", server.slaveUrl(LogEndpoints.RUN));
        log.addProperty("two_day_login", server.url(LogEndpoints.TWO_DAY_LOGIN));

        JsonObject captcha = new JsonObject();
        captcha.addProperty("init", server.url(CaptchaEndpoints.INIT));
        captcha.addProperty("verify", server.url(CaptchaEndpoints.VERIFY));
        captcha.addProperty("token", server.url(CaptchaEndpoints.TOKEN));

        JsonObject api = new JsonObject();
        api.add("captcha", captcha);
        api.addProperty("game_queue_up", server.url(GAME_QUEUE_UP));
        api.addProperty("init_api", server.url(INIT));
        api.add("log", log);
        api.add("pay", pay);
        api.add("user", user);

        JsonObject queue = new JsonObject();
        queue.addProperty("open_state", gameQueueOpen ? 1 : 0);

        JsonObject data = new JsonObject();
        data.add("api", api);
        data.add("web", server.web().webData());
        JsonObject dialog = server.web().dialogData();
        if (dialog != null) {
            data.add("dialog", dialog);
        }
        data.add("game_queue_up_config", queue);
        data.addProperty("is_test_device", isTestDevice);
        data.addProperty("local_timestamp", System.currentTimeMillis());
        data.addProperty("translation_key", Codec.encodeSpecial(translationKey));
        return data;
    }
}
