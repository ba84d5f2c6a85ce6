/*
 * Wraps each user-center endpoint as a static method that builds a parameter map and sends it
 * through post, which routes the HttpApi reply through createApiCallback into a RastarResult.
 * Parameters start from tokenParams, which adds the current access_token, or from an empty map;
 * put and putAll then skip null values, and entries added later replace earlier ones with the same
 * key. postBind and unbindAccount add a second layer that parses the returned account, hands it to
 * RastarSdkUser and remaps the code. The With helpers chain a check request before the real one,
 * passing the check's result through unchanged when it is not 200.
 */
package com.solrotra.sdk.oversea.na.user.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心接口请求。
 * 每个请求带公共参数并签名后 POST 到 ApiUrl 中对应的地址，服务端返回的 {code, msg, data} 原样交给回调;
 * 网络异常时回调 400 与通用错误提示。绑定/换绑/解绑成功时先更新本地账号再回调 2007/2011。
 */
public class UserApiUtils {

    /**
     * 网络异常时的结果码
     */
    private static final int CODE_REQUEST_FAILED = 400;

    //*****************************登录注册**************************//

    /**
     * 设备静默登录, 使用本地保存账号的 access_token
     */
    public static void loginSl(Activity activity, boolean isLoginFlow, HashMap<String, String> extraParams, RastarCallback callback) {
        // Starts from the stored access_token; extraParams go in afterwards, so an access_token
        // key in them would replace it.
        HashMap<String, String> params = tokenParams();
        putAll(params, extraParams);
        // Whatever code the server returns reaches the callback as is; a network failure arrives
        // as 400.
        post(activity, ApiUrl.API_SILENT_LOGIN, params, callback);
    }

    /**
     * 游客注册并登录
     */
    public static void loginVisitor(Activity activity, boolean isLoginFlow, HashMap<String, String> extraParams, RastarCallback callback) {
        // No access_token is sent, only what extraParams holds.
        HashMap<String, String> params = new HashMap<>();
        putAll(params, extraParams);
        post(activity, ApiUrl.API_REG_PER_LOGIN, params, callback);
    }

    /**
     * 按账号类型登录（第三方平台、邮箱、手机）
     *
     * @param loginType 后台定义的账号类型: 2 Google, 3 Facebook, 4 邮箱, 5 Twitter, 7 LINE, 8 手机, 325 华为
     * @param data      登录参数, 例如 email/pwd, mobile/vcode 或平台返回的 id_token 等
     */
    public static void loginWithType(Activity activity, int loginType, Bundle data, boolean isLoginFlow, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // login_type goes in first, so a login_type key in data or extraParams would replace it;
        // for example, loginType 8 is sent as "8".
        params.put("login_type", String.valueOf(loginType));
        // Bundle values are turned into strings with String.valueOf, so an int 5 becomes "5" and a
        // boolean true becomes "true".
        putAll(params, data);
        putAll(params, extraParams);
        post(activity, ApiUrl.API_LOGIN, params, callback);
    }

    /**
     * 账号密码登录
     */
    public static void loginWithAccount(Activity activity, String account, String password, boolean isLoginFlow, RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // A null account or password leaves its key out of the request instead of sending it.
        put(params, "uname", account);
        put(params, "pwd", password);
        post(activity, ApiUrl.API_NORMAL_LOGIN, params, callback);
    }

    /**
     * 账号密码注册并登录
     */
    public static void loginWithAccountPassword(Activity activity, String accountName, String accountPassword, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Same fields as loginWithAccount plus extraParams, but sent to the registration endpoint.
        put(params, "uname", accountName);
        put(params, "pwd", accountPassword);
        putAll(params, extraParams);
        post(activity, ApiUrl.API_ACCOUNT_REG, params, callback);
    }

    /**
     * 用户名 + 邮箱注册并登录
     */
    public static void loginWithUsername(Activity activity, String showName, String email, String vCode, String accountPassword, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Each of the four fields is dropped when null; extraParams are added last and can replace
        // any of them.
        put(params, "uname", showName);
        put(params, "email", email);
        put(params, "vcode", vCode);
        put(params, "pwd", accountPassword);
        putAll(params, extraParams);
        post(activity, ApiUrl.API_PER_NORMAL, params, callback);
    }

    /**
     * 邮箱注册并登录
     */
    public static void registerWithEmail(Activity activity, String accountName, String email, String vCode, String password, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Same fields as loginWithUsername, sent to API_GENERAL_REG instead of API_PER_NORMAL.
        put(params, "uname", accountName);
        put(params, "email", email);
        put(params, "vcode", vCode);
        put(params, "pwd", password);
        putAll(params, extraParams);
        post(activity, ApiUrl.API_GENERAL_REG, params, callback);
    }

    /**
     * 渠道登录校验
     *
     * @param map 渠道登录参数, 例如 cch_login_data
     */
    public static void verifyChannelLogin(Activity activity, Map<String, String> map, RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Only the given map is sent, with null values skipped; no access_token is added here.
        putAll(params, map);
        post(activity, ApiUrl.API_CHANNEL_LOGIN, params, callback);
    }

    /**
     * 解冻当前账号
     */
    public static void unfreezeAccount(Context context, RastarCallback callback) {
        // The account to unfreeze is identified only by the access_token.
        post(context, ApiUrl.API_USER_FREEZE, tokenParams(), callback);
    }

    //*****************************账号**************************//

    /**
     * 游客账号绑定用户名和密码
     */
    public static void guestBindUname(Context context, String uname, String pwd, RastarCallback callback) {
        // Requires a logged-in account: without one, the access_token is sent as an empty string.
        HashMap<String, String> params = tokenParams();
        put(params, "uname", uname);
        put(params, "pwd", pwd);
        post(context, ApiUrl.API_BIND_PER, params, callback);
    }

    /**
     * 检查用户名是否可用
     */
    public static void checkUserName(Context context, String userName, RastarCallback callback) {
        // Carries no access_token; only uname is sent.
        HashMap<String, String> params = new HashMap<>();
        put(params, "uname", userName);
        post(context, ApiUrl.API_CHECK_UNAME, params, callback);
    }

    /**
     * 检查账号是否绑定了邮箱
     */
    public static void checkAccount(Context context, String accountName, RastarCallback callback) {
        // Also token-free; the account is named by uname.
        HashMap<String, String> params = new HashMap<>();
        put(params, "uname", accountName);
        post(context, ApiUrl.API_CHECK_EMAIL, params, callback);
    }

    /**
     * 修改用户名
     */
    public static void changeUserName(Context context, String userName, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        put(params, "uname", userName);
        post(context, ApiUrl.API_CHANGE_UNAME, params, callback);
    }

    /**
     * 通过旧密码修改密码, 未设置过密码时 oldPwd 为 null
     */
    public static void changePwdByOldPwd(Context context, String oldPwd, String newPwd, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        // When oldPwd is null, the old_pwd key is absent from the request, which is how the
        // not-yet-set case is expressed.
        put(params, "old_pwd", oldPwd);
        put(params, "pwd", newPwd);
        post(context, ApiUrl.API_CHANGE_PWD, params, callback);
    }

    /**
     * 邮箱验证后修改密码
     */
    public static void changePwdByEmail(Context context, String email, String newPwd, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        put(params, "email", email);
        put(params, "pwd", newPwd);
        post(context, ApiUrl.API_CHANGE_PWD_EMAIL, params, callback);
    }

    /**
     * 手机验证后修改密码
     */
    public static void changePwdByMobile(Context context, String mobile, String newPwd, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        put(params, "mobile", mobile);
        put(params, "pwd", newPwd);
        post(context, ApiUrl.API_CHANGE_PWD_MOBILE, params, callback);
    }

    /**
     * 忘记密码: 邮箱验证后重置密码（未登录）
     */
    public static void resetPwd(Context context, String email, String newPwd, RastarCallback callback) {
        // Unlike changePwdByEmail, which posts to the same URL, this starts from an empty map and
        // sends no access_token.
        HashMap<String, String> params = new HashMap<>();
        put(params, "email", email);
        put(params, "pwd", newPwd);
        post(context, ApiUrl.API_CHANGE_PWD_EMAIL, params, callback);
    }

    //*****************************绑定**************************//

    /**
     * 绑定账号。成功时保存新的账号信息并回调 2007, 失败回调 2008
     *
     * @param type 后台定义的绑定类型, 见 hasBoundAccount
     */
    public static void bindAccount(Context context, Bundle data, int type, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        // bind_type goes in before data, so a data entry with the same key takes its place in the
        // request; postBind is given type itself.
        params.put("bind_type", String.valueOf(type));
        putAll(params, data);
        // postBind remaps the reply: 200 with a parsable account becomes 2007, anything else 2008.
        postBind(context, ApiUrl.API_BIND_INFO, params, type, callback);
    }

    /**
     * 更换绑定。成功时保存新的账号信息并回调 2007, 失败回调 2008
     */
    public static void changeBind(Context context, Bundle data, int type, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        // Same request shape as bindAccount, sent to API_CHANGE_BIND.
        params.put("bind_type", String.valueOf(type));
        putAll(params, data);
        postBind(context, ApiUrl.API_CHANGE_BIND, params, type, callback);
    }

    /**
     * 解除绑定。成功时保存新的账号信息并回调 2011, 失败回调 2012
     */
    public static void unbindAccount(final Context context, Bundle data, final int type, final RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        params.put("bind_type", String.valueOf(type));
        putAll(params, data);
        // The wrapper still goes through post, so a network failure first becomes 400 and then
        // lands in the failure branch below.
        post(context, ApiUrl.API_UNBIND, params, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Success needs both code 200 and data that parses into an account with an
                // access_token; a 200 whose data is empty or has no token also ends as 2012.
                if (200 == result.code) {
                    AccountInfo info = AccountInfoUtils.parseAccountInfo(result.data);
                    if (info != null) {
                        // RastarSdkUser gets the new account before the caller is told, so the
                        // caller's callback runs after that hand-off.
                        RastarSdkUser.getInstance().handleUnbindSuccess(context, info, type);
                        // The data given back is toResultData's JSON, not the server's raw data.
                        RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_UNBIND_SUCCESS, result.msg, AccountInfoUtils.toResultData(info));
                        return;
                    }
                }
                // For a 200 that did not parse, the generic error text is sent instead of the
                // server's msg; for other codes, including 400 from a network failure, the msg
                // already in the result is kept.
                RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_UNBIND_FAILED, 200 == result.code ? errorMsg(context) : result.msg, null);
            }
        });
    }

    /**
     * 账号绑定邮箱（需验证码与密码）, 即绑定类型为 4 的 bindAccount 再带上用户名。成功时保存新的账号信息并回调 2007, 失败回调 2008
     */
    public static void bindEmailWithAccount(Context context, String email, String vCode, String pwd, String accountName, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        // Fixed bind type 4, the email type per getLoginTypeName; uname is sent along with the
        // email, code and password.
        params.put("bind_type", String.valueOf(4));
        put(params, "email", email);
        put(params, "vcode", vCode);
        put(params, "pwd", pwd);
        put(params, "uname", accountName);
        // The same 4 is passed to postBind for the local account update.
        postBind(context, ApiUrl.API_BIND_INFO, params, 4, callback);
    }

    /**
     * 校验绑定值（邮箱或"区号-手机号"）在该场景下的绑定状态
     *
     * @param bindV     绑定值
     * @param loginType 场景, 例如 "bind", "forget_pwd"
     * @param bindType  绑定类型, 4 邮箱, 8 手机
     */
    public static void verifyBindState(Context context, String bindV, String loginType, int bindType, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        // bind_v is omitted when null, while bind_type is always sent.
        put(params, "bind_v", bindV);
        put(params, "type", loginType);
        params.put("bind_type", String.valueOf(bindType));
        post(context, ApiUrl.API_VERIFY_BIND_EMAIL, params, callback);
    }

    //*****************************邮箱验证码**************************//

    /**
     * 发送邮箱验证码。email 为 null 时发送到当前账号绑定的邮箱
     */
    public static void sendVerificationCode(Context context, String email, String type, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        put(params, "email", email);
        put(params, "type", type);
        post(context, ApiUrl.API_SEND_EMAIL, params, callback);
    }

    /**
     * 先校验邮箱在该场景下的绑定状态, 通过后再发送验证码
     */
    public static void sendVerificationCodeWithVerifyEmail(final Context context, final String email, final String type, final RastarCallback callback) {
        // The email check uses bind type 4 and the same type string as the later send.
        verifyBindState(context, email, type, 4, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Only a 200 from the check triggers the second request; the caller then gets the
                // send result, never the check's 200.
                if (200 == result.code) {
                    sendVerificationCode(context, email, type, callback);
                } else {
                    // Any other check result, including 400 on network failure, is passed through
                    // with its own code, msg and data.
                    RastarResult.onResult(callback, result.code, result.msg, result.data);
                }
            }
        });
    }

    /**
     * 校验邮箱验证码。email 为 null 时校验当前账号绑定的邮箱
     */
    public static void verifyEmailVerificationCode(Context context, String email, String vCode, String type, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        put(params, "email", email);
        put(params, "vcode", vCode);
        put(params, "type", type);
        post(context, ApiUrl.API_VALID_EMAIL, params, callback);
    }

    //*****************************手机验证码**************************//

    /**
     * 发送短信验证码
     *
     * @param captchaToken 人机验证通过后的 token
     */
    public static void sendMobileVCode(Context context, String areaCode, String mobile, String type, String captchaToken, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        // captcha_token is dropped when null, like every other value passed through put.
        put(params, "area_code", areaCode);
        put(params, "mobile", mobile);
        put(params, "type", type);
        put(params, "captcha_token", captchaToken);
        post(context, ApiUrl.API_MOBILE_SEND, params, callback);
    }

    /**
     * 校验手机号格式
     */
    public static void verifyMobileFormat(Context context, String areaCode, String mobile, String sceneType, RastarCallback callback) {
        // The format check carries no access_token, unlike the send that follows it.
        HashMap<String, String> params = new HashMap<>();
        put(params, "area_code", areaCode);
        put(params, "mobile", mobile);
        put(params, "type", sceneType);
        post(context, ApiUrl.API_MOBILE_FORMAT_VERIFY, params, callback);
    }

    /**
     * 先校验手机号格式, 通过后再发送短信验证码
     */
    public static void sendMobileVCodeWithCheckMobile(final Context context, final String areaCode, final String mobile, final String type, final String captchaToken, final RastarCallback callback) {
        // Same chain as sendVerificationCodeWithVerifyEmail: the format check's type doubles as
        // the send's scene type.
        verifyMobileFormat(context, areaCode, mobile, type, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // A 200 starts the send with the captcha token kept from the original call.
                if (200 == result.code) {
                    sendMobileVCode(context, areaCode, mobile, type, captchaToken, callback);
                } else {
                    // Non-200 check results reach the caller unchanged.
                    RastarResult.onResult(callback, result.code, result.msg, result.data);
                }
            }
        });
    }

    /**
     * 校验短信验证码
     */
    public static void verifyMobileVCode(Context context, String areaCode, String mobile, String type, String vCode, RastarCallback callback) {
        HashMap<String, String> params = tokenParams();
        put(params, "area_code", areaCode);
        put(params, "mobile", mobile);
        put(params, "type", type);
        put(params, "vcode", vCode);
        post(context, ApiUrl.API_MOBILE_SMS_CHECK, params, callback);
    }

    /**
     * 请求手机区号数据, data 为 MobileAreaCodeData 的 JSON
     *
     * @param lang 语言, 为空时由服务端按公共参数 sys_language 决定
     */
    public static void requestMobileAreaCode(String lang, RastarCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // An empty or null lang leaves the key out rather than sending an empty value.
        if (!TextUtils.isEmpty(lang)) {
            params.put("lang", lang);
        }
        // No Context is available here, so errorMsg falls back to the app context from
        // RastarSdkCore if the request fails.
        post(null, ApiUrl.API_GET_MOBILE_AREA_CODE, params, callback);
    }

    //*****************************其他**************************//

    /**
     * 查询客服系统是否有新消息, 200 表示有
     */
    public static void checkCSNewMsg(RastarCallback callback) {
        // Null context as well; the reply code is passed through as is, so the caller compares it
        // with 200.
        post(null, ApiUrl.API_CS_NOTICE_PUSH, tokenParams(), callback);
    }

    /**
     * 获取排队系统配置, 成功时回调 9005 与配置数据
     */
    public static void checkGameQueue(final RastarCallback callback) {
        post(null, ApiUrl.API_GAME_QUEUE_UP, tokenParams(), new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Only 200 is remapped to 9005; data is kept so the caller receives the queue
                // configuration.
                if (200 == result.code) {
                    RastarResult.onResult(callback, StatusCode.SDK_GAME_QUEUE_ENABLED, result.msg, result.data);
                } else {
                    // Other codes, including 400, pass through unchanged.
                    RastarResult.onResult(callback, result.code, result.msg, result.data);
                }
            }
        });
    }

    /**
     * 获取当前账号的 token, data 为 token
     */
    public static void requestToken(ApiCallback callback) {
        // Uses the raw ApiCallback rather than createApiCallback, so the caller sees ResponseData
        // and the Throwable directly and no 400 mapping happens.
        HttpApi.getInstance().postWithCommonParams(ApiUrl.API_TOKEN, tokenParams(), callback);
    }

    /**
     * 支付前获取 token
     */
    public static void requestPayToken(ApiCallback callback) {
        // Identical request to requestToken.
        requestToken(callback);
    }

    //*****************************类型转换**************************//

    /**
     * 后台账号类型转为登录类型（用于埋点与登录成功提示）:
     * 2 Google -> 1, 3 Facebook -> 2, 4 邮箱 -> 3, 5 Twitter -> 8, 7 LINE -> 9, 8 手机 -> 10, -2 账号 -> 7, 325 华为 -> 325
     */
    public static int toLoginType(int loginType) {
        // Unlisted values come back unchanged: 325 gives 325, and an unknown 1 gives 1. For
        // example, 8 (mobile) gives 10.
        switch (loginType) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 8;
            case 7:
                return 9;
            case 8:
                return 10;
            case -2:
                return 7;
            default:
                return loginType;
        }
    }

    /**
     * 同 toLoginType
     */
    public static int getLoginTypeCode(int bindType) {
        return toLoginType(bindType);
    }

    /**
     * 后台账号类型对应的绑定信息 key, 与 UserDetail.bind_info 的 key 相同; 未知类型返回 null
     */
    public static String getLoginTypeName(int loginBindType) {
        // Example: 8 gives "mobile", which UserDetail.hadBoundAccount(key) can then look up; 1 or
        // any other unlisted value gives null.
        switch (loginBindType) {
            case 2:
                return "google_play";
            case 3:
                return "face_book";
            case 4:
                return "email";
            case -2:
                return "xh_account";
            case 5:
                return "twitter";
            case 7:
                return "line";
            case 8:
                return "mobile";
            case 325:
                return "hua_wei";
            default:
                return null;
        }
    }

    //*****************************内部方法**************************//

    private static void post(Context context, String url, HashMap<String, String> params, RastarCallback callback) {
        // Every request through here gets the shared ApiCallback adapter, which turns any reply or
        // failure into one RastarResult call.
        HttpApi.getInstance().postWithCommonParams(url, params, createApiCallback(context, callback));
    }

    /**
     * 绑定类请求: 成功时保存新的账号信息并回调 2007, 否则回调 2008
     */
    private static void postBind(final Context context, String url, HashMap<String, String> params, final int bindType, final RastarCallback callback) {
        post(context, url, params, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Same rule as unbindAccount: code 200 plus parsable account data is needed,
                // otherwise the result is 2008.
                if (200 == result.code) {
                    AccountInfo info = AccountInfoUtils.parseAccountInfo(result.data);
                    if (info != null) {
                        // handleBindSuccess receives the bindType argument, not whatever bind_type
                        // ended up in params.
                        RastarSdkUser.getInstance().handleBindSuccess(context, info, bindType);
                        RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_SUCCESS, result.msg, AccountInfoUtils.toResultData(info));
                        return;
                    }
                }
                // The generic error text replaces msg only for an unparsable 200.
                RastarResult.onResult(callback, StatusCode.SDK_ACCOUNT_BIND_FAILED, 200 == result.code ? errorMsg(context) : result.msg, null);
            }
        });
    }

    private static ApiCallback createApiCallback(final Context context, final RastarCallback callback) {
        return new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, ResponseData rsp) {
                // The code forwarded is rsp.getCode() from the response body, together with its
                // msg and data.
                RastarResult.onResult(callback, rsp.getCode(), rsp.getMsg(), rsp.getData());
            }

            @Override
            public void onFailure(Throwable e) {
                // Every failure becomes code 400 with the generic error text and null data; the
                // Throwable itself only reaches the log.
                LogUtils.e("User api request failed: " + e);
                RastarResult.onResult(callback, CODE_REQUEST_FAILED, errorMsg(context), null);
            }
        };
    }

    private static String errorMsg(Context context) {
        // Falls back to the app context when the caller passed null, as requestMobileAreaCode,
        // checkCSNewMsg and checkGameQueue do.
        Context ctx = context != null ? context : RastarSdkCore.getInstance().getAppContext();
        if (ctx == null) {
            // With neither context, the message is an empty string.
            return "";
        }
        return RastarSdkCore.getInstance().getCommonErrorMsg(ctx);
    }

    /**
     * 当前账号的 access_token, 未登录时为空串
     */
    private static HashMap<String, String> tokenParams() {
        // A new map each call, so callers can add their own keys without affecting other requests.
        HashMap<String, String> params = new HashMap<>();
        AccountInfo info = RastarSdkUser.getInstance().getAccountInfo();
        // Not being logged in, or an account without a token, yields an empty access_token value
        // rather than a missing key.
        params.put("access_token", info == null || info.getAccess_token() == null ? "" : info.getAccess_token());
        return params;
    }

    /**
     * null 值不加入参数（HttpRequestHelper 会把 null 记为 "null"）
     */
    private static void put(HashMap<String, String> params, String key, String value) {
        // Empty strings are still sent; only null is skipped.
        if (value != null) {
            params.put(key, value);
        }
    }

    private static void putAll(HashMap<String, String> params, Map<String, String> extra) {
        // A null map adds nothing.
        if (extra == null) {
            return;
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            // Routed through put so null values are skipped and existing keys are overwritten by
            // later ones.
            put(params, entry.getKey(), entry.getValue());
        }
    }

    private static void putAll(HashMap<String, String> params, Bundle data) {
        if (data == null) {
            return;
        }
        for (String key : data.keySet()) {
            // Non-String values are stringified; a null value leaves the key out.
            Object value = data.get(key);
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
        }
    }
}
