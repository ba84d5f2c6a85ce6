/*
 * Drives the exit dialog from a logged-in guest session and checks both of its layouts and both of
 * its outcomes. showExitDialog asks the page bridge to open the dialog and returns the newest
 * ExitDialog once it is showing. The tests then click its buttons or its image and inspect the
 * dialog and the activity. The server's exit-image flag is shared between tests, so noExitImage
 * switches it off after each one.
 */
package com.solrotra.sdk.oversea.en.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import standin.server.WebEndpoints;
import testsupport.AppTestBase;

/** The page's showExitDialog shows the exit dialog; confirm exits the app, continue keeps it. */
public class ExitDialogTest extends AppTestBase {

    /**
     * Runs after every test, so a test that turned the exit image on cannot leave it on for the
     * next test, which expects the text tips instead.
     */
    @After
    public void noExitImage() {
        server.web().setExitImage(false);
    }

    private static ExitDialog showExitDialog(RuntimeActivity activity) {
        bridge(activity).showExitDialog();
        // The cast below is reached only after the wait has seen an ExitDialog that is already
        // showing, so it never meets another kind of dialog.
        waitFor("exit dialog", () -> ShadowDialog.getLatestDialog() instanceof ExitDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (ExitDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmExitsAndContinueKeepsTheGame() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        ExitDialog dialog = showExitDialog(activity);
        // Without an exit image the text tips are visible and the image view is gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rs_tv_exit_tips).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rs_iv_exit_image).getVisibility());
        // Continue only dismisses the dialog and keeps the activity from finishing.
        dialog.findViewById(R.id.rs_btn_exit_continue_game).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second call builds and shows the dialog again after the first one was dismissed.
        dialog = showExitDialog(activity);
        dialog.findViewById(R.id.rs_btn_exit_confirm_exit).performClick();
        // Waits for the exit log line first, so the finishing check runs only once the exit has
        // gone through.
        waitFor("exit success", () -> logged("exit success"));
        assertTrue(activity.isFinishing());
    }

    /** With an image in the init data the dialog shows it, and a tap opens its target page. */
    @Test
    public void exitImageOpensItsTarget() {
        // Turned off again by noExitImage once the test ends.
        server.web().setExitImage(true);
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        ExitDialog dialog = showExitDialog(activity);
        ImageView image = dialog.findViewById(R.id.rs_iv_exit_image);
        // With an image, the tips text is hidden, which is the reverse of the case above.
        assertEquals(View.GONE, dialog.findViewById(R.id.rs_tv_exit_tips).getVisibility());
        // Waits for a drawable to arrive, so the click below lands on a loaded image and not on an
        // empty view.
        waitFor("image loaded", () -> image.getDrawable() != null);
        image.performClick();
        // The tap starts an ACTION_VIEW intent for the server's news URL, closes the dialog and
        // keeps the app running.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url(WebEndpoints.NEWS), opened.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
