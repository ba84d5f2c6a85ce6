/*
 * Starts AppsFlyer tracking for the host application and attaches SDK and user identifiers to what
 * it reports. initAppsFlyer takes the Application and reads the dev key from a string resource or,
 * if that is empty, from the SDK config file in assets. It then sets debug logging and the Android
 * ID, registers a conversion listener that only logs, and starts the library. init subscribes a
 * deep-link listener that logs each result and sends additional data with an empty uid; onLogin
 * sets the customer user id and sends that data again with the real uid. The single instance holds
 * the initialized flag that isInitialized reports.
 */
package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class AppsFlyerHelper {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final AppsFlyerHelper instance = new AppsFlyerHelper();

    /**
     * Becomes true only after a non-empty dev key is found; it stays false when the config file
     * cannot be read or no key exists.
     */
    private boolean initialized = false;

    public static AppsFlyerHelper getInstance() {
        return instance;
    }

    private AppsFlyerHelper() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Activity activity, String appId, RastarCallback listener) {
        // 监听 Deeplink
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener(){
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                LogUtils.d("rs_sdk_na", "AppsFlyer onDeepLinking: " + deepLinkResult.toString());
            }
        });
        // Attaches the app, cch and device ids before any login, with an empty uid; onLogin sends
        // the same map again with the user's uid.
        setAdditionalData("");
    }

    public void initAppsFlyer(Application application) {
        // The resource value wins; the properties file is consulted for the key only when this is
        // empty.
        String devKey = ResourcesUtils.getString("rastar_appsflyer_dev_key", application);
        boolean isDebug;
        // try-with-resources closes the asset stream; a missing or unreadable file lands in the
        // catch, so initialized stays false and the library is never started.
        try (InputStream in = application.getResources().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            Properties properties = new Properties();
            properties.load(in);
            // parseBoolean returns false for a missing value or anything other than "true" in any
            // letter case, so debug logging is off by default.
            isDebug = Boolean.parseBoolean(properties.getProperty("Debug_Switch"));
            if (TextUtils.isEmpty(devKey)) {
                // With no key in either place the method returns here, before the empty-key report
                // further down.
                if (properties.containsKey("Appflyer_key")) {
                    devKey = properties.getProperty("Appflyer_key");
                } else {
                    initialized = false;
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            initialized = false;
            return;
        }

        // Reached when a source supplies an empty value, e.g. the line "Appflyer_key=" in the
        // file; the error goes to the SDK's own log and tracking stays off.
        if (TextUtils.isEmpty(devKey)) {
            initialized = false;
            InternalAPI.trackingErrorLog2RS("error_init", "AppsFlyer devKey not setting, AppsFlyer tracking is disabled");
            return;
        }

        // Set before the library calls, so isInitialized reports true even if setAndroidIdData
        // throws, because that failure is caught and only printed.
        initialized = true;
        // set debug log
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        // add AndroidID
        try {
            // Kept in its own try so a failure reading the Android ID does not stop init and start
            // below.
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidID(application));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All four callbacks only write to the debug log; no conversion or attribution result is
        // passed back to the SDK.
        AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // Joins each entry as "key = value" plus a newline, e.g. {a=1, b=2} gives "a =
                // 1\nb = 2\n", in the map's own iteration order.
                StringBuilder builder = new StringBuilder();
                for (String key : map.keySet()){
                    builder.append(key).append(" = ").append(map.get(key)).append("\n");
                }
                LogUtils.d("rs_sdk_na", "AppsFlyer onConversionDataSuccess: \n" + builder.toString());
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d("rs_sdk_na", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    LogUtils.d("rs_sdk_na", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d("rs_sdk_na", "error onAttributionFailure : " + errorMessage);
            }
        };
        // init registers the dev key and the listener, and start then begins tracking for this
        // application.
        AppsFlyerLib.getInstance().init(devKey, appsFlyerConversionListener, application);
        AppsFlyerLib.getInstance().start(application);
    }

    /**
     * A null account, a null user detail or an empty uid leaves the customer user id and the
     * additional data as they were.
     */
    public void onLogin(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        UserDetail userDetail = accountInfo.getUserDetail();
        if (userDetail == null) {
            return;
        }
        String uid = userDetail.getUid();
        if (!TextUtils.isEmpty(uid)) {
            AppsFlyerLib.getInstance().setCustomerUserId(uid);
            setAdditionalData(uid);
        }
    }

    /**
     * 设置额外数据
     * @param uid 用户 ID
     */
    private void setAdditionalData(String uid) {
        // Builds a new map with the same four keys on every call; uid is the empty string until a
        // login supplies one.
        Map<String, Object> data = new HashMap<>();
        data.put("app_id", RastarSdkCore.getInstance().getAppID());
        data.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        data.put("device_id", RastarSdkCore.getInstance().getSDKDeviceId());
        data.put("uid", uid);
        AppsFlyerLib.getInstance().setAdditionalData(data);
    }
}
