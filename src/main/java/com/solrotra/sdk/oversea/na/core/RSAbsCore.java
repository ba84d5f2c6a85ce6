/*
 * Base type for a platform core. Subclasses must implement the abstract init and dispose; every
 * other method is a hook with a neutral default. The identifier getters and the synchronous
 * getFirebaseToken return an empty string, getChannelConfig returns null, and the boolean queries
 * return false. The remaining methods have empty bodies. The lifecycle hooks mirror Activity and
 * Application callbacks, so a subclass overrides only the ones it needs, and callers can invoke
 * the rest without checking.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

public abstract class RSAbsCore {
    public String getCCHID() {
        return "";
    }

    public String getSDKVersion() {
        return "";
    }

    public String getAppID() {
        return "";
    }

    public String getAppKey() {
        return "";
    }

    public String getMDID() {
        return "";
    }

    public SDKChannelConfig getChannelConfig() {
        return null;
    }

    /**
     * <p>
     * 初始化sdk
     *
     * @param activity 绑定的上下文对象
     * @param appId    在渠道申请的参数
     * @param listener SDK调用结果的回调接口
     */
    public abstract void init(Activity activity, String appId, RastarCallback listener);

    /**
     * 释放
     */
    public abstract void dispose();

    /**
     * <p>
     * SDK代理application的onCreate()方法。
     */
    public void onApplicationCreate(Application app) {
    }

    /**
     * <p>
     * SDK代理activity的onAcitvityResult()方法。
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false by default for any request code, result code or data, null data included.
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * <p>
     * SDK代理activity的onDestroy()方法。
     */
    public void onDestroy() {
    }

    /**
     * <p>
     * SDK代理activity的onNewIntent()方法
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * <p>
     * SDK代理activity的onPause()方法。
     */
    public void onPause() {
    }

    /**
     * <p>
     * SDK代理activity的onRestart()方法。
     */
    public void onRestart() {
    }

    /**
     * <p>
     * SDK代理activity的onResume()方法。
     */
    public void onResume() {
    }

    /**
     * <p>
     * SDK代理activity的onSaveInstanceState()方法。
     *
     * @param outState packaged bundle
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * <p>
     * SDK代理activity的onRestoreInstanceState()方法。
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * <p>
     * SDK代理activity的onStart()方法。
     */
    public void onStart() {
    }

    /**
     * <p>
     * SDK代理activity的onStop()方法。
     */
    public void onStop() {
    }

    /**
     * <p>
     * 用户退出
     */
    public void userExit(RastarCallback listener) {
    }

    /**
     * 登录后的回调SDK函数,相关核心代码需要重写此方法
     */
    public void onLoginSuccess(AccountInfo accountInfo) {
    }

    /**
     * The default returns false for any type, params and callback, and never invokes the callback,
     * so a caller waiting on that callback must check the return value.
     */
    public boolean openCustomView(String type, Bundle params, RastarCallback callback) {
        return false;
    }

    /**
     * Because this is varargs, it can be called with no wrappers at all, and Java then passes an
     * empty array.
     */
    public void addGameInitPermissions(RSPermissionWrapper... permissionWrappers) {
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * There are two overloads. Without an override, the synchronous one returns an empty string
     * and the callback form returns without ever calling the callback.
     */
    public String getFirebaseToken() {
        return "";
    }

    public void getFirebaseToken(RastarCallback callback) {
    }

    public void onFirebaseTokenRefresh(Context context, String token) {
    }

    /**
     * The default false means that, without an override, any code that checks this treats Google
     * Play services as unavailable.
     */
    public boolean isGooglePlayServiceAvailable(Context context) {
        return false;
    }

    /**
     * Empty by default, like showGoogleReviewFlow below, so neither listener is called unless a
     * subclass overrides the method.
     */
    public void getGoogleAdvertisingID(final Context context, RastarCallback listener) {

    }

    public void showGoogleReviewFlow(RastarCallback callback) {
    }
}
