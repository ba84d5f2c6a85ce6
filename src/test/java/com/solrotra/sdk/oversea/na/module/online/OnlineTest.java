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
import com.solrotra.sdk.oversea.en.dialog.ExitDialog;
import com.solrotra.sdk.oversea.na.track.TrackTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import sdk.net.http.client.core.base.HttpManager;
import standin.server.Call;
import standin.server.Endpoint;
import standin.server.OnlineEndpoints;
import standin.server.Recorded;
import testsupport.AppTestBase;

/** The long connection opens on role enter and on gameOnline, and closes on logout and gameOffline. */
public class OnlineTest extends AppTestBase {

    private static WSService service;

    /** Waits until the server has closed the socket and the client has seen the close. */
    static void waitForClosed() {
        waitFor("socket closed", () -> server.online().connectedCount() == 0 && client("socket") == null);
    }

    /** A field of the service's WebSocketManager: "socket", or "state" (1 opened, 2 connected). */
    private static Object client(String name) {
        try {
            Field manager = WSService.class.getDeclaredField("webSocketManager");
            manager.setAccessible(true);
            Field field = WebSocketManager.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(manager.get(service));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the next socket connect on the server: it opens but the "connect" reply is held back. */
    private static final class HeldConnect extends WebSocketListener implements Endpoint {
        private final AtomicBoolean armed = new AtomicBoolean(true);
        volatile boolean closedByClient;

        @Override
        public MockResponse handle(Call c) {
            return c.is(OnlineEndpoints.WS_CONNECT) && armed.getAndSet(false)
                    ? new MockResponse().withWebSocketUpgrade(this) : null;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            closedByClient = true;
            webSocket.close(1000, null);
        }
    }

    /** Enters a role with the server holding back its "connect" reply, and waits until the socket is open. */
    private static HeldConnect enterWithHeldReply(RuntimeActivity activity) {
        HeldConnect held = new HeldConnect();
        server.addEndpoint(held);
        bridge(activity).ChukaiUploadEnter(TrackTest.role("12"));
        waitFor("socket opened", () -> Integer.valueOf(1).equals(client("state")));
        return held;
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

    /** The page's offline call closes the socket and its online call opens it again. */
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
        int tokens = server.requests(OnlineEndpoints.WS_TOKEN).size();
        bridge(activity).uploadGameOnline();
        waitForAnswered("token asked", tokens + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no role, no socket", connects, server.requests(OnlineEndpoints.WS_CONNECT).size());

        server.failNext(OnlineEndpoints.WS_TOKEN, 1);
        bridge(activity).ChukaiUploadEnter(TrackTest.role("12"));
        waitForAnswered("token request failed", tokens + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitForPing();
        bridge(activity).uploadGameOffeline();
        waitForClosed();
    }

    /**
     * Online again while the socket waits for its reply: the new socket cancels the first one, whose
     * failure leaves the new one in place, and it pings with no further sockets opened.
     */
    @Test
    public void secondOnlineBeforeTheReplyKeepsTheNewSocket() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        int connects = server.requests(OnlineEndpoints.WS_CONNECT).size();
        enterWithHeldReply(activity);
        Object first = client("socket");
        // The first socket's lock is held until the new socket is in place, so that the first one's
        // failure comes after it, as it does on a slow device.
        synchronized (first) {
            bridge(activity).uploadGameOnline();
            waitFor("new socket", () -> client("socket") != first);
        }
        waitForPing();
        assertEquals("no further sockets", connects + 2, server.requests(OnlineEndpoints.WS_CONNECT).size());
        bridge(activity).uploadGameOffeline();
        waitForClosed();
    }

    /** Offline while the socket waits for the server's "connect" reply closes that socket. */
    @Test
    public void offlineBeforeTheReplyCloses() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        HeldConnect held = enterWithHeldReply(activity);
        bridge(activity).uploadGameOffeline();
        waitFor("close sent", () -> held.closedByClient);
    }

    /** Waits until the server has had this many token requests and the app has taken the answer. */
    private static void waitForAnswered(String what, int tokens) {
        waitFor(what, () -> server.requests(OnlineEndpoints.WS_TOKEN).size() >= tokens
                && HttpManager.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An exit unbinds the service; the app started again in the same process binds it again. */
    @Test
    public void startAgainAfterExitBindsTheService() {
        // As on a device, an unbind does not call onServiceDisconnected.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        bridge(activity).showExitDialog();
        waitFor("exit dialog", () -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.rs_btn_exit_confirm_exit).performClick();
        waitFor("exit success", () -> logged("exit success"));
        long bound = boundConnections();
        ShadowLog.clear();
        startApp();
        assertEquals("bound again", bound + 1, boundConnections());
    }

    /** How many bindings of WSServiceConnector's connection the host holds (one a bindService call). */
    private static long boundConnections() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .filter(c -> c.getClass().getEnclosingClass() == WSServiceConnector.class).count();
    }
}
