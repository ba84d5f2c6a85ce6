package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorverio.sdk.wrapper.utils.NetUtils;
import com.solrotra.sdk.oversea.en.dialog.ExitDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import testsupport.AppTestBase;

/** The launcher inits the SDK, shows the login screen, logs in and loads the game page. */
public class StartTest extends AppTestBase {

    @Test
    public void startLogsInAndLoadsTheGame() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        String page = shadowOf(gameView(activity)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url("/game/index.html")));
        assertTrue(page, page.contains("token="));
        assertEquals(page, activity.h5LoadUrl);
        assertNotNull(bridge(activity));
        assertNotNull(shadowOf(gameView(activity)).getJavascriptInterface("pushInterface"));
    }

    /** Back on the game shows the SDK's exit dialog. */
    @Test
    public void backShowsTheExitDialog() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        activity.onBackPressed();
        waitFor("exit dialog", () -> ShadowDialog.getLatestDialog() instanceof ExitDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A game host that fails switches NetUtils to the backup host, where the start asks again and loads the page. */
    @Test
    public void aFailingGameHostSwitchesToTheBackupHost() {
        NetUtils.GameHost = server.url("/gone/openapi.php");
        NetUtils.GameHosts = new String[]{NetUtils.GameHost, server.url("/openapi.php")};
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        assertTrue(logged("getGameUrl retry on " + server.url("/openapi.php")));
        assertEquals(server.url("/openapi.php"), NetUtils.GameHost);
        assertTrue(activity.h5LoadUrl.startsWith(server.url("/game/index.html")));
    }

    /** A game host whose answer breaks off in the body counts as failed too: the start asks the backup host. */
    @Test
    public void aGameAnswerCutInTheBodySwitchesToTheBackupHost() {
        server.addEndpoint(c -> c.path().startsWith("/cut/") ? new MockResponse().setChunkedBody("{\"code\":200}", 4)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : null);
        NetUtils.GameHost = server.url("/cut/openapi.php");
        NetUtils.GameHosts = new String[]{NetUtils.GameHost, server.url("/openapi.php")};
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        assertEquals(server.url("/openapi.php"), NetUtils.GameHost);
        assertTrue(activity.h5LoadUrl.startsWith(server.url("/game/index.html")));
    }

    /** When every game host fails, each is asked once, then the start gives up with no page. */
    @Test
    public void everyGameHostFailingGivesUpAfterOneTryEach() {
        NetUtils.GameHosts = new String[]{server.url("/gone/openapi.php"), server.url("/gone2/openapi.php")};
        NetUtils.GameHost = NetUtils.GameHosts[0];
        RuntimeActivity activity = startApp();
        tapGuestLogin(activity);
        waitFor("game url failed", () -> logged("getGameUrl failed"));
        assertEquals(1, ShadowLog.getLogsForTag("RuntimeActivity").stream().filter(l -> l.msg.startsWith("getGameUrl retry")).count());
        assertEquals("", activity.h5LoadUrl);
    }
}
