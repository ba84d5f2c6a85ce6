/*
 * Makes Play services report that an update is required and drives the Google button on the login
 * screen twice. Backing out of the first error dialog must show a tip and log exactly one failure.
 * Pressing the second dialog's positive button opens a store page; an OK result from it leads to
 * the Google sign-in screen, whose OK result finishes the login and creates the account on the
 * server. The failure count, read from the debug log, must stay at one across both attempts.
 */
package com.solrotra.sdk.oversea.google.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import testsupport.LoginSupport;

/** Google sign-in when Play services need an update: the error dialog's cancel and its resolve button. */
public class GoogleLoginTest extends LoginSupport {

    /**
     * The Play services status and the server's test-device flag outlast a test, so they are put
     * back after each one whether or not it passed.
     */
    @After
    public void playServicesAvailable() {
        GoogleApiAvailability.setTestStatus(ConnectionResult.SUCCESS);
        server.init().setTestDevice(false);
    }

    private static AlertDialog playServicesDialog(Dialog before) {
        // The instanceof check also rules out null; passing the earlier dialog makes the second
        // wait skip the one already dismissed.
        waitFor("Play services dialog", () -> lastDialog() instanceof AlertDialog && lastDialog() != before
                && lastDialog().isShowing());
        return (AlertDialog) lastDialog();
    }

    /** The failures the Google login reported to the login screen, from the SDK's debug log. */
    private static long failures() {
        // Counts debug log lines that carry both texts; the check at the end shows the resolve
        // path logs no further failure.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains("UserAccountManager")
                && item.msg.contains("Login Google failed: SERVICE_VERSION_UPDATE_REQUIRED")).count();
    }

    @Test
    public void cancellingThePlayServicesDialogFailsOnceAndUpdatingLeadsToSignIn() {
        GoogleApiAvailability.setTestStatus(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        server.init().setTestDevice(true);
        RuntimeActivity app = startApp();
        RSLoginActivity login = openLogin(app);
        tap(login, R.id.rs_btn_login_google);
        AlertDialog first = playServicesDialog(null);
        first.onBackPressed();
        waitForTip("SERVICE_VERSION_UPDATE_REQUIRED");
        assertEquals("one failure for one cancel", 1, failures());

        tap(login, R.id.rs_btn_login_google);
        playServicesDialog(first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Play store page", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent update = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // Returns OK from the store page, which the login screen answers by starting the sign-in
        // screen.
        shadowOf(login).receiveResult(update, Activity.RESULT_OK, null);
        waitFor("sign-in screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // The sign-in result carries the account's id, name and ID token; the id is what the
        // server is then checked for.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "g-update-77")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Uma")
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "id-token-77"));
        finishLogin(app, login);
        assertNotNull(server.users().findAccount("g-update-77"));
        assertEquals(1, failures());
    }
}
