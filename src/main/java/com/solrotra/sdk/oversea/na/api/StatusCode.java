/*
 * Holds the integer codes the SDK passes to its callbacks, together with a few HTTP status values.
 * The SDK codes are grouped by their thousands digit: 1xxx for init, exit and permissions; 2xxx
 * for login, account switch, bind, unbind, logout, freeze and deletion; 3xxx for sharing; 5xxx for
 * payment; 6xxx for forum events; 8xxx for password reset; and 9xxx for messages, push token,
 * review flow and game queue. Every field is a static final int compile-time constant. Java
 * therefore copies the values into the classes that use them, so a changed number reaches those
 * classes only after they are recompiled.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * 回调状态码常量
 */
public class StatusCode {

    /**
     * 200 is the standard HTTP OK code, while the client and server error constants below hold
     * only the first code of the 4xx and 5xx classes, so a 404 or 503 equals neither of them.
     * Every SDK_ code is 1001 or higher, which keeps it clear of all three-digit HTTP values.
     */
    public static final int HTTP_SUCCESS = 200;

    // 4xx Client Error, 通常表示客户端有误
    public static final int HTTP_CLIENT_ERROR = 400;

    // 5xx Server Error, 通常代表服务端有误
    public static final int HTTP_SERVER_ERROR = 500;

    // 支付回调通知成功最大值
    public static final int HTTP_PAY_NOTIFY_SUCCESS_MAX = 210;

    // 初始化成功
    public static final int SDK_INIT_SUCCESS = 1001;

    // 初始化失败
    public static final int SDK_INIT_FAIL = 1002;

    // 退出成功
    public static final int SDK_EXIT_SUCCESS = 1003;

    // 未初始化
    public static final int SDK_NOT_INIT = 1004;

    // 权限申请成功
    public static final int SDK_REQUEST_PERMISSION_SUCCESS = 1005;

    // 权限申请被拒绝
    public static final int SDK_REQUEST_PERMISSION_DENY = 1006;

    // 登录成功
    public static final int SDK_LOGIN_SUCCESS = 2001;

    // 登录失败
    public static final int SDK_LOGIN_FAIL = 2002;

    // 登录取消
    public static final int SDK_LOGIN_CANCEL = 2003;

    // 登录出错
    public static final int SDK_LOGIN_ERROR = 2098;

    // 登录无效
    public static final int SDK_LOGIN_INVALID = 2099;

    // 切换账号成功
    public static final int SDK_SWITCH_ACCOUNT_SUCCESS = 2004;

    // 切换账号失败
    public static final int SDK_SWITCH_ACCOUNT_FAIL = 2005;

    // 切换账号取消
    public static final int SDK_SWITCH_ACCOUNT_CANCEL = 2006;

    // 绑定账号成功
    public static final int SDK_ACCOUNT_BIND_SUCCESS = 2007;

    // 绑定账号失败
    public static final int SDK_ACCOUNT_BIND_FAILED = 2008;

    // 绑定账号取消
    public static final int SDK_ACCOUNT_BIND_CANCEL = 2009;

    // 退出登录
    public static final int SDK_LOGOUT =  2010;

    // 解绑账号成功
    public static final int SDK_ACCOUNT_UNBIND_SUCCESS = 2011;

    // 解绑账号失败
    public static final int SDK_ACCOUNT_UNBIND_FAILED = 2012;

    // 解绑账号取消
    public static final int SDK_ACCOUNT_UNBIND_CANCEL = 2013;

    // 账号注销完成
    public static final int SDK_ACCOUNT_DESTROYED = 2097;

    // 账号冻结
    public static final int SDK_ACCOUNT_FROZEN = 2096;

    // 支付成功
    public static final int SDK_PAY_SUCCESS = 5001;

    // 支付失败
    public static final int SDK_PAY_FAIL = 5002;

    // 支付取消
    public static final int SDK_PAY_CANCEL = 5003;

    // 操作繁忙
    public static final int SDK_PAY_OPERATE_BUSY = 5004;

    // 支付验证失败
    public static final int SDK_PAY_VERIFY_FAILED = 5005;

    // 支付消耗失败
    public static final int SDK_PAY_CONSUME_FAILED = 5006;

    // 支付回调通知发货失败
    public static final int SDK_PAY_NOTIFY_DELIVERY_FAILED = 5007;

    // 支付待处理
    public static final int SDK_PAY_PENDING = 5008;

    // 分享成功
    public static final int SDK_SHARE_SUCCESS = 3001;

    // 分享失败
    public static final int SDK_SHARE_FAILED = 3002;

    // 分享取消
    public static final int SDK_SHARE_CANCEL = 3003;

    // 分享失败-未安装Facebook客户端
    public static final int SDK_SHARE_NEED_INSTALL_FACEBOOK_APP = 3004;

    // 分享失败-未安装Line客户端
    public static final int SDK_SHARE_NEED_INSTALL_LINE_APP = 3005;

    // 重设密码成功
    public static final int SDK_RESET_PASSWORD_SUCCESS = 8001;

    // 重设密码失败
    public static final int SDK_RESET_PASSWORD_FAIL = 8002;

    // 新消息
    public static final int SDK_NEW_MESSAGE = 9001;

    // （FCM)Token刷新
    public static final int SDK_FIREBASE_TOKEN_REFRESHED = 9002;

    // （GoogleReviewFlow）流程结束
    public static final int SDK_SHOW_GOOGLE_REVIEW_FLOW_FINISHED = 9003;

    // （GoogleReviewFlow）流程出错
    public static final int SDK_SHOW_GOOGLE_REVIEW_FLOW_ERROR = 9003;

    // 游戏队列排队通知：关
    public static final int SDK_GAME_QUEUE_DISABLED = 9004;

    // 游戏队列排队通知：开
    public static final int SDK_GAME_QUEUE_ENABLED = 9005;

    // Naver论坛已加入
    public static final int SDK_BBS_NAVER_JOINED = 6001;

    // 发表Naver帖子
    public static final int SDK_BBS_NAVER_POSTED_ARTICLE = 6002;

    // 评论Naver帖子
    public static final int SDK_BBS_NAVER_POSTED_COMMENT = 6003;

    // Naver启动SDK
    public static final int SDK_BBS_NAVER_SDK_START = 6004;

    // Naver关闭SDK
    public static final int SDK_BBS_NAVER_SDK_STOP = 6005;

    // Naver截屏
    public static final int SDK_BBS_NAVER_SCREEN_SHOT = 6006;

    // Naver视频完成
    public static final int SDK_BBS_NAVER_VIDEO_FINISH = 6007;


}
