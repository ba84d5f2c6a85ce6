/*
 * Drives the page-facing sdkInterface bridge after a guest login and checks what each call does.
 * It checks reloading by language or login, the safe-top inset and display height, the SDK, device
 * and package getters, and link opening. Reloads are counted from the activity's "load game " log
 * lines. Screen insets are changed through the view root's insets controller. Links are checked
 * against fake viewer activities registered with Robolectric's package manager.
 */
package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import standin.server.Recorded;
import testsupport.AppTestBase;

/** The page's sdkInterface calls for reloading, screen metrics, device and game info, and links. */
public class GameBridgeTest extends AppTestBase {

    /**
     * Counts every "load game " message logged under the RuntimeActivity tag, so the first login
     * gives 1 and each later reload adds one.
     */
    private static long gameLoads() {
        return ShadowLog.getLogsForTag("RuntimeActivity").stream().filter(i -> i.msg.startsWith("load game ")).count();
    }

    /** reloadGameByLanguage asks the game server again in the new language; ChukaiShowLogin reloads it. */
    @Test
    public void reloadByLanguageReloadsInThatLanguageWithTheSameToken() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // The token is taken from the first game URL so the reload can be checked to keep it.
        String token = Uri.parse(activity.h5LoadUrl).getQueryParameter("token");

        bridge(activity).reloadGameByLanguage("KO");
        waitFor("reload in ko", () -> gameLoads() == 2);
        // The page passes "KO" but the game server is expected to receive the lowercase "ko",
        // while the loaded page URL keeps "KO".
        assertEquals("ko", server.lastRequest("/openapi.php").param("lang"));
        Uri page = Uri.parse(shadowOf(gameView(activity)).getLastLoadedUrl());
        assertEquals(token, page.getQueryParameter("token"));
        assertEquals("KO", page.getQueryParameter("lang"));

        // The openapi.php request count is taken before ChukaiShowLogin, so exactly one more
        // request proves it asked the server again.
        int asked = server.requests("/openapi.php").size();
        bridge(activity).ChukaiShowLogin();
        waitFor("reload", () -> gameLoads() == 3);
        // ChukaiShowLogin must load the same URL the language reload produced, with its language
        // and token unchanged.
        assertEquals(page.toString(), shadowOf(gameView(activity)).getLastLoadedUrl());
        assertEquals(asked + 1, server.requests("/openapi.php").size());
    }

    /** The safe top is the display cutout's inset (0 without one); the height is the real display height. */
    @Test
    public void screenMetricsGiveTheCutoutInsetAndTheDisplayHeight() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        assertEquals(0, bridge(activity).getSafeTopHeight());
        assertEquals(640, bridge(activity).getdisplayHeight());

        // The device's part: a notch 48 px tall at the top of the screen.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Copies the window's current insets state so only the cutout changes; the cutout's 48 px
        // top inset and its bounding rect lie along the top edge.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 48, 0, 0), null, new Rect(100, 0, 260, 48), null, null));
        root.getInsetsController().onStateChanged(state);
        // Polls until the new inset reaches the bridge, since it is reported only after the window
        // has applied the changed state.
        waitFor("insets applied", () -> bridge(activity).getSafeTopHeight() == 48);
    }

    /** The info getters give the SDK's, the device's and the package's values. */
    @Test
    public void infoGettersGiveTheSdkDeviceAndPackageValues() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        SDKInterface sdk = bridge(activity);
        Recorded log = server.lastRequest("/v1/log/run/");
        assertEquals(log.param("sdk_ver"), sdk.getSDKVersion());
        assertEquals(log.param("device_id"), sdk.getSDKDev());
        assertEquals(log.param("md_id"), sdk.getSDKMDid());
        assertEquals(Build.MANUFACTURER, sdk.getSDKDeviceBrand());
        assertEquals(Build.MODEL, sdk.getSDKDeviceModel());
        assertEquals("9", sdk.getGameVersionCode());
        assertEquals("1.0.9", sdk.getGameVersionName());
        assertEquals("com.dorrezo.mapler.sea", sdk.getGamePackageName());
        assertEquals("en-US", sdk.getSysLanguage());
        assertEquals("google", sdk.getScoreKey());
        // MAC and IMEI are expected to come back as empty strings, not null.
        assertEquals("", sdk.getSDKMac());
        assertEquals("", sdk.getSDKIMEI());
    }

    /** The app link opens when an app takes it, else the web link; openBrowserByUrl opens the URL. */
    @Test
    public void linksOpenTheAppLinkOrFallBackToTheWebLink() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // With activity checking on, Robolectric throws when no installed activity resolves an
        // intent, so an app link without a handler fails and the bridge must fall back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Installed: a browser and the Discord app; not installed: the Facebook app.
        installViewer("https");
        installViewer("discord");
        // Drops activities started earlier, such as the login screen, so assertViewed sees only
        // the intents the link calls start.
        shadowOf(activity).clearNextStartedActivities();

        bridge(activity).openFacebook("https://www.facebook.com/mapler", "fb://page/123");
        // No viewer handles "fb", so openFacebook falls back to its web link; a "discord" viewer
        // is installed, so openDiscord opens its app link.
        assertViewed(activity, "https://www.facebook.com/mapler");
        bridge(activity).openDiscord("https://discord.gg/abc", "discord://invite/abc");
        assertViewed(activity, "discord://invite/abc");
        bridge(activity).openBrowserByUrl("https://example.org/news");
        assertViewed(activity, "https://example.org/news");
        // Null here shows each of the three calls started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Registers a fake activity that takes ACTION_VIEW for one scheme; the DEFAULT category is
     * needed because implicit intents started with startActivity only resolve to filters that
     * carry it.
     */
    private static void installViewer(String scheme) {
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Takes the next started intent and checks that it views the given URL; if nothing was
     * started, the intent is null and the check throws.
     */
    private static void assertViewed(RuntimeActivity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
