/*
 * Serves as the process-wide entry point for account work: login, registration, binding, password
 * and verification-code calls, account queries, customer-service notice polling and menu settings.
 * Most methods pass their arguments unchanged to one of two places. Stateful calls go to the
 * single UserAccountManager held by the singleton, and the rest go to static UserApiUtils helpers
 * that answer through the callback. The class's own logic is small: logout resets local state
 * before it may hand off to a channel component, and userInvalid notifies UserObserver listeners.
 * getInstance creates the singleton lazily; dispose clears the manager and drops the instance, so
 * the next getInstance builds a fresh one.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.common.observer.BaseObservable;
import com.solrotra.sdk.oversea.na.core.ComponentFactory;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.observer.UserObserver;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RastarSdkUser extends BaseObservable<UserObserver> {

    /**
     * Written under the class lock in getInstance and set to null by dispose.
     */
    private static volatile RastarSdkUser instance;

    /**
     * Holds the session, account, notice and menu state for this instance; a new instance created
     * after dispose starts with a new manager.
     */
    private final UserAccountManager userCore = new UserAccountManager();

    /**
     * Takes the class lock on every call, so two threads never create two instances.
     */
    public static RastarSdkUser getInstance() {
        synchronized (RastarSdkUser.class) {
            if (instance == null) {
                instance = new RastarSdkUser();
            }
            return instance;
        }
    }

    public void init(Activity act, RastarCallback callback) {
        // The saveUserInfoToSDCard property is read at each init call, with true given as the
        // fallback argument.
        userCore.init(act, RSProperties.getInstance().getBoolean("saveUserInfoToSDCard", true), callback);
    }

    /**
     * Like the other login entry points, this only forwards to the manager; the isLoginFlow and
     * extraParams values are passed on unchanged.
     */
    public void deviceSilentLogin(final Activity act, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        userCore.loginSl(act, isLoginFlow, extraParams, callback);
    }

    public void loginRastar(final Activity act, final int type, final Bundle data, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        userCore.loginWithType(act, type, data, isLoginFlow, extraParams, callback);
    }

    public void logout(RastarCallback callback) {
        // Local account state and tracking are reset first, so they are cleared even when a
        // channel component takes over the callback below.
        userCore.reset();
        RastarSdkTrack.getInstance().logout();
        SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
        if (channelConfig != null && channelConfig.isOnlyChannelLogin()) { //如果渠道SDK只提供登录登出的功能
            RSAbsUser user = (RSAbsUser) ComponentFactory.getComponent(channelConfig.getChannelName(), "USER");
            // When the component is found, its logout owns the callback and SDK_LOGOUT is not sent
            // from here; when the lookup returns null, control falls through to the SDK_LOGOUT
            // result below.
            if (user != null) {
                user.logout(callback);
                return;
            }
        }
        // A null callback is allowed, and the logout then finishes silently.
        if (callback != null) {
            RastarResult.onResult(callback, StatusCode.SDK_LOGOUT, "Logout success", null);
        }
    }

    public void userInvalid() {
        // Iterates over a copy, so an observer can unregister itself inside onUserInvalid without
        // disturbing the loop.
        for (UserObserver observer : new ArrayList<>(observers)) {
            observer.onUserInvalid();
        }
    }

    /**
     * Forwards to the manager's account-and-password login call.
     */
    public void accountRegister(final Activity activity, final String accountName, final String pwd, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        userCore.loginWithAccountPassword(activity, accountName, pwd, isLoginFlow, extraParams, callback);
    }

    public void accountPwdLogin(final Activity activity, final String uname, final String pwd, final boolean isLoginFlow, final RastarCallback callback) {
        userCore.loginWithAccount(activity, uname, pwd, isLoginFlow, callback);
    }

    /**
     * Goes straight to UserApiUtils, so no state held by userCore is touched here; the same holds
     * for every other UserApiUtils call below.
     */
    public void guestBindUname(Context context, String uname, String pwd, RastarCallback callback) {
        UserApiUtils.guestBindUname(context, uname, pwd, callback);
    }

    public void emailRegister(Activity activity, final String uname, String email, String pwd, String vCode, boolean isLoginFlow, final HashMap<String, String> extraParams, RastarCallback callback) {
        userCore.registerWithEmail(activity, uname, email, pwd, vCode, isLoginFlow, extraParams, callback);
    }

    /**
     * Forwards to the manager's loginWithUsername call.
     */
    public void accountAndEmailRegister(final Activity activity, final String accountName, final String email, final String pwd, final String vCode, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        userCore.loginWithUsername(activity, accountName, email, pwd, vCode, isLoginFlow, extraParams, callback);
    }

    public void guestRegisterLogin(final Activity act, final boolean isLoginFlow, final HashMap<String, String> extraParams, final boolean autoBindGoogle, final RastarCallback callback) {
        userCore.loginVisitor(act, isLoginFlow, extraParams, autoBindGoogle, callback);
    }

    public void checkUserName(final Context context, final String userName, final RastarCallback callback) {
        UserApiUtils.checkUserName(context, userName, callback);
    }

    public void platformLogin(final Activity activity, final String platform, String extInfo, final int type, final boolean isLoginFlow, final HashMap<String, String> extraParams, final RastarCallback callback) {
        userCore.loginWithPlatform(activity, platform, extInfo, type, isLoginFlow, extraParams, callback);
    }

    public void channelLogin(final Activity activity, final String channel, final String extInfo, final RastarCallback callback) {
        userCore.loginByChannel(activity, channel, extInfo, callback);
    }

    public void channelLoginRastar(final Activity activity, final Map<String, String> channelParamsMap, final RastarCallback callback) {
        userCore.verifyChannelLogin(activity, channelParamsMap, callback);
    }

    public void channelSwitchAccount(final Activity activity, String channel, final String extInfo, final RastarCallback callback) {
        userCore.loginByChannelChecked(activity, channel, extInfo, callback);
    }

    public void bindAccount(final Context context, final Bundle data, final int type, final RastarCallback callback) {
        UserApiUtils.bindAccount(context, data, type, callback);
    }

    public void unbindAccount(final Context context, final Bundle data, final int type, final RastarCallback callback) {
        UserApiUtils.unbindAccount(context, data, type, callback);
    }

    public void changeBind(final Context context, final Bundle data, final int type, final RastarCallback callback) {
        UserApiUtils.changeBind(context, data, type, callback);
    }

    public void verifyBindState(final Context context, final String bindV, final String loginType, final int bindType, final RastarCallback callback) {
        UserApiUtils.verifyBindState(context, bindV, loginType, bindType, callback);
    }

    public void changePwdByOldPwd(final Context context, final String oldPwd, final String newPwd, final RastarCallback callback) {
        UserApiUtils.changePwdByOldPwd(context, oldPwd, newPwd, callback);
    }

    public void changePwdByEmail(final Context context, final String email, final String newPwd, final RastarCallback callback) {
        UserApiUtils.changePwdByEmail(context, email, newPwd, callback);
    }

    public void changePwdByMobile(final Context context, final String mobile, final String newPwd, final RastarCallback callback) {
        UserApiUtils.changePwdByMobile(context, mobile, newPwd, callback);
    }

    public void checkAccountBoundEmail(final Context context, final String accountName, final RastarCallback callback) {
        userCore.checkAccount(context, accountName, callback);
    }

    public void verifyBindEmail(final Context context, final String email, final String type, final RastarCallback callback) {
        // Same request as verifyBindState, with the bind type fixed at 4.
        UserApiUtils.verifyBindState(context, email, type, 4, callback);
    }

    public void verifyEmailVerificationCode(final Context context, final String email, final String vCode, final String type, final RastarCallback callback) {
        UserApiUtils.verifyEmailVerificationCode(context, email, vCode, type, callback);
    }

    public void sendVerificationCode(final Context context, final String email, final String type, final RastarCallback callback) {
        UserApiUtils.sendVerificationCode(context, email, type, callback);
    }

    public void sendVerificationCodeWithVerifyEmail(final Context context, final String email, final String type, final RastarCallback callback) {
        UserApiUtils.sendVerificationCodeWithVerifyEmail(context, email, type, callback);
    }

    public void changeUserName(final Context context, final String userName, final RastarCallback callback) {
        UserApiUtils.changeUserName(context, userName, callback);
    }

    public void bindPlatformAccount(final Activity activity, String platform, final int bindType, final RastarCallback callback) {
        userCore.bindPlatform(activity, platform, bindType, callback);
    }

    public void bindEmailWithAccount(Context context, String email, String vCode, String pwd, String accountName, RastarCallback callback) {
        UserApiUtils.bindEmailWithAccount(context, email, vCode, pwd, accountName, callback);
    }

    public void resetPwd(final Context context, final String email, final String newPwd, final RastarCallback callback) {
        UserApiUtils.resetPwd(context, email, newPwd, callback);
    }

    public void sendMobileVCode(final Context context, final String areaCode, final String mobile, final String type, String captchaToken, final RastarCallback callback) {
        UserApiUtils.sendMobileVCode(context, areaCode, mobile, type, captchaToken, callback);
    }

    public void verifyMobileFormat(final Context context, final String areaCode, final String mobile, final String sceneType, final RastarCallback callback) {
        UserApiUtils.verifyMobileFormat(context, areaCode, mobile, sceneType, callback);
    }

    public void sendMobileVCodeWithCheckMobile(final Context context, final String areaCode, final String mobile, final String type, final String captchaToken, final RastarCallback callback) {
        UserApiUtils.sendMobileVCodeWithCheckMobile(context, areaCode, mobile, type, captchaToken, callback);
    }

    public void verifyMobileVCode(Context context, String areaCode, String mobile, String type, String vCode, RastarCallback callback) {
        UserApiUtils.verifyMobileVCode(context, areaCode, mobile, type, vCode, callback);
    }

    public AccountInfo getAccountInfo() {
        return userCore.getAccountInfo();
    }

    /**
     * Forwards to the manager's saveAccountInfo, so the given object replaces the stored account
     * data through that call.
     */
    public void updateAccountInfo(Context context, AccountInfo accountInfo) {
        userCore.saveAccountInfo(context, accountInfo);
    }

    /**
     * Bind and unbind results go back through the manager.
     */
    public void handleBindSuccess(Context context, final AccountInfo accountInfo, final int type) {
        userCore.onBindSuccess(context, accountInfo, type);
    }

    public void handleUnbindSuccess(Context context, final AccountInfo accountInfo, final int type) {
        userCore.handleUnbindSuccess(context, accountInfo, type);
    }

    public boolean isDeviceFirstLogin(Context context) {
        // Returns the manager's tryLoadAccountInfo result directly.
        return userCore.tryLoadAccountInfo(context);
    }

    public boolean hadLogin() {
        // CSNoticeManager also checks this before each poll, so notice queries stop once the
        // manager no longer reports a successful login.
        return userCore.isLoginSucceeded();
    }

    public boolean hadBoundAccount() {
        return userCore.hasAnyBoundAccount();
    }

    public boolean hadBoundAccount(int type) {
        return userCore.hasBoundAccount(type);
    }

    /**
     * The public name keeps the underscore; it maps to getBindValue on the manager.
     */
    public String getBind_v(int type) {
        return userCore.getBindValue(type);
    }

    /**
     * The two login-type conversions are static helpers and do not depend on the account held
     * here.
     */
    public int getLoginTypeCode(int bindType) {
        return UserApiUtils.getLoginTypeCode(bindType);
    }

    public String getLoginTypeName(int loginBindType) {
        return UserApiUtils.getLoginTypeName(loginBindType);
    }

    public void getGameQueueUpConfig(final RastarCallback callback) {
        userCore.checkGameQueue(callback);
    }

    public void registerCSNoticeObserver(CSNoticeObserver observer) {
        // Notice observers are kept by the manager, separately from the UserObserver list on this
        // class.
        userCore.addNoticeObserver(observer);
    }

    public void unregisterCSNoticeObserver(CSNoticeObserver observer) {
        userCore.removeNoticeObserver(observer);
    }

    public void requestToken(Context context, RastarCallback callback) {
        userCore.requestToken(context, callback);
    }

    public void dispose() {
        // The manager is cleared before the reference is dropped, so any caller that still holds
        // the old instance sees a cleared manager.
        userCore.clearAll();
        instance = null;
    }

    public void pauseCSNotice() {
        // The manager's pauseNotice is called, and polling can resume later through startCSNotice.
        userCore.pauseNotice();
    }

    public void stopCSNotice() {
        // clearNotices is called here, and startCSNotice can start polling again.
        userCore.clearNotices();
    }

    public boolean hasCSNewMsg() {
        return userCore.hasNotice();
    }

    public void startCSNotice(boolean forceCheck) {
        // forceCheck is passed through unchanged.
        userCore.checkNotice(forceCheck);
    }

    public void clearCSMsgFlag() {
        // The manager's clearNoticeFlag is called.
        userCore.clearNoticeFlag();
    }

    public void setOutsideMenuData(List<MenuItemData> outsideMenuData) {
        // The menu lists and the float-icon flag are stored on the manager and read back by the
        // getters below.
        userCore.setOutsideMenuData(outsideMenuData);
    }

    public void setInsideMenuData(List<MenuItemData> insideMenuData) {
        userCore.setInsideMenuData(insideMenuData);
    }

    public void setShowFloatIcon(boolean isShow) {
        userCore.setShowEntry(isShow);
    }

    public List<MenuItemData> getOutsideMenuDataList() {
        return userCore.getOutsideMenuData();
    }

    public List<MenuItemData> getInsideMenuDataList() {
        return userCore.getInsideMenuData();
    }

    public boolean isShowFloatIcon() {
        return userCore.isShowEntry();
    }
    public boolean isVisitor(){
        // The answer comes from the manager's isVisitor call.
        return userCore.isVisitor();
    }
}
