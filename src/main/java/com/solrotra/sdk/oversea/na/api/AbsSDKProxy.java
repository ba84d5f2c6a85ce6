/*
 * Gives the game one facade over the SDK. Most methods fetch a module singleton (RastarSdkCore,
 * RastarSdkUser, RastarSdkPay, RastarSdkTrack, WSServiceConnector, RastarSdkBbs) on every call and
 * forward the arguments, so the proxy keeps no state of its own. Results reach the game through
 * RastarCallback: either one passed in, or the core's global callback for exit and pay. Share and
 * the Google review flow first look up an optional component by name and type through
 * ComponentFactory, and answer with an error code when none is registered.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solrotra.sdk.oversea.na.bbs.RastarSdkBbs;
import com.solrotra.sdk.oversea.na.core.ComponentFactory;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.activity.ServiceCenterActivity;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.online.WSServiceConnector;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.share.RSAbsShare;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK对外接口的公共部分。
 * <p>
 * 生命周期、参数获取、支付、数据收集等接口直接转发给 {@link RastarSdkCore} 及各模块；
 * 登录、登出、切换账号与浮标由各区域的实现类（如 RastarSDKProxy）提供。
 */
public abstract class AbsSDKProxy {

    /**
     * The class is abstract with a protected constructor, so instances come from region subclasses
     * that implement the abstract user methods.
     */
    protected AbsSDKProxy() {
    }

    /****************************************** 初始化与参数 ******************************************/

    public void init(Activity activity, String appKey, RastarCallback callback) {
        RastarSdkCore.getInstance().init(activity, appKey, callback);
    }

    public String getAppKey() {
        // The getters read from the core on each call; nothing is cached here, so a value changed
        // in the core shows up at once.
        return RastarSdkCore.getInstance().getAppKey();
    }

    public String getAppID() {
        return RastarSdkCore.getInstance().getAppID();
    }

    public String getCCHID() {
        return RastarSdkCore.getInstance().getCCHID();
    }

    public String getMDID() {
        return RastarSdkCore.getInstance().getMDID();
    }

    public String getSDKVersion() {
        return RastarSdkCore.getInstance().getSDKVersion();
    }

    public String getSDKDeviceId() {
        return RastarSdkCore.getInstance().getSDKDeviceId();
    }

    /****************************************** 生命周期 ******************************************/

    public void onApplicationCreate(Application application) {
        RastarSdkCore.getInstance().onApplicationCreate(application);
    }

    public void onStart() {
        // Lifecycle hooks carry no arguments of their own; the core receives each event and
        // decides what to do with it.
        RastarSdkCore.getInstance().onStart();
    }

    public void onRestart() {
        RastarSdkCore.getInstance().onRestart();
    }

    public void onResume() {
        RastarSdkCore.getInstance().onResume();
    }

    public void onPause() {
        RastarSdkCore.getInstance().onPause();
    }

    public void onStop() {
        RastarSdkCore.getInstance().onStop();
    }

    public void onDestroy() {
        RastarSdkCore.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        RastarSdkCore.getInstance().onNewIntent(intent);
    }

    /**
     * @return true 表示结果已被SDK处理
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The core's answer is returned unchanged, so false lets the game handle the result
        // itself.
        return RastarSdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RastarSdkCore.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /****************************************** 用户 ******************************************/

    public abstract void userLogin();

    public abstract void userLogin(String gameUserId);

    public abstract void userLogout();

    public abstract void userSwitchAccount();

    public abstract void showFloatBall();

    public abstract void hideFloatBall();

    /**
     * 退出游戏，结果 1003 通过全局回调返回
     */
    public void userExit() {
        // No callback parameter: the core is handed its own global callback, so the exit result
        // goes wherever that callback points.
        RastarSdkCore.getInstance().userExit(RastarSdkCore.getInstance().getGlobalCallback());
    }

    /**
     * 显示退出弹窗。JS 可能在非UI线程调用，因此投递到UI线程执行。
     */
    public void showExitDialog() {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                RastarSdkCore.getInstance().showExitDialog();
            }
        });
    }

    /**
     * 用户失效（如被踢下线），由用户模块通知各观察者
     */
    public void userInvalid() {
        RastarSdkUser.getInstance().userInvalid();
    }

    /**
     * 当前账号的绑定信息，key 为绑定类型（如 mobile、email），未登录时返回空Map
     */
    public Map<String, Boolean> checkBindInfo() {
        // Walks AccountInfo, then UserDetail, then bind_info. A missing account, detail or bind
        // map falls through to a fresh empty HashMap, so callers need no null check in those
        // cases.
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null && userDetail.getBind_info() != null) {
                return userDetail.getBind_info();
            }
        }
        return new HashMap<>();
    }

    /****************************************** 支付 ******************************************/

    public void userPay(PayInfo payInfo) {
        // Pays from the core's current Activity rather than one passed in, and reports through the
        // global callback, like userExit.
        RastarSdkPay.getInstance().pay(RastarSdkCore.getInstance().getActivity(), payInfo,
                RastarSdkCore.getInstance().getGlobalCallback());
    }

    /****************************************** 数据收集 ******************************************/

    public void roleCreate(RoleInfo roleInfo) {
        // Role and event tracking go to RastarSdkTrack with the caller's objects unchanged.
        RastarSdkTrack.getInstance().roleCreate(roleInfo);
    }

    public void roleEnterGame(RoleInfo roleInfo) {
        RastarSdkTrack.getInstance().roleEnterGame(roleInfo);
    }

    public void roleUpgrade(RoleInfo roleInfo) {
        RastarSdkTrack.getInstance().roleUpgrade(roleInfo);
    }

    public void eventTracking(String eventName, Map<String, Object> eventValues) {
        RastarSdkTrack.getInstance().eventTracking(eventName, eventValues);
    }

    /**
     * 游戏上线：建立长链接
     */
    public void gameOnline() {
        // Both gameOnline and gameOffline act on the one connector returned by getInstance.
        WSServiceConnector.getInstance().connect();
    }

    /**
     * 游戏下线：主动关闭长链接
     */
    public void gameOffline() {
        WSServiceConnector.getInstance().close(true);
    }

    /****************************************** 其他功能 ******************************************/

    /**
     * 打开客服中心，地址为初始化下发的客服页（web.kf），附带账号参数
     */
    public void openServiceCenter(Activity activity) {
        // The current AccountInfo is passed as is, and checkBindInfo shows it can be null when
        // nobody is logged in.
        String url = SDKWebUtils.buildWebUrlWithParams(activity, ApiUrl.API_KF,
                RastarSdkUser.getInstance().getAccountInfo());
        Intent intent = new Intent(activity, ServiceCenterActivity.class);
        intent.putExtra("url", url);
        // The activity is started from the caller's Activity, and no result is expected back.
        activity.startActivity(intent);
    }

    /**
     * 分享，结果码 3001 成功、3002 失败、3003 取消、3004/3005 未安装客户端
     *
     * @param channel 分享渠道，如 FACEBOOK
     */
    public void share(Activity activity, RSSharePhotoContent content, String channel, RastarCallback callback) {
        // The lookup uses the channel name and the type "SHARE". The cast assumes that whatever is
        // registered there is an RSAbsShare.
        RSAbsShare shareMgr = (RSAbsShare) ComponentFactory.getComponent(channel, "SHARE");
        if (shareMgr == null) {
            // An unregistered channel gets SDK_SHARE_FAILED with a message naming it, e.g. channel
            // FACEBOOK gives "FACEBOOK share not supported".
            RastarResult.onResult(callback, StatusCode.SDK_SHARE_FAILED, channel + " share not supported", null);
            return;
        }
        // From here on, the callback belongs to the share manager, and this method reports nothing
        // further.
        shareMgr.share(activity, content, callback);
    }

    /**
     * Google 应用内评分流程，流程结束（或出错）时回调 9003
     */
    public void showGoogleReviewFlow(RastarCallback callback) {
        // The GOOGLE core component is optional. Without it, the caller gets
        // SDK_SHOW_GOOGLE_REVIEW_FLOW_ERROR at once and no flow starts.
        RSAbsCore core = (RSAbsCore) ComponentFactory.getComponent("GOOGLE", "CORE");
        if (core == null) {
            RastarResult.onResult(callback, StatusCode.SDK_SHOW_GOOGLE_REVIEW_FLOW_ERROR, "Google review flow not supported", null);
            return;
        }
        core.showGoogleReviewFlow(callback);
    }

    public void setNaverCallback(RastarCallback callback) {
        // The callback is only forwarded; the BBS module decides when it fires.
        RastarSdkBbs.getInstance().setNaverCallback(callback);
    }
}
