package com.solrotra.sdk.oversea.na.module.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.track.TrackTest;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.server.OnlineEndpoints;
import standin.server.Recorded;
import testsupport.AppTestBase;

/** S10 and W7: the long connection opens on role enter and on gameOnline, and closes on logout and gameOffline. */
public class OnlineTest extends AppTestBase {

    private static WSService service;

    /** Waits until the server has closed the socket and the client has seen the close. */
    static void waitForClosed() {
        waitFor("socket closed", () -> server.online().connectedCount() == 0 && clientSocket() == null);
    }

    private static Object clientSocket() {
        try {
            Field manager = WSService.class.getDeclaredField("webSocketManager");
            manager.setAccessible(true);
            Field socket = WebSocketManager.class.getDeclaredField("socket");
            socket.setAccessible(true);
            return socket.get(manager.get(service));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The host's part of bindService: Android creates WSService and hands its binder to the connection. */
    @Before
    public void serviceBindsAsOnADevice() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WSService.class);
        service = Robolectric.buildService(WSService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, WSService.class), service.onBind(intent));
    }

    /** Waits until the socket is connected and has sent its first ping (30 s after "connect"). */
    static void waitForPing() {
        waitFor("socket connected", () -> server.online().connectedCount() == 1);
        long pings = pings();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor("ping", () -> pings() > pings);
    }

    static long pings() {
        return server.online().messages().stream().filter(m -> m.contains("\"ping\"")).count();
    }

    @Test
    public void roleEnterConnectsAndLogoutCloses() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        bridge(activity).ChukaiUploadEnter(TrackTest.role("12"));
        waitForPing();
        Recorded connect = server.lastRequest(OnlineEndpoints.WS_CONNECT);
        assertEquals("r7", connect.param("role_id"));
        assertEquals("12", connect.param("role_level"));

        bridge(activity).ChukaiLogout();
        waitFor("switch dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        waitForClosed();
    }

    /** W7: the page's offline call closes the socket and its online call opens it again. */
    @Test
    public void gameOfflineClosesAndGameOnlineReconnects() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        bridge(activity).ChukaiUploadEnter(TrackTest.role("12"));
        waitForPing();
        bridge(activity).uploadGameOffeline();
        waitForClosed();
        bridge(activity).uploadGameOnline();
        waitForPing();
        bridge(activity).uploadGameOffeline();
        waitForClosed();
    }

    /** Online before a role entered opens nothing; a failed token request is tried again 10 s later. */
    @Test
    public void noSocketWithoutRoleAndTokenFailureIsRetried() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        int connects = server.requests(OnlineEndpoints.WS_CONNECT).size();
        bridge(activity).uploadGameOnline();
        waitFor("token asked", () -> server.lastRequest(OnlineEndpoints.WS_TOKEN) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no role, no socket", connects, server.requests(OnlineEndpoints.WS_CONNECT).size());

        server.failNext(OnlineEndpoints.WS_TOKEN, 1);
        bridge(activity).ChukaiUploadEnter(TrackTest.role("12"));
        waitFor("token request failed", () -> server.requests(OnlineEndpoints.WS_TOKEN).size() >= 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitForPing();
        bridge(activity).uploadGameOffeline();
        waitForClosed();
    }
}
