/*
 * Launches the app's activity under conditions that stop or divert init, and checks what the user
 * sees and which requests reach the server. The InitAssets shadow lets a test hide or replace
 * asset files through two static collections, which the @After method empties along with the
 * server's down flag so no state leaks into the next test. Dialogs are found by polling the latest
 * shown dialog, by class or by message text, while excluding an earlier instance so a re-shown
 * dialog is told apart from the old one. Client calls are counted per call rather than per HTTP
 * attempt, through a header each call carries.
 */
package com.solrotra.sdk.oversea.na.core.initializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.permission.dialog.PermissionRationaleDialog;
import com.solrotra.sdk.oversea.en.permission.dialog.PermissionSettingDialog;
import com.solrotra.sdk.oversea.en.permission.dialog.PermissionStatementDialog;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.server.InitEndpoints;
import standin.server.Recorded;
import standin.server.WebEndpoints;
import testsupport.AppTestBase;
import testsupport.InitAssets;

/** Init's network check, server probe and data fallbacks, from the app's start. */
@Config(shadows = InitAssets.class)
public class InitFlowTest extends AppTestBase {

    /**
     * Every test counts requests, so each starts from an empty record.
     */
    @Before
    public void clearRequests() {
        server.clearRequests();
    }

    @After
    public void restoreStandIns() {
        server.setDown(false);
        InitAssets.hidden.clear();
        InitAssets.replaced.clear();
    }

    @Test
    public void offlineShowsTheNetworkDialogWhoseRetryChecksAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info, kept so it can be restored later in this test and the retry
        // can succeed.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeActivity activity = launch();
        Dialog dialog = waitForAlert(R.string.rastar_sdk_net_work_invalid, null);
        assertTrue("no probe while offline", server.requests("/").isEmpty());

        // The settings button opens the system settings and leaves the dialog up.
        click(dialog, R.id.rsdk_btn_alert_dialog_negative);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        assertTrue(dialog.isShowing());

        click(dialog, R.id.rsdk_btn_alert_dialog_positive);
        // Passing the first dialog as before forces a new alert to be found; the old one must be
        // dismissed.
        Dialog again = waitForAlert(R.string.rastar_sdk_net_work_invalid, dialog);
        assertFalse(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        click(again, R.id.rsdk_btn_alert_dialog_positive);
        waitFor("init success", () -> logged("init success"));
    }

    @Test
    public void unreachableServerShowsTheServerDialogAfterProbingBothHosts() {
        server.setDown(true);
        launch();
        Dialog dialog = waitForAlert(R.string.rastar_sdk_server_invalid, null);
        // three tries on the main host, two on the fallback host, and no init request
        assertEquals(3, calls(server.requests("/"), false));
        assertEquals(2, calls(server.requests("/"), true));
        assertNull(server.lastRequest(InitEndpoints.INIT));

        server.setDown(false);
        // Once the server is up again, the alert's positive button runs the check again and init
        // completes.
        click(dialog, R.id.rsdk_btn_alert_dialog_positive);
        waitFor("init success", () -> logged("init success"));
    }

    @Test
    public void failingInitFallsBackToTheCachedData() throws Exception {
        // The first start succeeds and leaves the init data cached for the launch that follows.
        startApp();
        // the app started again, with every init request failing
        setUpStandIns();
        clearRequests();
        // The four failures are used up as two calls to the main host and two to the fallback
        // host, as checked below; the URL then comes from the cached data.
        server.failNext(InitEndpoints.INIT, 4);
        launch();
        waitFor("init success", () -> logged("init success"));
        List<Recorded> inits = server.requests(InitEndpoints.INIT);
        assertEquals(2, calls(inits, false));
        assertEquals(2, calls(inits, true));
        assertEquals(server.url(WebEndpoints.USER_PROTOCOL), ApiUrl.API_USER_PROTOCOL);
    }

    @Test
    public void failingInitWithoutCacheUsesTheDefaultDataAndWithoutThatAnswers1002() throws Exception {
        // No earlier start in this test, so nothing is cached and the same four failures leave
        // only the bundled default data.
        server.failNext(InitEndpoints.INIT, 4);
        launch();
        waitFor("init success", () -> logged("init success"));
        // the URLs of assets/rsdk/rsdk_default_data.json
        assertEquals("https://sy.game-sdk.example/web/user-protocol/", ApiUrl.API_USER_PROTOCOL);

        // started again on a build without the default data: nothing was cached, so init fails
        setUpStandIns();
        // With the default data hidden as well, init has no source left and must report 1002
        // without any success log.
        InitAssets.hidden.add("rsdk/rsdk_default_data.json");
        server.failNext(InitEndpoints.INIT, 4);
        launch();
        waitFor("init fail", () -> logged("init fail RastarResult{code=1002"));
        assertFalse(logged("init success"));
    }

    /** A build whose SDK config lacks a key answers 1002 and sends no init request. */
    @Test
    public void aConfigWithoutTheMdIdAnswers1002() throws Exception {
        // Read from the source tree, relative to the working directory the tests run in.
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/rsdk/rsdk_config.properties")), "UTF-8");
        // (?m) makes ^ and $ match at each line, so only the md_id line is emptied and every other
        // key stays.
        InitAssets.replaced.put("rsdk/rsdk_config.properties", config.replaceAll("(?m)^md_id=.*$", ""));
        Robolectric.buildActivity(RuntimeActivity.class).setup();
        waitFor("init fail", () -> logged("init fail RastarResult{code=1002"));
        assertTrue(logged("mdId is illegal"));
        // Init fails on the config check before any init request is sent.
        assertNull(server.lastRequest("/v1/init/index/"));
    }

    @Test
    public void aPermissionToAskShowsTheStatementThenTheRationaleAndInitGoesOnOnceGranted() {
        // the wrapper registers no permission; a game registers its own through the core before init
        RastarSdkCore.getInstance().addGameInitPermissions(CAMERA);
        RuntimeActivity activity = launch();
        click(waitForDialog(PermissionStatementDialog.class), R.id.rs_btn_permission_statement_confirm);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // refused while the system would still ask: the rationale, whose back button asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        click(waitForDialog(PermissionRationaleDialog.class), R.id.rs_btn_permission_rationale_back);
        // A new request object shows that the back button asked again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        // Init waits while the permission is refused.
        assertNull(server.lastRequest(InitEndpoints.INIT));

        answer(activity, PackageManager.PERMISSION_GRANTED);
        waitFor("init success", () -> logged("init success"));
    }

    @Test
    public void aPermissionTheSystemNoLongerAsksLeadsToTheSettingsAndItsRefusalExits() {
        // The rationale flag is left unset here, so the first denial leads to the settings dialog.
        RastarSdkCore.getInstance().addGameInitPermissions(CAMERA);
        RuntimeActivity activity = launch();
        click(waitForDialog(PermissionStatementDialog.class), R.id.rs_btn_permission_statement_confirm);
        answer(activity, PackageManager.PERMISSION_DENIED);
        Dialog settings = waitForDialog(PermissionSettingDialog.class);

        // the settings page, and back from it still refused: the settings dialog again
        click(settings, R.id.rs_btn_permission_setting_setting);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.intent.getAction());
        // Coming back cancelled, with the permission still not granted, shows a new settings
        // dialog, told apart from the first by passing it as before.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        Dialog again = waitForDialog(PermissionSettingDialog.class, settings);

        // Refusing from the settings dialog exits and finishes the activity, with init never
        // requested.
        click(again, R.id.rs_btn_permission_setting_refuse);
        waitFor("exit", () -> logged("exit success"));
        assertTrue(activity.isFinishing());
        assertNull(server.lastRequest(InitEndpoints.INIT));
    }

    private static RuntimeActivity launch() {
        // Builds, creates, starts and resumes a fresh RuntimeActivity through setup() and returns
        // at once, without waiting for init.
        return Robolectric.buildActivity(RuntimeActivity.class).setup().get();
    }

    private static final RSPermissionWrapper CAMERA =
            new RSPermissionWrapper(Manifest.permission.CAMERA, "Camera", "To scan codes");

    /** The system's answer to the last permission request. */
    private static void answer(RuntimeActivity activity, int grant) {
        // Answers the most recent request, so a test must call this after the request it means to
        // answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // A grant is also set on the application, so permission checks after the callback see
            // it; a denial changes nothing there.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // One result for each requested permission; CAMERA alone is requested in these tests, so
        // one entry fits.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) {
        return waitForDialog(type, null);
    }

    /** Waits for a shown dialog of type, other than before. */
    private static Dialog waitForDialog(Class<? extends Dialog> type, Dialog before) {
        waitFor(type.getSimpleName(), () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return type.isInstance(d) && d != before && d.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The number of client calls (OkHttp's own retries not counted) to the main or fallback host. */
    private static long calls(List<Recorded> requests, boolean slave) {
        // Retries of one call share its header value, so distinct values count calls: three calls,
        // each retried once, give six records but a count of 3.
        return requests.stream().filter(r -> r.slave == slave)
                .map(r -> r.header("X-Standin-Call")).collect(Collectors.toSet()).size();
    }

    /** Waits for a shown SDK alert with the message messageId, other than before. */
    private static Dialog waitForAlert(int messageId, Dialog before) {
        String text = RuntimeEnvironment.getApplication().getString(messageId);
        // A one-element array lets the lambda hand out the dialog it matched, since a lambda
        // cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        waitFor("alert '" + text + "'", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : (TextView) d.findViewById(R.id.rsdk_tv_alert_dialog_msg);
            found[0] = d;
            // getText returns a CharSequence, so contentEquals compares its characters rather than
            // the object's identity.
            return d != null && d != before && d.isShowing() && message != null && text.contentEquals(message.getText());
        });
        return found[0];
    }
}
