/*
 * Checks that tracking calls from the game page reach the log endpoints of the test server and the
 * AppsFlyer event list. Role reports go through the page bridge. On the server they are matched by
 * their action parameter, and in AppsFlyer by event name; run-log actions are read through
 * server.logs(). Some tests advance the main looper, make endpoints fail or prefill the event
 * cache in SharedPreferences. These exercise retries, the fallback host and the sending of stored
 * events at start.
 */
package com.solrotra.sdk.oversea.na.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import com.appsflyer.AppsFlyerLib;
import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.google.gson.Gson;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.track.entity.RSEvent;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.server.LogEndpoints;
import standin.server.Recorded;
import standin.server.UserEndpoints;
import testsupport.AppTestBase;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tracking: role reports and events from the page reach the log backend and AppsFlyer. */
public class TrackTest extends AppTestBase {

    /**
     * Builds the role JSON the page would pass for role r7 on server North; only the level varies,
     * so the level-up report can be told apart by its role_info.
     */
    public static String role(String level) {
        return "{\"roleId\":\"r7\",\"roleName\":\"Hero\",\"roleLevel\":\"" + level + "\",\"serverId\":\"s1\","
                + "\"serverName\":\"North\",\"balance\":\"0\",\"vipLevel\":\"1\",\"partyName\":\"\","
                + "\"timeRoleCreate\":\"1700000000\",\"timeRoleUpgrade\":\"1700000100\",\"extra\":\"\"}";
    }

    static List<AppsFlyerLib.LoggedEvent> afEvents() {
        return AppsFlyerLib.getInstance().getLoggedEvents();
    }

    static boolean afLogged(String name) {
        return afEvents().stream().anyMatch(e -> e.name.equals(name));
    }

    /**
     * Returns the first role-action request with the given action, or null until one arrives,
     * which lets waitFor poll on it; when several match, the earliest one wins.
     */
    static Recorded roleAction(String action) {
        return server.requests(LogEndpoints.ROLE_ACTION).stream()
                .filter(r -> action.equals(r.param("action"))).findFirst().orElse(null);
    }

    @Test
    public void roleReportsReachTheLogBackendAndAppsFlyer() {
        // The AppsFlyer log is cleared so that init and login events come from this run only; it
        // is cleared again after login so that index 0 below is the create event.
        AppsFlyerLib.getInstance().clearLoggedEvents();
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        assertTrue(afLogged("init_success"));
        // Either login event name is accepted.
        assertTrue(afEvents().toString(), afLogged("vs_login_success") || afLogged("login_success"));
        AppsFlyerLib.getInstance().clearLoggedEvents();

        bridge(activity).ChukaiUploadCreate(role("1"));
        // Create is reported twice: as role action create on the log backend and as run-log action
        // create_Role.
        waitFor("create reported", () -> roleAction("create") != null && server.logs().runActions().contains("create_Role"));
        assertTrue(roleAction("create").param("role_info"), roleAction("create").param("role_info").contains("\"roleId\":\"r7\""));
        AppsFlyerLib.LoggedEvent create = afEvents().get(0);
        assertEquals("Create_Role", create.name);
        assertEquals("r7", create.values.get("role_ID"));
        assertEquals("North", create.values.get("server_Name"));

        bridge(activity).ChukaiUploadLevelUp(role("10"));
        waitFor("level up reported", () -> roleAction("up_level") != null && server.logs().runActions().contains("level_up"));
        assertTrue(roleAction("up_level").param("role_info").contains("\"roleLevel\":\"10\""));
        assertTrue(afLogged("Level_Up"));
        // Reaching level 10 also logs level_10 alongside Level_Up.
        assertTrue("milestone level", afLogged("level_10"));

        bridge(activity).ChukaiUploadEnter(role("10"));
        waitFor("enter reported", () -> roleAction("enter") != null);
        assertTrue(afLogged("Enter_Game"));

        // the other report calls do nothing
        int logs = logRequests();
        int af = afEvents().size();
        bridge(activity).ChukaiUploadChangeName(role("10"));
        bridge(activity).ChukaiEnterGameCom(role("10"));
        bridge(activity).ChukaiFinishTask(role("10"));
        bridge(activity).ChukaiGetHonor(role("10"));
        // Two seconds of main looper time let any queued send run before the counts are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(logs, logRequests());
        assertEquals(af, afEvents().size());
    }

    /** A role whose timestamps the page leaves empty is still reported. */
    @Test
    public void roleWithEmptyTimestampsIsStillReported() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // Both timestamps become empty strings and the id becomes r-no-time, so this report cannot
        // be confused with another.
        bridge(activity).ChukaiUploadCreate(role("1").replace("r7", "r-no-time").replace("1700000000", "").replace("1700000100", ""));
        waitFor("create reported", () -> server.requests(LogEndpoints.ROLE_ACTION).stream()
                .anyMatch(r -> r.param("role_info").contains("\"roleId\":\"r-no-time\"")));
    }

    /** Device collect at the start goes to the main host, then to the fallback; login reports enter game. */
    @Test
    public void startCollectsTheDeviceAndReportsEnterGame() {
        // One failure on device collect sends the first request to the main host and a later one
        // to the fallback host, which is recorded with slave set.
        server.failNext(LogEndpoints.DEVICE_COLLECT, 1);
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        waitFor("device collect on the fallback host", () -> server.requests(LogEndpoints.DEVICE_COLLECT).stream()
                .anyMatch(r -> r.slave));
        List<Recorded> collects = server.requests(LogEndpoints.DEVICE_COLLECT);
        assertFalse(collects.get(0).slave);
        // The last collect is the one that reached the fallback host, so its parameters are the
        // ones checked.
        Recorded collect = collects.get(collects.size() - 1);
        assertEquals("android", collect.param("os"));
        assertEquals(activity.getPackageName(), collect.param("package_name"));
        waitFor("enter game", () -> server.lastRequest(LogEndpoints.ENTER_GAME) != null);
        // The enter game report carries the access token of the account that just logged in.
        assertEquals(RastarSdkUser.getInstance().getAccountInfo().getAccess_token(),
                server.lastRequest(LogEndpoints.ENTER_GAME).param("access_token"));
    }

    /** A refused login is written to the error log. */
    @Test
    public void failedLoginGoesToTheErrorLog() {
        RuntimeActivity activity = startApp();
        // Guest login is refused with code 1234 and a message, and the error log must carry both
        // in the form [code]message.
        server.refuseNext(UserEndpoints.GUEST_LOGIN, 1234, "guest login closed");
        RSLoginActivity login = launchStarted(activity, RSLoginActivity.class);
        ((CheckBox) login.findViewById(R.id.rs_cb_login_agreements_check)).setChecked(true);
        click(login, R.id.rs_btn_login_guest);
        waitFor("error log", () -> server.lastRequest(LogEndpoints.ERROR) != null);
        assertEquals("error_login", server.lastRequest(LogEndpoints.ERROR).param("action"));
        assertTrue(server.lastRequest(LogEndpoints.ERROR).param("error_msg").contains("[1234]guest login closed"));
    }

    /** Events a previous run left unsent are sent at the next start, whether they had failed or not. */
    @Test
    public void storedEventsAreSentAtStart() {
        // The cache is filled before startApp so that the start finds it; each key is the event's
        // id.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_rastar_event_cache", Context.MODE_PRIVATE);
        prefs.edit().putString("a", storedEvent("a", "never_sent", 0))
                .putString("b", storedEvent("b", "failed_once", 1)).commit();
        startApp();
        waitFor("stored events sent", () -> server.logs().runActions().containsAll(
                Arrays.asList("never_sent", "failed_once")));
    }

    /**
     * Serialises an RSEvent with Gson, carrying the run-log URL, the action value and the given
     * id, with timePlus called once per failure, so that failures 1 marks the event as failed
     * once.
     */
    private static String storedEvent(String id, String action, int failures) {
        Map<String, Object> values = new HashMap<>();
        values.put("action", action);
        RSEvent event = new RSEvent.Builder().setTrackUrl(server.url(LogEndpoints.RUN)).addValues(values).build();
        event.setEventId(id);
        for (int i = 0; i < failures; i++) {
            event.timePlus();
        }
        return new Gson().toJson(event);
    }

    static int logRequests() {
        // Counts every recorded request whose path begins with /v1/log/, across all log endpoints.
        return (int) server.requests().stream().filter(r -> r.path.startsWith("/v1/log/")).count();
    }

    /** The page's analytics event goes to the run log under its name; bad JSON reports nothing. */
    @Test
    public void pageEventGoesToTheRunLog() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // Three events follow: valid JSON, malformed JSON and empty data; the empty one is still
        // sent, while the malformed one is dropped.
        bridge(activity).uploadAFEvent("open_shop", "{\"item\":\"sword\"}");
        bridge(activity).uploadAFEvent("bad_json", "{item");
        bridge(activity).uploadAFEvent("no_data", "");
        // Waiting for the last call's event gives the two earlier calls time to settle before the
        // assertions.
        waitFor("events sent", () -> server.logs().runActions().contains("no_data"));
        Recorded shop = server.requests(LogEndpoints.RUN).stream()
                .filter(r -> "open_shop".equals(r.param("action"))).findFirst().get();
        // Fields from the page's JSON become request parameters next to action.
        assertEquals("the page's fields go along", "sword", shop.param("item"));
        assertFalse(server.logs().runActions().contains("bad_json"));
    }

    /** A failed send is retried, then resent at once; a failed resend waits for the minute sweep. */
    @Test
    public void failedEventIsResent() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // Five failures fail the four tries and the immediate resend, so only the sweep's send can
        // succeed.
        server.failNext(LogEndpoints.ROLE_ACTION, 5);
        bridge(activity).ChukaiUploadCreate(role("1"));
        // four tries, then one resend at once; the failed resend waits for the minute sweep
        waitFor("send and resend failed", () -> server.logs().calls(LogEndpoints.ROLE_ACTION) >= 5);
        // Sixty-one seconds of main looper time pass the one-minute sweep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("resent by the sweep", () -> server.logs().calls(LogEndpoints.ROLE_ACTION) >= 6);
        // The sweep resends the same role_info that the first try carried.
        assertEquals(server.requests(LogEndpoints.ROLE_ACTION).get(0).param("role_info"),
                server.lastRequest(LogEndpoints.ROLE_ACTION).param("role_info"));

        // a run-log send that fails on the main host goes to the fallback host
        waitFor("queued run log sent", () -> server.logs().runActions().contains("create_Role"));
        // The failure is tied to this action's query, so other run-log sends are unaffected.
        server.failNext(LogEndpoints.RUN + "?action=open_bag", 1);
        // Null data is still sent, as the action alone.
        bridge(activity).uploadAFEvent("open_bag", null);
        waitFor("sent to the fallback host", () -> server.requests(LogEndpoints.RUN).stream()
                .anyMatch(r -> r.slave && "open_bag".equals(r.param("action"))));
    }
}
