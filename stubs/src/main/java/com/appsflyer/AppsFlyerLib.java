// Stand-in for the outside AppsFlyer attribution library (com.appsflyer): records what it is told (init key, customer id, extra data, logged events); sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.appsflyer.deeplink.DeepLinkListener;

/**
 * 归因 SDK 替身：只记录收到的内容，不发任何请求，也不回调转化/深链监听器。
 * 测试可读 getLoggedEvents()、getDevKey()、getCustomerUserId() 等。
 */
public class AppsFlyerLib {

    /** 一次 logEvent：事件名和参数 */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());
    private volatile String devKey;
    private volatile boolean started;
    private volatile boolean debugLog;
    private volatile String androidId;
    private volatile String customerUserId;
    private volatile Map<String, Object> additionalData;
    private volatile String uninstallToken;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile DeepLinkListener deepLinkListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * Only sets the flag that isStarted reads, whereas in AppsFlyer's SDK start begins tracking
     * and reports the app launch.
     */
    public void start(Context context) {
        started = true;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setAdditionalData(Map<String, Object> data) {
        this.additionalData = data == null ? null : new HashMap<>(data);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        this.deepLinkListener = listener;
    }

    /**
     * Only keeps the token for getUninstallToken, whereas AppsFlyer's SDK passes it on for
     * uninstall measurement.
     */
    public void updateServerUninstallToken(Context context, String token) {
        this.uninstallToken = token;
    }

    /**
     * Records a copy of the values (an empty map for null) instead of sending the event to
     * AppsFlyer's servers as the real SDK does.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new LoggedEvent(eventName,
                eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues)));
    }

    // ---- 记录的内容 ----

    public List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    public void clearLoggedEvents() {
        loggedEvents.clear();
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isDebugLog() {
        return debugLog;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }
}
