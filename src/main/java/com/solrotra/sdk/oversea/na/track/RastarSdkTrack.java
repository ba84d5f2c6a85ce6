/*
 * Central tracking hub of the SDK, held as one process-wide instance. Events go two ways: they are
 * queued in EventCache as RSEvent objects for the SDK's own log endpoints, and they are sent by
 * name to each TRACK channel component that ComponentFactory returns. initialize must come first,
 * since it loads the level milestones, the channel map, the role state and the event cache. Role
 * callbacks then update the state manager and forward to the channels. Entering the game starts a
 * once-a-minute check that reports a second-day login, and a server time offset corrects
 * timestamps.
 */
package com.solrotra.sdk.oversea.na.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.ComponentFactory;
import com.solrotra.sdk.oversea.na.core.RSComponent;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.online.WSServiceConnector;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.track.cache.EventCache;
import com.solrotra.sdk.oversea.na.track.entity.RSEvent;
import com.solrotra.sdk.oversea.na.track.params.TrackParams;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.RoleStateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * sdk tracking
 *
 */
public class RastarSdkTrack extends RSAbsTrack implements Handler.Callback {
    private static final String LOG_TAG = "RastarSdkTrack : ";

    /**
     * Cleared by dispose, so the next getInstance call builds a new tracker that has not been
     * initialized.
     */
    private static volatile RastarSdkTrack instance;
    /**
     * getTimeStamp uses the server offset only when its size is above this value.
     */
    private static final int SERVER_TIME_THRESHOLD_MILLIS = 1000; // 1 seconds
    private static final int RETRY_TIMEOUT_MILLIS = 40000; // 40 seconds
    /**
     * Level strings read from the level config asset; roleUpgrade fires an extra channel event
     * when a role reaches one of them.
     */
    private final List<String> levelMilestones = new ArrayList<>();
    /**
     * Channel components of the TRACK module, keyed by name. Only initialize fills this map, so
     * channelEventTracking reaches no channel before it runs. The TreeMap keeps keys sorted, so
     * channels are called in key order.
     */
    private final SortedMap<String, RSComponent> trackComponents = new TreeMap<>();
    private RoleStateManager roleStateManager;
    /**
     * Time of the last day check in epoch millis. -1 means collectEnterGame has not yet armed the
     * tick receiver, which ignores every tick until then.
     */
    private long lastCheckTime = -1L;
    private boolean started = false;
    // Handle message with main thread
    final Handler mainHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * Server clock minus local clock in millis, set by setServerTimeMillis; 0 until then.
     */
    private long serverTimeOffset = 0L;
    private TimeTickReceiver timeTickReceiver = new TimeTickReceiver();

    private RastarSdkTrack() {
    }

    public static RastarSdkTrack getInstance() {
        // Every call takes the class lock, so concurrent first calls cannot build two instances.
        synchronized (RastarSdkTrack.class) {
            if (instance == null) {
                instance = new RastarSdkTrack();
            }
            return instance;
        }
    }

    /**
     * Sends a named event to each channel in trackComponents, always with the app context; a key
     * whose component lookup gives null is skipped.
     */
    public void channelEventTracking(String eventName, Map<String, Object> eventParams) {
        for (Map.Entry<String, RSComponent> entry : trackComponents.entrySet()) {
            RSAbsTrack trackChannel = (RSAbsTrack) ComponentFactory.getComponent(
                    entry.getKey(), "TRACK");
            if (trackChannel != null) {
                trackChannel.eventTracking(RastarSdkCore.getInstance().getAppContext(), eventName, eventParams);
            }
        }
    }

    /**
     * Queues the device fields as an event with a primary and a second collect URL;
     * collectDeviceInfoWithRetry is the separate direct-request path.
     */
    public void collectDeviceInfo(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.putAll(TrackParams.deviceParams(context));
        RSEvent event = new RSEvent.Builder()
                .setTrackUrl(ApiUrl.API_DEVICE_COLLECT)
                .setTrackUrlSlaver(ApiUrl.API_DEVICE_COLLECT2)
                .addValues(params)
                .build();
        EventCache.getInstance().addEvent(event, true);
    }

    public void collectEnterGame() {
        Context context = RastarSdkCore.getInstance().getAppContext();
        // Without an app context, nothing is sent or registered.
        if (context == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.putAll(TrackParams.accountParams(context));
        RSEvent event = new RSEvent.Builder()
                .setTrackUrl(ApiUrl.API_ENTER_GAME)
                .addValues(params)
                .build();
        EventCache.getInstance().addEvent(event, true);
        try {
            // The system sends ACTION_TIME_TICK once a minute, and only to receivers registered in
            // code. lastCheckTime is set only if registration succeeds, which arms
            // TimeTickReceiver with today as the reference day.
            context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            lastCheckTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void collectError(String errorCode, String errorMsg) {
        Context appContext = RastarSdkCore.getInstance().getAppContext();
        // Stays "-" when there is no app context, so the prefix below always has both version
        // slots filled.
        String versionName = "-";
        if (appContext != null) {
            versionName = AppUtils.getAppVersionName(appContext);
        }
        errorMsg = String.format("[SDK v%s & App v%s]：%s", "4.3.8.1", versionName, errorMsg);
        Map<String, Object> params = new HashMap<>();
        params.putAll(TrackParams.errorParams(errorCode, errorMsg));
        RSEvent event = new RSEvent.Builder()
                .setTrackUrl(ApiUrl.API_ERROR_LOG)
                .addValues(params)
                .build();
        EventCache.getInstance().addEvent(event, true);
    }

    @Override
    public void dispose() {
        // unregisterReceiver throws when the receiver was never registered, as when
        // collectEnterGame never ran. The catch absorbs that, so the rest of dispose still runs.
        if (timeTickReceiver != null) {
            try {
                Context appContext = RastarSdkCore.getInstance().getAppContext();
                if (appContext != null) {
                    appContext.unregisterReceiver(timeTickReceiver);
                }
            } catch (Exception ignore) {
            }
        }
        EventCache.getInstance().release();
        for (Map.Entry<String, RSComponent> entry : trackComponents.entrySet()) {
            RSAbsTrack component = (RSAbsTrack) ComponentFactory.getComponent(
                    entry.getKey(), "TRACK");
            if (component != null) {
                component.dispose();
            }
        }
        instance = null;
    }

    /**
     * Uses the app context; when that is null, the overload below returns without sending.
     */
    public void eventTracking(String eventName, Map<String, Object> eventParams) {
        eventTracking(RastarSdkCore.getInstance().getAppContext(), eventName, eventParams);
    }

    public RoleInfo getCurrentRoleInfo() {
        // Returns null before initialize has created the state manager.
        return roleStateManager == null ? null : roleStateManager.getCurrentRole();
    }

    public long getTimeStamp() {
        // Example: an offset of 5000 ms with a local clock of 1,700,000,000,000 ms gives
        // 1,700,000,005 seconds. An offset within ±1000 ms falls back to SDKUtils.getTimeStamp().
        if (Math.abs(serverTimeOffset) > SERVER_TIME_THRESHOLD_MILLIS) {
            return (System.currentTimeMillis() + serverTimeOffset) / 1000;
        }
        return SDKUtils.getTimeStamp();
    }

    /**
     * Must run before any role callback: roleCreate, roleEnterGame and roleUpgrade use
     * roleStateManager without a null check.
     */
    public void initialize(Context context) {
        loadLevelMilestones(context);
        // Calling this again clears and reloads the channel map and milestones rather than adding
        // to them, and it replaces the role state manager.
        trackComponents.clear();
        trackComponents.putAll(RastarSdkCore.getInstance().getComponentsByModule("TRACK"));
        roleStateManager = new RoleStateManager(context);
        // The cache is given the application context rather than the context passed in.
        EventCache.getInstance().init(context.getApplicationContext());
    }

    /**
     * Logout.
     */
    public void logout() {
        // The socket opened in roleEnterGame is closed first. The role state is then told of the
        // logout, but only if initialize has run.
        WSServiceConnector.getInstance().close(true);
        if (roleStateManager != null) {
            roleStateManager.onLogout();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void roleCreate(RoleInfo role) {
        // Steps run in this order: channel event, server role action (only for a logged-in user
        // with a context), role state update, then each TRACK component's own roleCreate. That
        // component list is read fresh from RastarSdkCore here, not taken from trackComponents.
        Map<String, Object> params = buildRoleParams(role);
        channelEventTracking("Create_Role", params);

        Context context = RastarSdkCore.getInstance().getAppContext();
        if (RastarSdkUser.getInstance().hadLogin() && context != null) {
            this.trackRoleAction(context, "create", role);
        }
        roleStateManager.onRoleCreate(role);

        for (Map.Entry<String, RSComponent> entry : RastarSdkCore.getInstance()
                .getComponentsByModule("TRACK").entrySet()) {
            RSAbsTrack roleTracking = (RSAbsTrack) ComponentFactory.getComponent(entry.getKey(), "TRACK");
            if (roleTracking != null) {
                roleTracking.roleCreate(role);
            }
        }

    }

    @Override
    public void roleEnterGame(RoleInfo role) {
        Map<String, Object> params = buildRoleParams(role);
        channelEventTracking("Enter_Game", params);

        Context context = RastarSdkCore.getInstance().getAppContext();
        if (RastarSdkUser.getInstance().hadLogin() && context != null) {
            this.trackRoleAction(context, "enter", role);
            // Reported only on the logged-in path, together with the enter action.
            RastarSdkPush.getInstance().reportFirebaseToken(context.getApplicationContext(), role, 1);
        }
        roleStateManager.onRoleEnterGame(role);
        // Runs on every enter, logged in or not, after the role state has been updated.
        WSServiceConnector.getInstance().connect();
        RastarSdkPay.getInstance().onRoleEnterGame(role);

        for (Map.Entry<String, RSComponent> entry : RastarSdkCore.getInstance()
                .getComponentsByModule("TRACK").entrySet()) {
            RSAbsTrack roleTracking = (RSAbsTrack) ComponentFactory.getComponent(entry.getKey(), "TRACK");
            if (roleTracking != null) {
                roleTracking.roleEnterGame(role);
            }
        }
    }

    @Override
    public void roleUpgrade(RoleInfo role) {
        // level up
        Map<String, Object> params = buildRoleParams(role);
        channelEventTracking("Level_Up", params);

        // extra event for milestone levels from the level config
        if (!levelMilestones.isEmpty()) {
            // Matching is by string: with a config of ["10","20"], level "10" fires "level_10"
            // with no params, while "010" fires nothing.
            String level = role.getRoleLevel();
            if (levelMilestones.contains(level)) {
                channelEventTracking("level_" + level, null);
            }
        }

        Context context = RastarSdkCore.getInstance().getAppContext();
        if (RastarSdkUser.getInstance().hadLogin() && context != null) {
            this.trackRoleAction(context, "up_level", role);
        }
        roleStateManager.onRoleUpgrade(role);

        for (Map.Entry<String, RSComponent> entry : RastarSdkCore.getInstance()
                .getComponentsByModule("TRACK").entrySet()) {
            RSAbsTrack roleTracking = (RSAbsTrack) ComponentFactory.getComponent(entry.getKey(), "TRACK");
            if (roleTracking != null) {
                roleTracking.roleUpgrade(role);
            }
        }
    }

    public void setServerTimeMillis(long serverTimeMillis) {
        // Zero and negative values are ignored, so a missing server time keeps the old offset.
        // Example: server 10,000 ms and local 7,000 ms give an offset of 3,000.
        if (serverTimeMillis > 0) {
            serverTimeOffset = serverTimeMillis - System.currentTimeMillis();
            LogUtils.d(String.format(Locale.getDefault(), "Update time from server: %d, dt: %d",
                    serverTimeMillis, serverTimeOffset));
        }
    }

    public void trackingPurchase(String revenue, String currency) {
        // Nothing is sent if either value is null or empty. The purchase goes only to the
        // channels, not to the SDK's own endpoints.
        if (TextUtils.isEmpty(revenue) || TextUtils.isEmpty(currency)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("rs_revenue", revenue);
        params.put("rs_currency", currency);
        channelEventTracking("rs_purchase", params);
    }

    /**
     * 常规事件跟踪统计
     *
     * @param context    上下文
     * @param actionName 事件名称
     * @param actionData 事件数据(扩展字段)
     */
    @Override
    public void eventTracking(final Context context, final String actionName, Map<String, Object> actionData) {
        // No event is queued without a context.
        if (context == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.putAll(TrackParams.actionParams(context, actionName));

        // build event and submit it; the caller's fields go first, so the SDK's own keep their values
        RSEvent event = new RSEvent.Builder()
                .setTrackUrl(ApiUrl.API_RUN_LOG)
                .setTrackUrlSlaver(ApiUrl.API_RUN_LOG2)
                .addValues(actionData)
                .addValues(params)
                .build();
        EventCache.getInstance().addEvent(event, true);
    }

    /**
     * Sends the role's toString text, rather than separate fields, to the role-action endpoint.
     */
    private void trackRoleAction(Context context, String actionName, RoleInfo roleInfo) {
        Map<String, Object> params = new HashMap<>();
        params.putAll(TrackParams.roleParams(context, actionName, roleInfo.toString()));

        RSEvent event = new RSEvent.Builder()
                .setTrackUrl(ApiUrl.API_ROLE_ACTION)
                .addValues(params)
                .build();
        EventCache.getInstance().addEvent(event, true);
    }

    private void loadLevelMilestones(Context context) {
        StringBuilder json = new StringBuilder();
        AssetManager am = context.getAssets();
        // The reader and the asset stream are closed when reading ends, also on an error.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(SDKConstants.REPORT_LEVEL_CONFIG)))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Cleared before parsing, so a parse failure leaves the list empty and roleUpgrade skips
        // milestone events.
        levelMilestones.clear();
        try {
            JSONArray array = new JSONArray(json.toString());
            for (int i = 0; i < array.length(); i++) {
                // optString turns non-string entries into text, so the number 10 is stored as "10"
                // and still matches a level string.
                levelMilestones.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device fields straight to collectUrl. The callback carries retryTimes, the context
     * and the URL so that a failure can resend the same request.
     */
    void collectDeviceInfoWithRetry(final Context context, final int retryTimes, final String collectUrl) {
        HttpApi.getInstance().getWithCommonParams(collectUrl, TrackParams.deviceParams(context), new DeviceCollectCallback(this, retryTimes, context, collectUrl));
    }

    /**
     * Queued as its own event with token fields; called only from TimeTickReceiver.
     */
    private void trackSecondDayLogin() {
        Context context = RastarSdkCore.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.putAll(TrackParams.tokenParams(context));
        RSEvent event = new RSEvent.Builder()
                .setTrackUrl(ApiUrl.API_TWO_DAY_LOGIN)
                .addValues(params)
                .build();
        EventCache.getInstance().addEvent(event, true);
    }

    /**
     * These are the channel-facing field names shared by Create_Role, Enter_Game and Level_Up.
     */
    private Map<String, Object> buildRoleParams(RoleInfo role) {
        Map<String, Object> params = new HashMap<>();
        params.put("role_ID", role.getRoleId());
        params.put("role_Name", role.getRoleName());
        params.put("role_Level", role.getRoleLevel());
        params.put("server_ID", role.getServerId());
        params.put("server_Name", role.getServerName());
        return params;
    }

    private static final class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                // Skips ticks until collectEnterGame has set a check time.
                if (RastarSdkTrack.getInstance().lastCheckTime < 0) {
                    return;
                }

                // does have a login user
                if (RastarSdkUser.getInstance().hadLogin()) {
                    // check day
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(RastarSdkTrack.getInstance().lastCheckTime); // last check time
                    int lastCheckDay = cal.get(Calendar.DAY_OF_YEAR);
                    cal.setTimeInMillis(System.currentTimeMillis()); // now time
                    int today = cal.get(Calendar.DAY_OF_YEAR);
                    // Compares day-of-year in the default time zone, so any change counts, such as
                    // a check at 23:59 on day 120 followed by a tick at 00:00 on day 121, or 365
                    // to 1 across New Year. Resetting lastCheckTime below limits the event to one
                    // for each new day.
                    if ((today - lastCheckDay) != 0) {
                        // different day, treat as 2nd day login
                        RastarSdkTrack.getInstance().trackSecondDayLogin();
                        RastarSdkTrack.getInstance().lastCheckTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

}
