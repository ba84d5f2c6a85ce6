/*
 * Drives SDK start-up from the Application launch to a reported init result. initApplication and
 * initSdk load local asset configuration into RSProperties and the core's component registry.
 * initSdk then validates that configuration, checks connectivity and probes a primary and then a
 * secondary host, after which ServerCheckCallback hands control to requestPermissions, the ad id
 * lookup, CORE component init and the init request. The init request retries across two hosts,
 * then falls back to cached or bundled InitData, and applyInitData wires the result into tracking,
 * URLs, user, pay and dialogs before reporting success. State is shared through RSProperties,
 * RastarSdkCore singletons and the rs_sdk_config preferences.
 */
package com.solrotra.sdk.oversea.na.core.initializer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.NetworkUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ComponentFactory;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.core.RSComponent;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.ApiData;
import com.solrotra.sdk.oversea.na.core.init.entity.DialogData;
import com.solrotra.sdk.oversea.na.core.init.entity.GameQueueUpConfig;
import com.solrotra.sdk.oversea.na.core.init.entity.InitData;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.StringCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.module.online.WSServiceConnector;
import com.solrotra.sdk.oversea.na.module.translate.TranslateManager;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;

import org.xmlpull.v1.XmlPullParserException;

public class InitManager {
    /**
     * Log tag used when an init response has been cached.
     */
    private final String tag = "InitManager";

    /**
     * Application 创建时加载本地渠道配置，使生命周期回调在 SDK 初始化之前就能找到渠道组件。
     * 上次初始化保存的 app_key 也放回 RSProperties，供未初始化时的重试初始化读取。
     *
     * @param application Application
     */
    public void initApplication(Application application) {
        loadChannelConfigs(application);

        // A missing key yields an empty string, in which case RSProperties is left as it was.
        String appKey = SPHelper.newInstance(application, "rs_sdk_config").getString("app_key", "");
        if (!TextUtils.isEmpty(appKey)) {
            RSProperties.getInstance().set("app_key", appKey);
        }
    }

    /**
     * 初始化SDK
     *
     * @param activity           Activity
     * @param appKey             AppKey
     * @param globalCallback GlobalCallback
     */
    public void initSdk(final Activity activity, final String appKey, final RastarCallback globalCallback) {
        // 检测是否含配置文件
        try {
            // Must run first, because it fills app_id, app_key, cch_id, md_id and sdk_version,
            // which checkInitParams reads. Only IOException is turned into IllegalStateException
            // here; a non-numeric company or bind_reward value throws NumberFormatException out of
            // initSdk unchanged.
            loadAppConfig(activity, appKey);
        } catch (IOException e) {
            // Init is marked failed before throwing, so the core reports a not-initialized state
            // afterwards.
            RastarSdkCore.getInstance().setInitSuccess(false);
            throw new IllegalStateException(String.format("RastarSdk config file '%s' not found on assets resource, please check it.", SDKConstants.CONFIG_FILE_NAME));
        }

        // 1.初始化检查
        if (!checkInitParams(globalCallback)) return;

        // 2.初始化日志
        setupLogging(activity);

        // 3.初始化推送
        RastarSdkPush.getInstance().init(activity);

        // Channel configs are parsed only while no module versions are recorded, so a repeated
        // initSdk keeps the components already loaded.
        if (RastarSdkCore.getInstance().getAllModuleVersions().isEmpty()) {
            // 加载本地渠道配置
            loadChannelConfigs(activity);
        }

        // 将 cchId 对应到 RastarChannelConfig 上
        bindChannelConfig(RSProperties.getInstance().getString("cch_id", ""));

        // From here on the flow is asynchronous: the result reaches globalCallback from the probe,
        // permission or init-request paths, never from initSdk's return.
        checkNetworkAndInit(activity, globalCallback);
    }

    /**
     * Entry of the async chain, re-entered by the offline retry button and by RetryClickListener.
     * A null UI holder ends it with HTTP_CLIENT_ERROR, since both failure dialogs need it. When
     * online, the probe starts at retry 0 on host 1, and its outcome goes to a
     * ServerCheckCallback, not to globalCallback directly.
     */
    void checkNetworkAndInit(final Activity activity, final RastarCallback globalCallback) {
        RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
        if (uiHolder == null) {
            // 未设置RSUIHolder
            RastarResult.onResult(globalCallback, StatusCode.HTTP_CLIENT_ERROR, "", null);
            return;
        }

        // 1 - 检测是否联网
        if (!NetworkUtils.isConnected(activity)) {
            // 弹出 网络不可用 对话框
            uiHolder.showNetworkInvalidDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 跳转到设置界面
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // NEW_TASK lets the settings screen start as its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {
                // Retry reruns the whole check, so a device that is still offline sees the dialog
                // again.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 重试
                    checkNetworkAndInit(activity, globalCallback);
                }
            });
            // Nothing is reported to globalCallback while offline; the flow waits for a dialog
            // button.
            return;
        }

        // 2 - 探测服务器
        probeHost(0, 1, new ServerCheckCallback(this, activity, globalCallback, uiHolder));
    }

    /**
     * 获取Google广告id
     */
    private void initAfterAdId(final Activity activity, final String appKey, final RastarCallback globalCallback) {
        // The ad id result is ignored, so initialization continues whether or not an id was
        // obtained. CORE components are initialized and the ready flag is set before requestInit,
        // which starts at retry 1 on host 1.
        RastarSdkCore.getInstance().getGoogleAdvertisingID(activity, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // 初始化
                initCoreComponents(activity, appKey, globalCallback);

                // 启动数数sdk
                RastarSdkTrack.getInstance().initialize(activity);

                // 启动长链接
                WSServiceConnector.getInstance().init(activity);

                // 在请求服务器前，设置准备状态为true
                RSProperties.getInstance().setReady(true);
                RastarSdkTrack.getInstance().collectDeviceInfo(activity);
                RastarSdkTrack.getInstance().eventTracking("init", null);
                // 请求服务器初始化
                requestInit(activity, 1, 1, globalCallback);
            }
        });
    }

    /**
     * 加载渠道配置
     */
    public void loadChannelConfigs(Context context) {
        // Keyed by channel. putAll replaces the whole map when two files declare the same channel,
        // so the file listed last wins.
        Map<String, SortedMap<String, RSComponent>> supportedComponents = new HashMap<>();
        // Each file's version is stored under its first channel name, so files sharing a first
        // channel keep only one version.
        Map<String, String> versions = new HashMap<>();

        // The registry is updated even when no file matched, with empty maps; only a failure to
        // list the rsdk folder skips the update entirely.
        try {
            // list returns names without the folder, so the folder prefix is added again when
            // opening each file.
            String[] assetFiles = context.getAssets().list("rsdk");
            if (assetFiles != null) {
                for (String configFile : assetFiles) {
                    // A parse or read error skips only that file; the remaining files are still
                    // merged.
                    try {
                        // 以 rsdk_channel_config_ 开头，.xml 结尾的文件
                        if (configFile.matches("rsdk_channel_config_\\w*.xml")) {
                            ModuleConfig moduleConfig = ModuleConfigParser.parse(context.getAssets().open("rsdk" + File.separator + configFile));

                            // 将解析的配置的组件放到全局配置中
                            supportedComponents.putAll(moduleConfig.getComponents());
                            // 获取解析的模块的版本号
                            versions.put(moduleConfig.getFirstChannel(), moduleConfig.getVersion());
                        }
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                        LogUtils.e("rs_sdk_na", String.format("Parse channel config file '%s' error: %s", configFile, e.getMessage()));
                    }
                }
            }

            // 更新可支持的组件Map
            RastarSdkCore.getInstance().updateSupportedComponent(supportedComponents);
            // 更新后的版本信息
            RastarSdkCore.getInstance().updateComponentVersions(versions);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("rs_sdk_na", "Load channel config error: " + e.getMessage());
        }
    }

    /**
     * 加载配置文件
     */
    public void loadAppConfig(Context context, String appKey) throws IOException {
        // A missing config file throws IOException out of this method. Missing keys store null for
        // app_id, cch_id, md_id and Appflyer_key; the other keys fall back to their defaults.
        Properties properties = new Properties();
        try (InputStream in = context.getResources().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            properties.load(in);
        }
        RSProperties.getInstance().set("app_id", properties.getProperty("app_id"));
        // app_key comes from the caller, not from the file, replacing any value initApplication
        // restored.
        RSProperties.getInstance().set("app_key", appKey);
        RSProperties.getInstance().set("cch_id", properties.getProperty("cch_id"));
        RSProperties.getInstance().set("md_id", properties.getProperty("md_id"));
        // Numeric keys use Integer.parseInt: a missing key takes the default, and a non-numeric
        // value throws NumberFormatException.
        RSProperties.getInstance().set("company", Integer.parseInt(properties.getProperty("company", "1")));
        // sdk_version is set from a fixed literal, so checkInitParams' sdk_version check passes
        // once this method has run.
        RSProperties.getInstance().set("sdk_version", "4.3.8.1");
        RSProperties.getInstance().set("Appflyer_key", properties.getProperty("Appflyer_key"));
        // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false, so
        // "yes" turns autoShowFlowBall off, while a missing key leaves it on.
        RSProperties.getInstance().set("autoShowFlowBall", Boolean.parseBoolean(properties.getProperty("autoShowFlowBall", "true")));
        RSProperties.getInstance().set("autoLogin", Boolean.parseBoolean(properties.getProperty("autoLogin", "false")));
        RSProperties.getInstance().set("Debug_Switch", Boolean.parseBoolean(properties.getProperty("Debug_Switch", "false")));
        RSProperties.getInstance().set("bind_reward", Integer.parseInt(properties.getProperty("bind_reward", "0")));
        RSProperties.getInstance().set("onlyThirdPay", Boolean.parseBoolean(properties.getProperty("onlyThirdPay", "false")));
    }

    /**
     * Reached only after a successful host probe. app_key is read again from RSProperties instead
     * of being passed along.
     */
    final void requestPermissions(final Activity activity, final RastarCallback globalCallback) {
        // 申请敏感权限
        PermissionHelper.getInstance().requestPermissions(activity, true, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Any other result exits the SDK through userExit instead of reporting an init
                // failure.
                if (result.code == StatusCode.SDK_REQUEST_PERMISSION_SUCCESS) {
                    LogUtils.d("init permissions request success. called onFinish.");
                    initAfterAdId(activity, RSProperties.getInstance().getString("app_key", ""), globalCallback);
                } else {
                    // 权限申请失败，直接调用sdk退出
                    RastarSdkCore.getInstance().userExit(globalCallback);
                }
            }
        });
    }

    /**
     * 探测服务器失败重试
     *
     * @param retryTime     int
     * @param host          int
     * @param globalCallback RastarCallback
     */
    private void retryInit(final int retryTime, final int host, final RastarCallback globalCallback) {
        // 判断是哪一个host
        if (host == 1) {
            // 主host重试次数
            if (retryTime < 2) {
                // 继续请求主host
                probeHost(retryTime + 1, 1, globalCallback);
            } else {
                // 最大重试次数，从主host切到从host
                probeHost(1, 2, globalCallback);
            }
        } else if (host == 2 && retryTime < 2) {
            // 继续请求从host
            probeHost(retryTime + 1, 2, globalCallback);
        } else {
            // 服务器重试次数已经用完，返回 服务器不可用
            RastarResult.onResult(globalCallback, StatusCode.HTTP_SERVER_ERROR, "FAILED", null);
        }
    }

    /**
     * 初始化检查
     *
     * @param callback RastarCallback
     * @return boolean
     */
    private boolean checkInitParams(RastarCallback callback) {
        // Fields are checked in a fixed order and only the first empty one is reported; for
        // example, a missing app_id and cch_id yields just "appId is illegal".
        if (TextUtils.isEmpty(RSProperties.getInstance().getString("app_id", ""))) {
            LogUtils.d("checkInit -> appId is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "appId is illegal", null);
            return false;
        } else if (TextUtils.isEmpty(RSProperties.getInstance().getString("app_key", ""))) {
            LogUtils.d("checkInit -> appKey is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "appKey is illegal", null);
            return false;
        } else if (TextUtils.isEmpty(RSProperties.getInstance().getString("cch_id", ""))) {
            LogUtils.d("checkInit -> cchId is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "cchId is illegal", null);
            return false;
        } else if (TextUtils.isEmpty(RSProperties.getInstance().getString("md_id", ""))) {
            LogUtils.d("checkInit -> mdId is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "mdId is illegal", null);
            return false;
        } else if (TextUtils.isEmpty(RSProperties.getInstance().getString("sdk_version", ""))) {
            LogUtils.d("checkInit -> sdkVersion is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "sdkVersion is illegal", null);
            return false;
        } else if (RastarSdkCore.getInstance().getGlobalCallback() == null) {
            LogUtils.d("checkInit -> globalCallback is illegal");
            RastarResult.onResult(callback, StatusCode.SDK_INIT_FAIL, "Global callback should not be null.", null);
            return false;
        }
        return true;
    }

    /**
     * 初始化CORE组件
     */
    private void initCoreComponents(Activity activity, String appKey, RastarCallback globalCallback) {
        // 遍历获取组件
        for (String key : RastarSdkCore.getInstance().getComponentsByModule("CORE").keySet()) {
            // Components the factory cannot resolve are skipped; every resolved CORE component
            // gets the same activity, app key and callback.
            RSAbsCore core = (RSAbsCore) ComponentFactory.getComponent(key, "CORE");
            if (core != null) {
                core.init(activity, appKey, globalCallback);
            }
        }
    }

    /**
     * 将 cchId 对应到 RastarChannelConfig 上
     */
    private void bindChannelConfig(String cchId) {
        // With an empty cch_id, the core's channel config is not set here.
        if (TextUtils.isEmpty(cchId)) {
            // cch_id 为空，不需要配置
            return;
        }

        // 遍历获取组件
        for (String key : RastarSdkCore.getInstance().getComponentsByModule("CORE").keySet()) {
            RSAbsCore core = (RSAbsCore) ComponentFactory.getComponent(key, "CORE");
            if (core == null) continue;

            SDKChannelConfig channelConfig = core.getChannelConfig();
            // The first CORE component whose config id equals cchId wins. If none matches,
            // setChannelConfig is never called.
            if (channelConfig != null && cchId.equals(channelConfig.getChannelId())) {
                RastarSdkCore.getInstance().setChannelConfig(channelConfig);
                break;
            }
        }
    }

    /**
     * 请求初始化
     *
     * @param context           Activity
     * @param retryTime         int
     * @param host              int
     * @param globalCallback RastarCallback
     */
    private void requestInit(final Activity context, final int retryTime, final int host, final RastarCallback globalCallback) {
        // Retry counters start at 1 here: host 1 gets attempts 1 and 2, then host 2 gets attempts
        // 1 and 2, four requests in all, before handleInitFailure falls back to local data.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_ver", AppUtils.getAppVersionName(context));
        params.put("app_vercode", String.valueOf(AppUtils.getAppVersionCode(context)));
        params.put("android_id", DeviceUtils.getAndroidID(context));
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");

        // ad_id is sent only when a non-empty value is stored in preferences.
        String adID = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adID)) {
            params.put("ad_id", adID);
        }

        // 判断是哪一个host
        if (host == 2) {
            // 配置参数将请求切到另一台服务器
            params.put("domain_prefix", "slave2");
        }

        // A server-provided init_url cached by cacheInitData is used only when it fits the current
        // host. Host 1 with a cached URL containing slave2 uses API_INIT, and host 2 with one
        // lacking slave2 uses API_INIT2; otherwise the cached URL is used as is.
        String initUrl = spHelper.getString("init_url", null);
        if (TextUtils.isEmpty(initUrl)) {
            if (host == 1) {
                initUrl = ApiUrl.API_INIT;
            } else {
                initUrl = ApiUrl.API_INIT2;
            }
        } else {
            if (host == 1 && initUrl.contains("slave2")) {
                initUrl = ApiUrl.API_INIT;
            } else if (host == 2 && !initUrl.contains("slave2")) {
                initUrl = ApiUrl.API_INIT2;
            }
        }
        HttpApi.getInstance().postWithTimeout(5, initUrl, params, new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData entity) {
                // A transport success whose body code is not HTTP_SUCCESS is treated as a failure
                // and retried.
                if (entity.getCode() == StatusCode.HTTP_SUCCESS) {
                    try {
                        InitData initData = new Gson().fromJson(entity.getData(), InitData.class);
                        // Data is applied before it is cached, and supplement delivery is notified
                        // only after both steps.
                        applyInitData(context, initData, globalCallback);
                        cacheInitData(context, initData);
                        RastarSdkPay.getInstance().notifySupplementDelivery();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        LogUtils.d("handle init data exception -> " + e.toString());
                        // A body that fails to parse retries like any other failure.
                        handleInitFailure(context, retryTime, host, e, globalCallback);
                        // The debug dialog appears only on the last attempt (host 2, retry 2),
                        // after handleInitFailure has already fallen back to local data.
                        if (host == 2 && retryTime == 2) {
                            String msg = String.format("code : %d,\nmsg : %s", entity.getCode(), entity.getMsg());
                            DebugDialog.showDebugDialog(context, "error_init", msg);
                        }
                    }
                } else {
                    handleInitFailure(context, retryTime, host, null, globalCallback);

                    if (host == 2 && retryTime == 2) {
                        String msg = String.format("code : %d,\nmsg : %s", entity.getCode(), entity.getMsg());
                        DebugDialog.showDebugDialog(context, "error_init", msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Transport failures retry the same way but show no debug dialog; tracking records
                // the error on every failed attempt.
                handleInitFailure(context, retryTime, host, throwable, globalCallback);

                RastarSdkTrack.getInstance().collectError("error_init", throwable.toString());
            }
        });
    }

    /**
     * Mirrors retryInit for the init request: on host 1, retry 1 leads to retry 2 and retry 2
     * switches to host 2 retry 1. On host 2, retry 2, or with any other host value, retrying ends
     * and local data is tried.
     */
    private void handleInitFailure(final Activity context, final int retryTime, final int host, Throwable throwable, final RastarCallback globalCallback) {
        // 判断是由哪个host请求的
        if (host == 1) {
            // 主host，判断重试次数
            if (retryTime < 2) {
                // 继续主重试
                requestInit(context, retryTime + 1, 1, globalCallback);
            } else {
                // 主host重试次数已经用完，切到从host
                requestInit(context, 1, 2, globalCallback);
            }
        } else if (host == 2 && retryTime < 2) {
            // 继续从重试
            requestInit(context, retryTime + 1, 2, globalCallback);
        } else {
            // 服务器重试次数已经用完，尝试去cache中读
            InitData initData = loadCachedInitData(context);
            // Cached data wins over the bundled asset. Only when both are missing is SDK_INIT_FAIL
            // reported, carrying the throwable text, or an empty message when a body code caused
            // the failure.
            if (initData == null) {
                // cache中读不到，尝试读取默认内置配置文件
                initData = loadDefaultInitData(context);
            }
            if (initData == null) {
                RastarResult.onResult(globalCallback, StatusCode.SDK_INIT_FAIL, throwable == null ? "" : throwable.toString(), null);
                return;
            }
            // Fallback data is applied but not cached again, so the cache keeps the last server
            // response.
            applyInitData(context, initData, globalCallback);
            RastarSdkPay.getInstance().notifySupplementDelivery();
        }
    }

    /**
     * 缓存初始化结果
     *
     * @param initData InitData
     */
    private void cacheInitData(Context context, InitData initData) {
        // A response without an api block caches no init_url.
        ApiData apiData = initData.getApi();
        // Only the api and web parts are cached, so data loaded from the cache lacks every other
        // field of the server response, such as the translation key and dialog data.
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        // init_url is overwritten only with a non-empty value, so an empty init_api keeps the
        // previously cached URL.
        if (apiData != null && !TextUtils.isEmpty(apiData.getInit_api())) {
            spHelper.put("init_url", initData.getApi().getInit_api());
        }
        InitData initDataToCache = new InitData();
        initDataToCache.setApi(apiData);
        initDataToCache.setWeb(initData.getWeb());
        try {
            spHelper.put("sdk_cached_init_data", new Gson().toJson(initDataToCache));
        } catch (JsonSyntaxException e) {
            // 写cache失败时忽略
        }
        LogUtils.d(tag, "init response success");
    }

    /**
     * 从本地Cache中读取初始化结果
     *
     * @return InitData
     */
    private InitData loadCachedInitData(Context context) {
        // Returns null for an empty or unparsable cache, so handleInitFailure moves on to the
        // bundled asset.
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String sdkCache = spHelper.getString("sdk_cached_init_data", "");

        if (TextUtils.isEmpty(sdkCache)) return null;

        try {
            return new Gson().fromJson(sdkCache, InitData.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从本地assets文件中读取初始化结果
     *
     * @return InitData
     */
    private InitData loadDefaultInitData(Activity activity) {
        // Reads the bundled asset fully into memory in 1 KB chunks and parses it as UTF-8 JSON; a
        // missing asset or bad JSON returns null. Both streams are closed in finally, and each
        // close failure is logged on its own.
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            AssetManager assets = activity.getAssets();
            bis = new BufferedInputStream(assets.open(SDKConstants.DATA_DEFAULT_FILE_NAME));
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            return new Gson().fromJson(bos.toString("UTF-8"), InitData.class);
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 应用服务器返回的初始化data
     *
     * @param activity           Activity
     * @param initData           InitData
     * @param globalCallback RastarCallback
     */
    private void applyInitData(Activity activity, InitData initData, RastarCallback globalCallback) {
        // 同步服务器时间给 RastarSdkTrack
        RastarSdkTrack.getInstance().setServerTimeMillis(initData.getLocal_timestamp());
        // 保存 url
        ApiUrl.updateUrls(initData);

        // 设置翻译 Key
        String translationKey = initData.getTranslation_key();
        // This runs for server, cached and bundled data alike. Without a key, TranslateManager is
        // not initialized here.
        if (!TextUtils.isEmpty(translationKey)) {
            TranslateManager.getInstance().init(SDKUtils.decodeSpecial(translationKey));
        }

        // 记录调试开关
        SPHelper.newInstance(activity, "rs_sdk_config").put("Debug_Switch", initData.getIs_test_device() == 1);
        // The preference is written true or false each time, but RSProperties and LogUtils are
        // only switched on here, never off; setupLogging reads the stored value on the next start.
        if (initData.getIs_test_device() == 1) {
            RSProperties.getInstance().set("Debug_Switch", true);
            LogUtils.sLogSwitch = true;
        }

        GameQueueUpConfig gameQueueUpConfig = initData.getGameQueueUpConfig();
        // Queueing is enabled only when the config is present and open_state is exactly 1.
        RSProperties.getInstance().set("game_queue_up_enabled", gameQueueUpConfig != null && gameQueueUpConfig.getOpen_state() == 1);

        // 初始化 RastarSdkUser, RastarSdkPay
        RastarSdkUser.getInstance().init(activity, RastarSdkCore.getInstance().getGlobalCallback());
        // The user and pay modules get the core's global callback, while the init result goes to
        // the globalCallback argument.
        RastarSdkPay.getInstance().initialize(activity, RastarSdkCore.getInstance().getGlobalCallback());

        // 记录并预加载弹窗背景图
        DialogData dialogData = initData.getDialog();
        // With a dialog block, the exit dialog data is replaced, even by null; without one, it is
        // left untouched.
        if (dialogData != null) {
            LogoutDialogData logoutDialogData = dialogData.getLogout();
            RastarSdkCore.getInstance().setExitDialogData(logoutDialogData);

            if (logoutDialogData != null) {
                String dialogUrl = logoutDialogData.getDialog_url();
                if (!TextUtils.isEmpty(dialogUrl)) {
                    // fetch only fills Picasso's cache, so the exit dialog background is ready
                    // when the dialog is shown.
                    Picasso.get().load(Uri.parse(dialogUrl)).fetch();
                }
            }
        }
        LogUtils.d("congratulation init success");

        // 标记初始化成功
        RastarSdkCore.getInstance().setInitSuccess(true);

        // Success is flagged before the callback, so code run from the callback sees the SDK as
        // initialized; the steps below run after the game has been told.
        RastarResult.onResult(globalCallback, StatusCode.SDK_INIT_SUCCESS, "init success.", null);

        SPHelper spHelper = SPHelper.newInstance(activity, "rs_sdk_config");
        String firebaseToken = spHelper.getString("firebase_token", "");

        // 上报更新的firebaseToken
        if (spHelper.getBoolean("firebase_token_refreshed", false)) {
            // A pending token refresh is reported once, then the flag is cleared so the next init
            // does not report it again.
            RastarSdkCore.getInstance().onFirebaseTokenRefresh(activity.getApplicationContext(), firebaseToken);
            spHelper.put("firebase_token_refreshed", false);
        }

        // A cached area code list is installed right away; a parse failure is only logged, and the
        // network request below can still fill it.
        String cachedAreaCodeData = spHelper.getString("mobile_area_code_data");
        if (!TextUtils.isEmpty(cachedAreaCodeData)) {
            try {
                MobileAreaCodeData mobileAreaCodeData = new Gson().fromJson(cachedAreaCodeData, MobileAreaCodeData.class);
                RastarSdkCore.getInstance().setMobileAreaCodeData(mobileAreaCodeData);
            } catch (Exception e) {
                LogUtils.e("Parse cached mobile area code data error: data = " + cachedAreaCodeData);
            }
        }
        // The request is skipped when no area code URL is known; its retries start from 0 in
        // MobileAreaCodeCallback.
        if (!TextUtils.isEmpty(ApiUrl.API_GET_MOBILE_AREA_CODE)) {
            requestMobileAreaCodeData(activity.getApplicationContext(), 0);
        }
        RastarSdkTrack.getInstance().channelEventTracking("init_success", null);
        RastarSdkTrack.getInstance().eventTracking("init_success", null);

        PayAnalyzer.getInstance().scheduleStatusCheck();
    }

    /**
     * 检测网站可用状态
     *
     * @param retryTime     int
     * @param host          int
     * @param globalCallback RastarCallback
     */
    private void probeHost(final int retryTime, final int host, final RastarCallback globalCallback) {
        // Sends a HEAD check to the primary (host 1) or secondary host. Failures go through
        // retryInit: starting from retry 0, host 1 is tried at 0, 1 and 2, then host 2 at 1 and 2,
        // five probes in all, before HTTP_SERVER_ERROR reaches the callback, which here is the
        // ServerCheckCallback.
        String url;
        // 探测主host或从host
        if (1 == host) {
            url = "https://sy.game-sdk.example";
        } else {
            url = "https://slave2sy.game-sdk.example";
        }

        HttpApi.getInstance().headRequestWithTimeout(5, url, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String responseText) {
                // Any onSuccess counts as reachable, whatever the HTTP status, and the response
                // text is passed on as the result data.
                RastarResult.onResult(globalCallback, StatusCode.HTTP_SUCCESS, "SUCCESS", responseText);
            }

            @Override
            public void onFailure(Throwable throwable) {
                retryInit(retryTime, host, globalCallback);
            }
        });
    }

    /**
     * Each call builds a fresh MobileAreaCodeCallback that carries retryTime, so the retry count
     * lives in the callback chain rather than in InitManager.
     */
    void requestMobileAreaCodeData(final Context context, final int retryTime) {
        RastarSdkCore.getInstance().requestMobileAreaCodeData(context, null,
                new MobileAreaCodeCallback(this, retryTime, context));
    }

    private void setupLogging(Context context) {
        SPHelper spHelper = SPHelper.newInstance(context, "rs_sdk_config");
        // Logging is on when either the stored server flag or the config file's Debug_Switch is
        // true, so a device marked as a test device keeps logs on at the next start, before init
        // completes.
        boolean logSwitch = spHelper.getBoolean("Debug_Switch", false)
                || RSProperties.getInstance().getBoolean("Debug_Switch", false);
        LogUtils.Builder builder = new LogUtils.Builder(context)
                .setLogSwitch(logSwitch)// 设置log总开关
                .setGlobalTag("rs_sdk_na")// 设置log全局标签
                .setLog2FileSwitch(false)// 关闭输出到文件
                .setLogHeadSwitch(true)// 设置log头信息开关
                .setBorderSwitch(true);// 设置log边框开关
        LogUtils.d(builder.toString());
    }
}
