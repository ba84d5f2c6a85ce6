/*
 * Acts as the SDK's central singleton: it validates and stores the game's activity, app key and
 * global callback on init, then hands setup to InitManager, and passes each Android lifecycle
 * event on to every channel that registers a CORE component. The components registry (channel
 * name, then module code, then component) is filled through updateSupportedComponent; lookups copy
 * matching entries into new sorted maps, so iteration follows channel-name order. Most public
 * entry points post their work to the main looper through runOnUIThread, so their effects happen
 * after the caller returns. Translation, Firebase token, permission checks and area-code requests
 * are gated on initSuccess, which is set from outside and cleared by dispose. The class also
 * caches the advertising ID in the rs_sdk_config preferences, merges concurrent area-code
 * requests, and tracks live activities through lifecycle callbacks registered in
 * onApplicationCreate.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ToastUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.initializer.InitManager;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RoleServerProvider;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionHelper;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.utils.CommonUtil;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.online.WSServiceConnector;
import com.solrotra.sdk.oversea.na.module.translate.TranslateManager;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.push.RSAbsPush;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * SDK核心类实现
 */
public class RastarSdkCore extends RSAbsCore {
    /**
     * Double-checked singleton holder. It is volatile so a thread that reads a non-null reference
     * also sees a fully constructed object. dispose sets it back to null, so the next getInstance
     * builds a new core whose registry, flags and caches start empty.
     */
    private static volatile RastarSdkCore instance = null;

    /**
     * Last activity passed to init. It hosts the exit dialog and supplies the Application when
     * dispose unregisters the lifecycle callbacks.
     */
    public Activity activity = null;
    /**
     * Application context, set by onApplicationCreate or, if still null, from the init activity.
     * getSDKDeviceId returns null while it is unset, and the asset lookups in getAppID and similar
     * getters get an empty string.
     */
    private Context appContext = null;
    /**
     * Receives the exit result when showExitDialog leads to userExit, and the token-refreshed
     * notice from onFirebaseTokenRefresh.
     */
    private RastarCallback globalCallback = null;
    /**
     * When non-null and declaring an exit API, userExit routes the exit through that channel's
     * CORE component before disposing.
     */
    private SDKChannelConfig channelConfig = null;
    /**
     * Holds the last parsed area-code response from requestMobileAreaCodeData, or whatever
     * setMobileAreaCodeData stored. It stays null until one of them runs.
     */
    private MobileAreaCodeData mobileAreaCodeData;
    /**
     * Content handed to uiHolder.showExitDialog. It may still be null if setExitDialogData was
     * never called.
     */
    private LogoutDialogData exitDialogData;
    /**
     * 当前SDK支持的所有组件，外层key为渠道名称，内层key为模块简称
     * <p>
     * 采用{@link TreeMap}的原因：该类型是按照key字典序排序的，从而使遍历顺序保持稳定。
     */
    private final SortedMap<String, SortedMap<String, RSComponent>> components = new TreeMap<>();
    /**
     * 各个模块的详细版本号
     */
    private final SortedMap<String, String> moduleVersions = new TreeMap<>();

    /**
     * Gate for most feature calls. Only setInitSuccess sets it to true, and dispose resets it to
     * false.
     */
    private boolean initSuccess = false;
    private boolean initStarted = false;
    /**
     * The exit dialog currently shown, if any. The click listener clears it, and the destroy
     * callback cancels it when the last activity goes away.
     */
    private Dialog exitDialog = null;
    /**
     * Bound to the main looper. It is used by runOnUIThread and handed to AdIdFetcher so that
     * fetch results are delivered on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Activities that are currently alive, kept by activityCallbacks. dispose finishes every one
     * left in it.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Supplies the SDK's UI, such as the exit dialog and the common error text. While it is null,
     * showExitDialog exits directly and getCommonErrorMsg returns an empty string.
     */
    private RSUIHolder uiHolder = null;

    /**
     * Activity生命周期
     * <p>
     * 记录存活的Activity，并根据前后台状态控制客服通知
     */
    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {

        // The contains check keeps each activity in the list only once, so the single remove in
        // onActivityDestroyed fully drops it.
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // 重复判断已添加的activity
            if (activities.contains(activity)) {
                return;
            }
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);

            // The cleanup below runs only once the list is empty. For example, with A and B
            // created, destroying A leaves one entry and does nothing more; destroying B then
            // triggers the cleanup.
            if (activities.size() < 1) {
                // 防止内存泄漏，应用退出后，dismiss dialog对象
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.cancel();
                }
                // 应用不在前台时，停止所有客服相关服务
                RastarSdkUser.getInstance().stopCSNotice();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // do nothing
        }

        // Called for every tracked activity. When moving from A to B, Android pauses A before
        // resuming B, so the notices pause briefly and then restart.
        @Override
        public void onActivityResumed(Activity activity) {
            // resume时，视应用前后台状态，决定客服服务是否开启
            RastarSdkUser.getInstance().startCSNotice(false);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // 暂停所有客服相关服务
            RastarSdkUser.getInstance().pauseCSNotice();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // do nothing
        }
    };

    /**
     * 手机区号数据是否正在请求中
     */
    private boolean mobileAreaCodeRequesting = false;
    /**
     * Callbacks waiting on the area-code request that is in flight. They are all served from one
     * response and then cleared.
     */
    private final List<RastarCallback> mobileAreaCodeCallbacks = new ArrayList<>(0);

    /**
     * Protected, so instances come from getInstance while subclasses can still be created.
     */
    protected RastarSdkCore() {
    }

    /**
     * The first check skips the lock once an instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static RastarSdkCore getInstance() {
        if (instance == null) {
            synchronized (RastarSdkCore.class) {
                if (instance == null) {
                    instance = new RastarSdkCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(final Activity activity, final String appKey, final RastarCallback rastarCallback) {
        // Validation runs inside the posted runnable, so an invalid argument throws on the main
        // thread after init has returned, not in the caller's stack frame.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    throw new IllegalStateException("RastarSDK init exception, activity is null!");
                }
                if (appKey == null || appKey.isEmpty()) {
                    throw new IllegalStateException("RastarSDK init exception, appKey is null or illegal!");
                }
                if (rastarCallback == null) {
                    throw new IllegalStateException("RastarSDK init exception, mGlobalCallback is null!");
                }
                // These fields are stored before doInit so they are already in place when
                // InitManager begins initialization.
                globalCallback = rastarCallback;
                RastarSdkCore.this.activity = activity;
                // A context already set by onApplicationCreate is kept rather than replaced by the
                // activity's.
                if (RastarSdkCore.this.appContext == null) {
                    RastarSdkCore.this.appContext = RastarSdkCore.this.activity.getApplicationContext();
                }

                doInit(activity, appKey, rastarCallback);
            }
        });
    }

    /**
     * First installs a process-wide Picasso instance built on the application context, then saves
     * the app key to preferences, then starts InitManager.initSdk. appContext must already be set,
     * which init guarantees.
     */
    public void doInit(Activity activity, String appKey, RastarCallback callback) {

        try {
            // Picasso accepts a singleton only once per process, so a repeated init throws here,
            // and the catch below swallows it.
            Picasso.setSingletonInstance(new Picasso.Builder(appContext).build());
        } catch (Exception e) {
            // Picasso单例已设置时忽略
        }

        // Saves the key under app_key in the rs_sdk_config preferences. getAppKey reads
        // RSProperties instead, not this entry.
        new SPHelper(appContext, "rs_sdk_config").put("app_key", appKey);
        new InitManager().initSdk(activity, appKey, callback);
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * Called from outside this class once initialization completes. Until then, translation,
     * Firebase, permission and area-code calls return early or report an error.
     */
    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    public RastarCallback getGlobalCallback() {
        return globalCallback;
    }

    public AccountInfo getCurrentAccountInfo() {
        return RastarSdkUser.getInstance().getAccountInfo();
    }

    /**
     * The SDK's own callback manager is asked first; a true result means it consumed the event and
     * the channels are skipped. Otherwise channels are asked in name order until one returns true.
     * With FIREBASE and GOOGLE both registered, FIREBASE is asked first, and if it returns true,
     * GOOGLE never sees the result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // RastarSDK自有回调
        if (RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        // 子渠道回调
        for (String channel : getComponentsByModule("CORE").keySet()) {
            // The instance comes from ComponentFactory, not from the registry value. A channel
            // whose lookup yields null is skipped.
            RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
            if (channelCoreMgr == null) {
                continue;
            }
            if (channelCoreMgr.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Runs synchronously, unlike most lifecycle forwards here.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onNewIntent(intent);
                }
            }
        });
    }

    /**
     * Passes onStart on to each channel's CORE component, in channel-name order.
     */
    @Override
    public void onStart() {
        // Like the other lifecycle forwards, this is posted, so channels run after the current
        // main-thread message even when called on the main thread.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onStart();
                }
            }
        });
    }

    /**
     * Passes onPause on to each channel's CORE component, in channel-name order.
     */
    @Override
    public void onPause() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onPause();
                }
            }
        });
    }

    /**
     * Must run before the lifecycle forwards can reach any channel, because they iterate the
     * registry that application setup populates. The steps run in this order: set the context, run
     * application setup, prefetch the advertising ID, forward to channels, then register the
     * activity callbacks.
     */
    @Override
    public void onApplicationCreate(Application appContext) {
        super.onApplicationCreate(appContext);

        this.appContext = appContext.getApplicationContext();
        // A non-empty registry means setup has already run, so a repeated call skips
        // initApplication but still forwards and registers.
        if (components.isEmpty()) {
            // 启动SDK
            new InitManager().initApplication(appContext);
        }

        // 提前获取AdId
        getGoogleAdvertisingID(this.appContext, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // The result is only logged. The lasting effect is the preference cache written
                // inside getGoogleAdvertisingID, which getSDKDeviceId later checks.
                LogUtils.d("Get Google advertising id on Application create: " + result.data);
            }
        });

        // Runs synchronously, unlike most lifecycle forwards here.
        for (String channel : getComponentsByModule("CORE").keySet()) {
            RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
            if (channelCoreMgr == null) {
                continue;
            }
            channelCoreMgr.onApplicationCreate(appContext);
        }
        appContext.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * Only forwards to the channels. The core's own state is released by dispose, not here.
     */
    @Override
    public void onDestroy() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onDestroy();
                }
            }
        });
    }

    /**
     * Passes onResume on to each channel's CORE component, in channel-name order.
     */
    @Override
    public void onResume() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onResume();
                }
            }
        });
    }

    /**
     * Passes onRestart on to each channel's CORE component, in channel-name order.
     */
    @Override
    public void onRestart() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onRestart();
                }
            }
        });
    }

    /**
     * Passes onStop on to each channel's CORE component, in channel-name order.
     */
    @Override
    public void onStop() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onStop();
                }
            }
        });
    }

    /**
     * Every channel receives the same Bundle instance, in channel-name order.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onSaveInstanceState(outState);
                }
            }
        });
    }

    /**
     * Every channel receives the same saved Bundle, in channel-name order.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onRestoreInstanceState(savedInstanceState);
                }
            }
        });
    }

    /**
     * Passes the new Configuration on to each channel's CORE component.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : getComponentsByModule("CORE").keySet()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                    if (channelCoreMgr == null) {
                        continue;
                    }
                    channelCoreMgr.onConfigurationChanged(newConfig);
                }
            }
        });
    }

    /**
     * Beyond what the base implementation does, the request reaches the FIREBASE CORE component
     * only when init succeeded, that channel declares CORE, and the factory returns an instance.
     * If any check fails, this path never invokes the callback.
     */
    @Override
    public void getFirebaseToken(RastarCallback callback) {
        super.getFirebaseToken(callback);
        if (!isInitSuccess()) {
            return;
        }
        if (!isComponentSupported("FIREBASE", "CORE")) {
            return;
        }
        RSAbsCore coreMgr = (RSAbsCore) ComponentFactory.getComponent("FIREBASE", "CORE");
        if (coreMgr == null) {
            return;
        }
        coreMgr.getFirebaseToken(callback);
    }

    /**
     * The token is always saved. Before init, only the firebase_token_refreshed flag is also set.
     * After init, the channels are told, the global callback gets SDK_FIREBASE_TOKEN_REFRESHED on
     * the main thread, and the token is reported along with the stored role and server IDs.
     */
    @Override
    public void onFirebaseTokenRefresh(Context context, final String token) {
        SPHelper spHelper = SPHelper.newInstance(context, "rs_sdk_config");
        spHelper.put("firebase_token", token);
        if (!isInitSuccess()) {
            spHelper.put("firebase_token_refreshed", true);
        } else {
            for (String channel : getComponentsByModule("CORE").keySet()) {
                RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
                if (channelCoreMgr == null) {
                    continue;
                }
                channelCoreMgr.onFirebaseTokenRefresh(context, token);
            }
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    RastarResult.onResult(globalCallback, StatusCode.SDK_FIREBASE_TOKEN_REFRESHED, "Firebase token refreshed", token);
                }
            });
            // Role and server IDs come from RoleServerProvider's stored values, not from a live
            // login.
            RoleServerProvider provider = new RoleServerProvider(context);
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(provider.getRoleId(context));
            roleInfo.setServerId(provider.getServerId(context));
            RastarSdkPush.getInstance().reportFirebaseToken(context, roleInfo, 1);
        }
    }

    /**
     * Uses the cache only when the fetched flag is set and a valid ID is stored. Otherwise it
     * starts a background fetch. For example, on a first launch the flag is false, so it fetches.
     * A result of "x" is then stored, and later calls return "x" at once. If the fetch comes back
     * empty, the flag is still set but no ID is stored, so the next call fetches again.
     */
    @Override
    public void getGoogleAdvertisingID(final Context activity, final RastarCallback callback) {
        final SPHelper spHelper = new SPHelper(activity, "rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        // A stored value that fails isValidAdId is deleted and treated as absent, which forces a
        // fresh fetch.
        if (!TextUtils.isEmpty(adId) && !CommonUtil.isValidAdId(adId)) {
            adId = null;
            spHelper.remove("ad_id");
        }
        boolean isCalled = spHelper.getBoolean("is_get_ad_id_called", false);
        if (isCalled && !TextUtils.isEmpty(adId)) {
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.HTTP_SUCCESS, adId, "Get adId success from shared preference cache"));
            }
            return;
        }
        new AdIdFetcher(activity, mainHandler, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Set before the result is checked, so a lookup that returned nothing still marks
                // the ID fetch as done for getSDKDeviceId.
                spHelper.put("is_get_ad_id_called", true);
                // AdIdFetcher reports an empty string on any failure, so empty data means no
                // usable ID.
                if (TextUtils.isEmpty(result.data)) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.HTTP_CLIENT_ERROR, null, "error"));
                    }
                    return;
                } else {
                    spHelper.put("ad_id", result.data);
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.HTTP_SUCCESS, result.data, "success"));
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null when there is no application context, and also until at least one
     * advertising-ID lookup has completed. In that second case it also shows a toast and logs an
     * error. After that, it defers to SDKDeviceUtils.
     */
    public String getSDKDeviceId() {
        if (appContext == null) {
            return null;
        }

        SPHelper spHelper = new SPHelper(appContext, "rs_sdk_config");
        boolean isCalled = spHelper.getBoolean("is_get_ad_id_called", false);
        if (!isCalled) {
            String exceptionMessage = "getSDKDeviceId() API must be called until sdk init success!";
            ToastUtils.showLongSafe(appContext, exceptionMessage);
            LogUtils.e(exceptionMessage);
            return null;
        }
        return SDKDeviceUtils.getSDKDeviceId(appContext);
    }

    /**
     * 在后台线程从Google Play服务获取广告ID，结果回调到主线程
     */
    private static class AdIdFetcher extends Thread {
        /**
         * The context passed to getAdvertisingIdInfo.
         */
        private Context context;
        /**
         * The main-thread handler that receives the result.
         */
        private Handler handler;
        /**
         * May be null, in which case the result is simply dropped.
         */
        private RastarCallback callback;

        AdIdFetcher(Context context, Handler handler, RastarCallback callback) {
            this.context = context;
            this.handler = handler;
            this.callback = callback;
        }

        /**
         * Calls the blocking Google Play services lookup off the main thread. adId stays an empty
         * string when the user has limited ad tracking, or when one of the four caught exception
         * types occurs.
         */
        @Override
        public void run() {
            // Has no effect, because no Runnable was passed to the Thread constructor.
            super.run();
            LogUtils.d("Get Google advertising id from Google Play Service");
            String adId = "";
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                // Only when ad tracking is not limited is the real ID read.
                if (!idInfo.isLimitAdTrackingEnabled()) {
                    adId = idInfo.getId();
                }
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            LogUtils.d("Get Google advertising id from Google Play Service --- " + adId);

            // A final copy is needed so the posted Runnable can capture the value.
            final String result = adId;
            // Posting to the main handler means the callback always runs on the main thread,
            // whichever thread did the lookup.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // The ID is checked again here, so an empty or invalid value reaches the
                        // callback as HTTP_CLIENT_ERROR with empty data.
                        if (CommonUtil.isValidAdId(result)) {
                            callback.onResult(new RastarResult(StatusCode.HTTP_SUCCESS, result, "Get advertising id success"));
                        } else {
                            LogUtils.e("Get advertising id failed: Not a valid adId - " + result);
                            callback.onResult(new RastarResult(StatusCode.HTTP_CLIENT_ERROR, "", "Get advertising id failed"));
                        }

                    }
                }
            });
        }
    }

    /**
     * Forwarded synchronously on the caller's thread, unlike the posted lifecycle forwards.
     */
    @Override
    public void onLoginSuccess(AccountInfo info) {
        for (String channel : getComponentsByModule("CORE").keySet()) {
            RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
            if (channelCoreMgr == null) {
                continue;
            }
            channelCoreMgr.onLoginSuccess(info);
        }
    }

    /**
     * Tracking logout runs at once on the caller's thread, while the rest is posted. If the
     * channel config declares an exit API and its CORE component exists, disposal waits for that
     * channel's callback, whatever its result. Otherwise it disposes immediately. The caller
     * receives SDK_EXIT_SUCCESS in both cases.
     */
    @Override
    public void userExit(final RastarCallback callback) {
        RastarSdkTrack.getInstance().logout();
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (channelConfig != null && channelConfig.hasExitApi()) {
                    RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channelConfig.getChannelName(), "CORE");
                    if (channelCoreMgr != null) {
                        channelCoreMgr.userExit(new RastarCallback() {
                            @Override
                            public void onResult(RastarResult result) {
                                dispose();
                                RastarResult.onResult(callback, StatusCode.SDK_EXIT_SUCCESS, "exit game success.", null);
                            }
                        });
                        // Returning here keeps the fallback path below from disposing a second
                        // time before the channel answers.
                        return;
                    }
                }
                dispose();
                RastarResult.onResult(callback, StatusCode.SDK_EXIT_SUCCESS, "exit game success.", null);
            }
        });
    }

    /**
     * Always posts, even from the main thread, so the runnable runs only after the current message
     * has finished.
     */
    public void runOnUIThread(Runnable run) {
        mainHandler.post(run);
    }

    /**
     * Releases the modules, the online service binding, the UI holder and every channel's CORE
     * component, in that order. It then unregisters the activity callbacks, finishes the remaining
     * activities, and resets the gate and the singleton. Callers that kept the old reference still
     * hold this disposed object.
     */
    @Override
    public void dispose() {
        // 各模块资源释放方法，主动调用注销服务
        PermissionHelper.getInstance().dispose();
        RastarSdkUser.getInstance().dispose();
        RastarSdkPay.getInstance().dispose();
        RastarSdkTrack.getInstance().dispose();
        RastarSdkPush.getInstance().dispose();
        WSServiceConnector.getInstance().unbind();
        if (uiHolder != null) {
            uiHolder.dispose();
        }

        for (String channel : getComponentsByModule("CORE").keySet()) {
            RSAbsCore channelCoreMgr = (RSAbsCore) ComponentFactory.getComponent(channel, "CORE");
            if (channelCoreMgr != null) {
                channelCoreMgr.dispose();
            }
        }

        // unregister activity callback
        if (activity != null) {
            // Unregistering before the finish calls means the destroy callbacks that follow no
            // longer reach this instance.
            activity.getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        // finish only schedules destruction, so iterating the list while finishing is not
        // disturbed by removals.
        if (!activities.isEmpty()) {
            for (Activity aty : activities) {
                aty.finish();
            }
        }

        initSuccess = false;
        // The next getInstance call creates a fresh core, whose registry is empty until components
        // are registered again.
        instance = null;
    }

    /**
     * 获取支持的翻译语种
     */
    public void supportLanguage(final RastarCallback callback) {
        // Before init, the call returns without ever invoking the callback.
        if (!initSuccess) {
            return;
        }
        TranslateManager.getInstance().getSupportedLanguage(callback);
    }

    /**
     * 翻译
     */
    public void translateText(String input, String inputLanguage, String outputLanguage, final RastarCallback callback) {
        // Before init, the call returns without ever invoking the callback.
        if (!initSuccess) {
            return;
        }
        TranslateManager.getInstance().translateText(input, inputLanguage, outputLanguage, callback);

    }

    /**
     * 检测文本内容所属的语种
     */
    public void detectText(String input, RastarCallback callback) {
        // Before init, the call returns without ever invoking the callback.
        if (!initSuccess) {
            return;
        }
        TranslateManager.getInstance().detectTextLanguage(input, callback);

    }

    /**
     * The dialog appears only after init and when a UI holder exists; otherwise the game exits at
     * once. In the dialog, only the negative button triggers userExit with the global callback.
     * Any other button just dismisses it and clears the stored reference.
     */
    public void showExitDialog() {
        if (initSuccess && uiHolder != null) {
            exitDialog = uiHolder.showExitDialog(activity, exitDialogData, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog = null;
                    if (DialogInterface.BUTTON_NEGATIVE == which) {
                        userExit(globalCallback);
                    }

                }
            });
        } else {
            userExit(globalCallback);
        }
    }

    /**
     * Reads RSProperties only, with an empty default. Unlike the ID getters below, it has no asset
     * fallback.
     */
    @Override
    public String getAppKey() {
        return RSProperties.getInstance().getString("app_key", "");
    }

    /**
     * Falls back to the bundled asset config. If that file lacks the key, Properties.getProperty
     * yields null, so the result can be null as well as empty.
     */
    @Override
    public String getAppID() {
        String appID = RSProperties.getInstance().getString("app_id", "");
        if (TextUtils.isEmpty(appID)) {
            appID = loadAssetProperty(appContext, "app_id");
        }
        return appID;
    }

    @Override
    public String getCCHID() {
        // Same fallback rules as getAppID: RSProperties first, then the asset config.
        String cchId = RSProperties.getInstance().getString("cch_id", "");
        if (TextUtils.isEmpty(cchId)) {
            cchId = loadAssetProperty(appContext, "cch_id");
        }
        return cchId;
    }

    @Override
    public String getMDID() {
        // Same fallback rules as getAppID: RSProperties first, then the asset config.
        String mdId = RSProperties.getInstance().getString("md_id", "");
        if (TextUtils.isEmpty(mdId)) {
            mdId = loadAssetProperty(appContext, "md_id");
        }
        return mdId;
    }

    public Activity getActivity() {
        return activity;
    }

    public MobileAreaCodeData getMobileAreaCodeData() {
        return mobileAreaCodeData;
    }

    /**
     * Reloads the asset config file on every call. Try-with-resources closes the stream. Any
     * exception, including a null context failing while the stream opens, yields an empty string.
     * A missing key yields null.
     */
    private String loadAssetProperty(Context context, String key) {
        Properties properties = new Properties();
        try (InputStream inputStream = context.getResources().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            properties.load(inputStream);
            return properties.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public SDKChannelConfig getChannelConfig() {
        return channelConfig;
    }

    /**
     * The literal fallback matches the SDK_CORE entry that updateComponentVersions records.
     */
    @Override
    public String getSDKVersion() {
        String sdkVersion = RSProperties.getInstance().getString("sdk_version", "");
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = "4.3.8.1";
        }
        return sdkVersion;
    }

    @Override
    public boolean isGooglePlayServiceAvailable(Context context) {
        // Returns false when no GOOGLE CORE component can be obtained, rather than checking the
        // services itself.
        RSAbsCore core = (RSAbsCore) ComponentFactory.getComponent("GOOGLE", "CORE");
        return core != null && core.isGooglePlayServiceAvailable(context);
    }

    public RSUIHolder getUIHolder() {
        return uiHolder;
    }

    public void setUIHolder(RSUIHolder holder) {
        uiHolder = holder;
    }

    public void setExitDialogData(LogoutDialogData data) {
        exitDialogData = data;
    }

    public void setChannelConfig(SDKChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setMobileAreaCodeData(MobileAreaCodeData data) {
        mobileAreaCodeData = data;
    }

    /**
     * 请求手机区号数据，请求进行中时只登记回调，请求完成后统一回调。
     */
    public void requestMobileAreaCodeData(final Context context, String lang, final RastarCallback callback) {
        // Reports the error straight to this caller without registering it, and resets the
        // in-flight flag.
        if (!isInitSuccess()) {
            LogUtils.e("SDK Not initialized!");
            mobileAreaCodeRequesting = false;
            RastarResult.onResult(callback, StatusCode.HTTP_CLIENT_ERROR, "SDK Not initialized!", null);
            return;
        }

        // The callback is deduplicated with contains, so the same callback passed twice before the
        // response is answered once. A null callback is never registered but can still start a
        // request.
        if (callback != null && !mobileAreaCodeCallbacks.contains(callback)) {
            mobileAreaCodeCallbacks.add(callback);
        }
        // For example, caller A starts a request, and caller B arrives before the response; B is
        // only queued here. When the response arrives, both A and B receive it.
        if (mobileAreaCodeRequesting) {
            return;
        } else {
            mobileAreaCodeRequesting = true;
        }
        UserApiUtils.requestMobileAreaCode(lang, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Only a successful response is parsed and cached in preferences. Failures leave
                // the previous data in place.
                if (StatusCode.HTTP_SUCCESS == result.code) {
                    mobileAreaCodeData = new Gson().fromJson(result.data, MobileAreaCodeData.class);
                    SPHelper spHelper = SPHelper.newInstance(context, "rs_sdk_config");
                    spHelper.put("mobile_area_code_data", result.data);
                }
                // Every queued callback receives the same code, message and data, whether the
                // request succeeded or failed.
                for (RastarCallback cb : mobileAreaCodeCallbacks) {
                    RastarResult.onResult(cb, result.code, result.msg, result.data);
                }
                // Reset after delivery, so a later call starts a new request with an empty queue.
                mobileAreaCodeRequesting = false;
                mobileAreaCodeCallbacks.clear();
            }
        });
    }

    /**
     * 是否为调试环境
     *
     * @return true if the SDK is in debug mode
     */
    public boolean isDebugStatus() {
        // Reads Debug_Switch from RSProperties and defaults to false.
        return RSProperties.getInstance().getBoolean("Debug_Switch", false);
    }

    /**
     * Posted, with no init check, and added without clearing earlier entries, unlike
     * checkSelfPermissions.
     */
    @Override
    public void addGameInitPermissions(final RSPermissionWrapper... permissions) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.getInstance().addPermissions(Arrays.asList(permissions), true);
            }
        });
    }

    /**
     * Before init, the callback gets SDK_NOT_INIT. Otherwise clearPermissions is called before
     * these permissions are added and requested.
     */
    public void checkSelfPermissions(final Activity activity, final RastarCallback callback, final RSPermissionWrapper... permissions) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!initSuccess) {
                    if (callback != null) {
                        callback.onResult(new RastarResult(StatusCode.SDK_NOT_INIT, null, "Sdk not initialized"));
                    }
                    return;
                }
                PermissionHelper.getInstance().clearPermissions();
                PermissionHelper.getInstance().addPermissions(Arrays.asList(permissions), true);
                PermissionHelper.getInstance().requestPermissions(activity, false, callback);
            }
        });
    }

    @Override
    public void handleOnRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Posted to the main thread so the helper handles results in the same thread context as
        // its requests.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * Returns an empty string when no UI holder is set.
     */
    public String getCommonErrorMsg(Context context) {
        if (uiHolder == null) {
            return "";
        }
        return uiHolder.getCommonErrorMsg(context);
    }

    /**
     * Returns the registry's own inner map for the channel, not a copy, or null when the channel
     * is absent. An empty name gets a new empty map.
     */
    public SortedMap<String, RSComponent> getComponentsByChannel(String channelName) {
        // Every registry method locks this before components, so the nested locks are always taken
        // in the same order.
        synchronized (this) {
            if (TextUtils.isEmpty(channelName)) {
                return new TreeMap<>();
            }
            synchronized (components) {
                return components.get(channelName);
            }
        }
    }

    /**
     * 在模块/组件存在的情况下，从模块中获取指定组件信息
     *
     * @param channelName 组件名称
     * @param moduleCode  模块简称
     * @return 目标组件
     */
    public RSComponent getComponent(String channelName, String moduleCode) {
        // Returns null when either argument is empty, the channel is absent, or the channel does
        // not declare the module.
        synchronized (this) {
            if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(moduleCode)) {
                // 有字段为空，抛弃本次调用
                return null;
            }
            synchronized (components) {
                if (components.containsKey(channelName)) {
                    SortedMap<String, RSComponent> moduleComponents = components.get(channelName);
                    if (moduleComponents != null) {
                        return moduleComponents.get(moduleCode);
                    }
                }
                return null;
            }
        }
    }

    /**
     * 根据模块标识，从所有组件中获取该模块的组件列表(key为渠道名称，value为对应组件)
     *
     * @param moduleCode 模块标识
     * @return 特定模块的各个组件，或空集合
     */
    public SortedMap<String, RSComponent> getComponentsByModule(String moduleCode) {
        // Builds a new map on every call. For example, with registry {FIREBASE:{CORE:x, PUSH:y},
        // LIVEOPS:{PUSH:z}}, the module PUSH gives {FIREBASE:y, LIVEOPS:z} and CORE gives
        // {FIREBASE:x}. The lifecycle loops use only its keys.
        synchronized (this) {
            if (TextUtils.isEmpty(moduleCode)) {
                return new TreeMap<>();
            }
            SortedMap<String, RSComponent> channelComponents = new TreeMap<>();
            synchronized (components) {
                for (String channelName : components.keySet()) {
                    SortedMap<String, RSComponent> moduleComponents = components.get(channelName);
                    if (moduleComponents == null || !moduleComponents.containsKey(moduleCode)) {
                        continue;
                    }
                    channelComponents.put(channelName, moduleComponents.get(moduleCode));
                }
            }
            return channelComponents;
        }
    }

    /**
     * The method is already synchronized on this, so the inner synchronized(this) just re-enters
     * the monitor the thread already holds.
     */
    public synchronized boolean isComponentSupported(String channelName, String moduleCode) {
        synchronized (this) {
            if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(moduleCode)) {
                // 有字段为空，抛弃本次调用
                return false;
            }
            synchronized (components) {
                return components.containsKey(channelName) && components.get(channelName) != null && components.get(channelName).containsKey(moduleCode);
            }
        }
    }

    /**
     * Does nothing when no LIVEOPS PUSH component can be obtained.
     */
    public void setLiveOpsNotificationIconStyle(Context context, String smallIconName, String largeIconName, int iconBgColor) {
        RSAbsPush pushMgr = (RSAbsPush) ComponentFactory.getComponent("LIVEOPS", "PUSH");
        if (pushMgr != null) {
            pushMgr.setLiveOpsNotificationIconStyle(context, smallIconName, largeIconName, iconBgColor);
        }
    }

    /**
     * 更新SDK中支持的组件列表
     *
     * @param newComponents 新增的组件列表
     */
    public synchronized void updateSupportedComponent(Map<String, SortedMap<String, RSComponent>> newComponents) {
        // putAll replaces a channel's entire inner map. For example, existing {GOOGLE:{CORE}}
        // merged with {GOOGLE:{PAY}} leaves GOOGLE with only PAY.
        synchronized (components) {
            components.putAll(newComponents);
        }
    }

    /**
     * 批量更新模块/组件版本信息
     *
     * @param versions 其中key为模块简称/组件名称，value为最新版本号
     */
    public synchronized void updateComponentVersions(Map<String, String> versions) {
        synchronized (moduleVersions) {
            // Written first, so a SDK_CORE entry in versions overrides this default.
            moduleVersions.put("SDK_CORE", "4.3.8.1");
            moduleVersions.putAll(versions);
            LogUtils.d("详细模块版本号： \n" + moduleVersions);
        }
    }

    /**
     * Returns the live map itself, read without the lock that the updates take.
     */
    public Map<String, String> getAllModuleVersions() {
        return moduleVersions;
    }
}
