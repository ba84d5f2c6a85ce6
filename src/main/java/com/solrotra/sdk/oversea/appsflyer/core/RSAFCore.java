package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.solrotra.sdk.oversea.appsflyer.track.RSAFTrack;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * Package:          com.solrotra.sdk.oversea.appsflyer.core
 * ClassName:        com.solrotra.sdk.oversea.appsflyer.core.RSAFCore
 * Description:      AppsFlyer 渠道核心对外接口实现
 */
public class RSAFCore extends RSAbsCore {

    /**
     * SDK 渠道初始化
     * @param activity      Activity
     * @param listener      SDK 渠道初始化回调监听器
     */
    @Override
    public void init(Activity activity, String appId, RastarCallback listener) {
        // Registers the deep-link listener and seeds the extra data with an empty uid; the dev key
        // and SDK start come from onApplicationCreate.
        AppsFlyerHelper.getInstance().init(activity, appId, listener);
    }

    /**
     * SDK 渠道核心清理接口
     */
    @Override
    public void dispose() {
        // A fresh RSAFTrack holds no state; it only forwards to the shared tracker.
        new RSAFTrack().dispose();
    }

    /**
     * Application 启动时回调
     * 用于初始化第三方SDK
     * @param application   Application对象
     */
    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        AppsFlyerHelper.getInstance().initAppsFlyer(application);
    }

    /**
     * 登录成功
     * @param accountInfo   玩家账号信息
     */
    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        AppsFlyerHelper.getInstance().onLogin(accountInfo);
    }

    /**
     * Firebase Token 刷新
     * @param context       Context
     * @param token         Firebase Token
     */
    @Override
    public void onFirebaseTokenRefresh(Context context, String token) {
        // A null or empty token is ignored, so the SDK is only ever given a non-empty token.
        if (!TextUtils.isEmpty(token)) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
        }
    }

}
