/*
 * Holds every SDK endpoint as a public static mutable string that starts from a built-in default.
 * updateUrls walks the init data's api groups (user, pay, log, captcha) and its web group, and
 * pick keeps each current value unless the data carries a non-empty replacement. A missing group
 * leaves all its addresses unchanged. updateUrls never assigns API_INIT, API_INIT2 or
 * API_QUERY_ORDER_STATUS, so those keep their defaults unless other code sets them.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.core.init.entity.ApiData;
import com.solrotra.sdk.oversea.na.core.init.entity.InitData;
import com.solrotra.sdk.oversea.na.core.init.entity.WebData;

/**
 * 接口地址
 * <p>
 * 默认值为主host（https://sy.game-sdk.example）上的地址，"2" 结尾的为备用host（https://slave2sy.game-sdk.example）。
 * 初始化成功后由 {@link #updateUrls(InitData)} 用服务器下发的地址覆盖；
 * 日志地址在初始化前（设备信息、init事件）就会用到，因此都有默认值。
 */
public class ApiUrl {

    /* ---------------------------------- 初始化 ---------------------------------- */
    // 初始化（主host）
    public static String API_INIT = "https://sy.game-sdk.example/v1/init/index/";
    // 初始化（备用host）
    public static String API_INIT2 = "https://slave2sy.game-sdk.example/v1/init/index/";
    // 排队系统
    public static String API_GAME_QUEUE_UP = "https://sy.game-sdk.example/v1/init/game-queue-up/";

    /* ---------------------------------- 用户 ---------------------------------- */
    // 账号注册
    public static String API_ACCOUNT_REG = "https://sy.game-sdk.example/v1/user/account-reg/";
    // 绑定账号
    public static String API_BIND_INFO = "https://sy.game-sdk.example/v1/user/bind/";
    // 游客绑定用户名
    public static String API_BIND_PER = "https://sy.game-sdk.example/v1/user/bind-per/";
    // 更换绑定
    public static String API_CHANGE_BIND = "https://sy.game-sdk.example/v1/user/change-bind/";
    // 旧密码修改密码
    public static String API_CHANGE_PWD = "https://sy.game-sdk.example/v1/user/change-pwd/";
    // 邮箱修改密码
    public static String API_CHANGE_PWD_EMAIL = "https://sy.game-sdk.example/v1/user/change-pwd-email/";
    // 手机修改密码
    public static String API_CHANGE_PWD_MOBILE = "https://sy.game-sdk.example/v1/user/change-pwd-mobile/";
    // 修改用户名
    public static String API_CHANGE_UNAME = "https://sy.game-sdk.example/v1/user/change-uname/";
    // 渠道登录验证
    public static String API_CHANNEL_LOGIN = "https://sy.game-sdk.example/v1/user/channel-login/";
    // 检查账号绑定的邮箱
    public static String API_CHECK_EMAIL = "https://sy.game-sdk.example/v1/user/check-email/";
    // 检查用户名
    public static String API_CHECK_UNAME = "https://sy.game-sdk.example/v1/user/valid-uname/";
    // 客服新消息
    public static String API_CS_NOTICE_PUSH = "https://sy.game-sdk.example/v1/user/cs-notice/";
    // 上报推送token
    public static String API_FIREBASE_PUSH = "https://sy.game-sdk.example/v1/user/firebase-push/";
    // 邮箱注册
    public static String API_GENERAL_REG = "https://sy.game-sdk.example/v1/user/general-reg/";
    // 获取绑定信息
    public static String API_GET_BIND_INFO = "https://sy.game-sdk.example/v1/user/bind-info/";
    // 手机区号
    public static String API_GET_MOBILE_AREA_CODE = "https://sy.game-sdk.example/v1/user/mobile-area-code/";
    // 平台登录
    public static String API_LOGIN = "https://sy.game-sdk.example/v1/user/login/";
    // 手机号格式校验
    public static String API_MOBILE_FORMAT_VERIFY = "https://sy.game-sdk.example/v1/user/mobile-format-verify/";
    // 发送短信验证码
    public static String API_MOBILE_SEND = "https://sy.game-sdk.example/v1/user/mobile-send/";
    // 校验短信验证码
    public static String API_MOBILE_SMS_CHECK = "https://sy.game-sdk.example/v1/user/mobile-sms-check/";
    // 账号密码登录
    public static String API_NORMAL_LOGIN = "https://sy.game-sdk.example/v1/user/normal-login/";
    // 用户名+邮箱注册
    public static String API_PER_NORMAL = "https://sy.game-sdk.example/v1/user/per-normal/";
    // 游客注册登录
    public static String API_REG_PER_LOGIN = "https://sy.game-sdk.example/v1/user/reg-per-login/";
    // 发送邮箱验证码
    public static String API_SEND_EMAIL = "https://sy.game-sdk.example/v1/user/send-email/";
    // 设备静默登录
    public static String API_SILENT_LOGIN = "https://sy.game-sdk.example/v1/user/silent-login/";
    // 服务器时间
    public static String API_TIMESTAMP = "https://sy.game-sdk.example/v1/user/timestamp/";
    // 通用token
    public static String API_TOKEN = "https://sy.game-sdk.example/v1/user/token/";
    // 解绑账号
    public static String API_UNBIND = "https://sy.game-sdk.example/v1/user/unbind/";
    // 解绑页面
    public static String API_UNBIND_URL = "https://sy.game-sdk.example/v1/user/unbind-url/";
    // 解冻账号
    public static String API_USER_FREEZE = "https://sy.game-sdk.example/v1/user/unfreeze/";
    // 校验邮箱验证码
    public static String API_VALID_EMAIL = "https://sy.game-sdk.example/v1/user/valid-email/";
    // 校验绑定邮箱
    public static String API_VERIFY_BIND_EMAIL = "https://sy.game-sdk.example/v1/user/verify-bind-email/";
    // 长链接地址
    public static String API_WS_CONNECT = "https://sy.game-sdk.example/v1/ws/connect/";
    // 长链接token
    public static String API_WS_TOKEN = "https://sy.game-sdk.example/v1/ws/token/";

    /* ---------------------------------- 支付 ---------------------------------- */
    // 创建订单
    public static String API_PAY_ORDER = "https://sy.game-sdk.example/v1/pay/create-order/";
    // Google预注册奖励通知
    public static String API_GOOGLE_REWARD_NOTIFY = "https://sy.game-sdk.example/v1/pay/reward/";
    // 支付额度
    public static String API_PAY_OP_QUOTA = "https://sy.game-sdk.example/v1/pay/op-quota/";
    // 支付中心
    public static String API_PAY_CENTER = "https://sy.game-sdk.example/v1/pay/center/";
    // 订单状态查询
    public static String API_QUERY_ORDER_STATUS = "https://sy.game-sdk.example/v1/pay/order-status/";

    /* ---------------------------------- 日志 ---------------------------------- */
    // 设备信息收集
    public static String API_DEVICE_COLLECT = "https://sy.game-sdk.example/v1/log/device-collect/";
    // 设备信息收集（备用host）
    public static String API_DEVICE_COLLECT2 = "https://slave2sy.game-sdk.example/v1/log/device-collect/";
    // 进入游戏
    public static String API_ENTER_GAME = "https://sy.game-sdk.example/v1/log/enter-game/";
    // 错误日志
    public static String API_ERROR_LOG = "https://sy.game-sdk.example/v1/log/error/";
    // 角色行为
    public static String API_ROLE_ACTION = "https://sy.game-sdk.example/v1/log/role-action/";
    // 运行日志（事件）
    public static String API_RUN_LOG = "https://sy.game-sdk.example/v1/log/run/";
    // 运行日志（备用host）
    public static String API_RUN_LOG2 = "https://slave2sy.game-sdk.example/v1/log/run/";
    // 次日登录
    public static String API_TWO_DAY_LOGIN = "https://sy.game-sdk.example/v1/log/two-day-login/";

    /* ---------------------------------- 验证码 ---------------------------------- */
    // 加载验证码
    public static String API_CAPTCHA_INIT = "https://sy.game-sdk.example/v1/captcha/init/";
    // 校验验证码
    public static String API_CAPTCHA_VERIFY = "https://sy.game-sdk.example/v1/captcha/verify/";
    // 验证码token
    public static String API_CAPTCHA_TOKEN = "https://sy.game-sdk.example/v1/captcha/token/";

    /* ---------------------------------- 网页 ---------------------------------- */
    // 用户协议
    public static String API_USER_PROTOCOL = "https://sy.game-sdk.example/web/user-protocol/";
    // 隐私协议
    public static String API_PRIVATE_PROTOCOL = "https://sy.game-sdk.example/web/private-protocol/";
    // 客服中心
    public static String API_KF = "https://sy.game-sdk.example/web/kf/";

    /**
     * 用初始化数据中的地址覆盖当前地址，数据中缺少（为空）的地址保持原值
     */
    public static void updateUrls(InitData initData) {
        // A null argument returns before any field is read, so every address keeps its current
        // value.
        if (initData == null) {
            return;
        }
        // The api and web groups are handled independently: init data without api can still update
        // the three web addresses, and the reverse.
        ApiData api = initData.getApi();
        if (api != null) {
            // The queue address sits directly on ApiData rather than in a group, so it only needs
            // api itself to be non-null.
            API_GAME_QUEUE_UP = pick(api.getGame_queue_up(), API_GAME_QUEUE_UP);
            // When the user group is absent, all of its addresses stay as they were, from account
            // registration to the long-connection token. Each line below reads one getter and
            // assigns one field, so their order does not matter.
            if (api.getUser() != null) {
                API_ACCOUNT_REG = pick(api.getUser().getAcount_reg(), API_ACCOUNT_REG);
                API_BIND_INFO = pick(api.getUser().getBind_info(), API_BIND_INFO);
                API_BIND_PER = pick(api.getUser().getBind_per(), API_BIND_PER);
                API_CHANGE_BIND = pick(api.getUser().getChange_bind(), API_CHANGE_BIND);
                // The old-password, email and mobile password flows map to three separate fields,
                // so the data can move one flow's address while the other two keep theirs.
                API_CHANGE_PWD = pick(api.getUser().getChange_pwd(), API_CHANGE_PWD);
                API_CHANGE_PWD_EMAIL = pick(api.getUser().getChange_pwd_email(), API_CHANGE_PWD_EMAIL);
                API_CHANGE_PWD_MOBILE = pick(api.getUser().getChange_pwd_mobile(), API_CHANGE_PWD_MOBILE);
                API_CHANGE_UNAME = pick(api.getUser().getChange_uname(), API_CHANGE_UNAME);
                API_CHANNEL_LOGIN = pick(api.getUser().getChannel_login(), API_CHANNEL_LOGIN);
                API_CHECK_EMAIL = pick(api.getUser().getCheck_email(), API_CHECK_EMAIL);
                API_CHECK_UNAME = pick(api.getUser().getCheck_uname(), API_CHECK_UNAME);
                API_CS_NOTICE_PUSH = pick(api.getUser().getCs_notice_push(), API_CS_NOTICE_PUSH);
                API_FIREBASE_PUSH = pick(api.getUser().getFirebase_push(), API_FIREBASE_PUSH);
                API_GENERAL_REG = pick(api.getUser().getGeneral_reg(), API_GENERAL_REG);
                API_GET_BIND_INFO = pick(api.getUser().getGet_bind_info(), API_GET_BIND_INFO);
                API_GET_MOBILE_AREA_CODE = pick(api.getUser().getGet_mobile_area_code(), API_GET_MOBILE_AREA_CODE);
                // If the data's login value is null or "", API_LOGIN keeps its previous value. If
                // it is any non-empty string, that string becomes API_LOGIN for every later reader
                // of the field.
                API_LOGIN = pick(api.getUser().getLogin(), API_LOGIN);
                API_MOBILE_FORMAT_VERIFY = pick(api.getUser().getMobile_format_verify(), API_MOBILE_FORMAT_VERIFY);
                API_MOBILE_SEND = pick(api.getUser().getMobile_send(), API_MOBILE_SEND);
                API_MOBILE_SMS_CHECK = pick(api.getUser().getMobile_sms_check(), API_MOBILE_SMS_CHECK);
                API_NORMAL_LOGIN = pick(api.getUser().getNormal_login(), API_NORMAL_LOGIN);
                API_PER_NORMAL = pick(api.getUser().getPer_normal(), API_PER_NORMAL);
                API_REG_PER_LOGIN = pick(api.getUser().getReg_per_login(), API_REG_PER_LOGIN);
                API_SEND_EMAIL = pick(api.getUser().getSend_email(), API_SEND_EMAIL);
                API_SILENT_LOGIN = pick(api.getUser().getSilent_login(), API_SILENT_LOGIN);
                API_TIMESTAMP = pick(api.getUser().getTimestamp(), API_TIMESTAMP);
                // API_TOKEN comes from the user group's token getter and is separate from
                // API_CAPTCHA_TOKEN, which the captcha group fills below.
                API_TOKEN = pick(api.getUser().getToken(), API_TOKEN);
                API_UNBIND = pick(api.getUser().getUnbind(), API_UNBIND);
                API_UNBIND_URL = pick(api.getUser().getUnbind_url(), API_UNBIND_URL);
                API_USER_FREEZE = pick(api.getUser().getUser_freeze(), API_USER_FREEZE);
                API_VALID_EMAIL = pick(api.getUser().getValid_email(), API_VALID_EMAIL);
                API_VERIFY_BIND_EMAIL = pick(api.getUser().getVerify_bind_email(), API_VERIFY_BIND_EMAIL);
                // The long-connection address and its token address are picked one by one, so the
                // data may replace either alone.
                API_WS_CONNECT = pick(api.getUser().getWs_connect(), API_WS_CONNECT);
                API_WS_TOKEN = pick(api.getUser().getWs_token(), API_WS_TOKEN);
            }
            // Getter and field names differ here: create_order feeds API_PAY_ORDER, reward feeds
            // API_GOOGLE_REWARD_NOTIFY, op_quota feeds API_PAY_OP_QUOTA and paycenter feeds
            // API_PAY_CENTER.
            if (api.getPay() != null) {
                API_PAY_ORDER = pick(api.getPay().getCreate_order(), API_PAY_ORDER);
                API_GOOGLE_REWARD_NOTIFY = pick(api.getPay().getReward(), API_GOOGLE_REWARD_NOTIFY);
                API_PAY_OP_QUOTA = pick(api.getPay().getOp_quota(), API_PAY_OP_QUOTA);
                API_PAY_CENTER = pick(api.getPay().getPaycenter(), API_PAY_CENTER);
            }
            // Main and fallback log addresses are picked one by one, so data carrying only run_log
            // replaces API_RUN_LOG and leaves API_RUN_LOG2 on its previous value.
            if (api.getLog() != null) {
                API_DEVICE_COLLECT = pick(api.getLog().getDevice_collect(), API_DEVICE_COLLECT);
                API_DEVICE_COLLECT2 = pick(api.getLog().getDevice_collect2(), API_DEVICE_COLLECT2);
                API_ENTER_GAME = pick(api.getLog().getEnter_game(), API_ENTER_GAME);
                API_ERROR_LOG = pick(api.getLog().getError_log(), API_ERROR_LOG);
                API_ROLE_ACTION = pick(api.getLog().getRole_action(), API_ROLE_ACTION);
                API_RUN_LOG = pick(api.getLog().getRun_log(), API_RUN_LOG);
                API_RUN_LOG2 = pick(api.getLog().getRun_log2(), API_RUN_LOG2);
                API_TWO_DAY_LOGIN = pick(api.getLog().getTwo_day_login(), API_TWO_DAY_LOGIN);
            }
            // Captcha addresses change only when the captcha group is present; init, verify and
            // token are each picked on their own.
            if (api.getCaptcha() != null) {
                API_CAPTCHA_INIT = pick(api.getCaptcha().getInit(), API_CAPTCHA_INIT);
                API_CAPTCHA_VERIFY = pick(api.getCaptcha().getVerify(), API_CAPTCHA_VERIFY);
                API_CAPTCHA_TOKEN = pick(api.getCaptcha().getToken(), API_CAPTCHA_TOKEN);
            }
        }
        // The web group comes from InitData directly, not from api, so it still applies when api
        // is null.
        WebData web = initData.getWeb();
        if (web != null) {
            API_USER_PROTOCOL = pick(web.getUser_protocol(), API_USER_PROTOCOL);
            API_PRIVATE_PROTOCOL = pick(web.getPrivate_protocol(), API_PRIVATE_PROTOCOL);
            API_KF = pick(web.getKf(), API_KF);
        }
    }

    /**
     * TextUtils.isEmpty is true only for null and for length zero, so pick("", old) and pick(null,
     * old) return old, while pick(" ", old) returns the single space.
     */
    private static String pick(String newUrl, String oldUrl) {
        // Calls build on each other: an address replaced by one init response stays replaced when
        // a later response omits it, because pick then falls back to the replaced value, not to
        // the built-in default.
        return TextUtils.isEmpty(newUrl) ? oldUrl : newUrl;
    }
}
