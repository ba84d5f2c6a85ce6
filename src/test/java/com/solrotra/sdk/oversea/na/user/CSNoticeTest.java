/*
 * Checks the customer-service new-message flag that the SDK polls from the backend after login.
 * When a message is found, the game gets result 9001 and RastarSdkUser records the flag. The float
 * window then marks its second menu item and lights a red point on the ball. Opening customer
 * service clears both at once. The server flag is reset after each test.
 */
package com.solrotra.sdk.oversea.na.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AccountCentre.ball;
import static testsupport.AccountCentre.bindGoogle;
import static testsupport.AccountCentre.hasCode;
import static testsupport.AccountCentre.openByBall;
import static testsupport.AccountCentre.recordGameResults;
import static testsupport.AccountCentre.waitForPage;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.account.bind.email.AccountManagerFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import testsupport.AppTestBase;

/** The customer-service notice, polled from the backend after login. */
public class CSNoticeTest extends AppTestBase {

    @After
    public void noMessage() {
        // Reset after every test so that a message set in one test is not seen by the next.
        server.users().setCsNewMessage(false);
    }

    /** The red point on the ball, expanded or collapsed to the edge. */
    private static boolean redPoint(RuntimeActivity activity) {
        View ball = ball(activity);
        // Any of the three red-point views counts, because the ball shows a different one when
        // expanded or tucked against the left or right edge.
        return ball.findViewById(R.id.rs_iv_float_ball_red_point).getVisibility() == View.VISIBLE
                || ball.findViewById(R.id.rs_iv_float_ball_red_point_hide_left).getVisibility() == View.VISIBLE
                || ball.findViewById(R.id.rs_iv_float_ball_red_point_hide_right).getVisibility() == View.VISIBLE;
    }

    private static int csFlag(RSFloatWindowActivity w) {
        ListView menu = w.findViewById(R.id.rs_lv_fw_menu);
        // Position 1 of the menu is the customer-service item, and a view is built from the
        // adapter to read its flag.
        return menu.getAdapter().getView(1, null, menu).findViewById(R.id.rs_fl_iv_menu_flag).getVisibility();
    }

    @Test
    public void aNewMessageAtLoginTellsTheGameAndCustomerServiceClearsIt() throws Exception {
        // The flag is set before start, so the poll after login finds it.
        server.users().setCsNewMessage(true);
        RuntimeActivity activity = startApp();
        List<RastarResult> game = recordGameResults();
        loginAsGuest(activity);
        waitFor("9001", () -> hasCode(game, 9001));
        assertTrue(RastarSdkUser.getInstance().hasCSNewMsg());

        RSFloatWindowActivity w = openByBall(activity);
        waitForPage(w, AccountManagerFragment.class);
        assertEquals(View.VISIBLE, csFlag(w));
        ((ListView) w.findViewById(R.id.rs_lv_fw_menu)).performItemClick(null, 1, 1);
        assertFalse(RastarSdkUser.getInstance().hasCSNewMsg());
        assertEquals(View.INVISIBLE, csFlag(w));
    }

    @Test
    public void pollingLightsTheRedPointOfABoundAccountOnlyForANewMessage() throws Exception {
        RuntimeActivity activity = startApp();
        List<RastarResult> game = recordGameResults();
        loginAsGuest(activity);
        waitFor("float ball shown", () -> ball(activity) != null);
        RSFloatWindowActivity w = openByBall(activity);
        waitForPage(w, AccountManagerFragment.class);
        // The account is bound to Google first, because the red point is checked for a bound
        // account.
        bindGoogle(w, "g-cs-1");
        w.finish();
        // The stop callback is run after finish so that the float ball is shown on the game
        // activity again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(w);
        waitFor("ball back", () -> ball(activity) != null);
        assertFalse("bound, no message", redPoint(activity));

        server.users().setCsNewMessage(true);
        // Ten minutes of main looper time let a later poll run and pick up the message set just
        // above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor("next poll finds the message", () -> hasCode(game, 9001));
        assertTrue(redPoint(activity));
    }
}
