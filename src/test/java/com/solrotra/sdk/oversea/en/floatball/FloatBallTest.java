/*
 * Tests the float ball that appears over the game after a guest login: when it shows and hides,
 * how a drag snaps and saves its position, and how a drop on the hide area leads to a confirm
 * dialog. touch feeds one MotionEvent to the ball and drains the main looper, so the ball's posted
 * work has run before the next step. hideTarget searches the window manager's views for an
 * attached hide icon. ball, openByBall and waitForPage are static helpers from AccountCentre.
 */
package com.solrotra.sdk.oversea.en.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AccountCentre.ball;
import static testsupport.AccountCentre.openByBall;
import static testsupport.AccountCentre.waitForPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.account.bind.email.AccountManagerFragment;
import com.solrotra.sdk.oversea.en.floatwindow.HideBallDialog;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import testsupport.AppTestBase;

/** The float ball over the game after login. */
public class FloatBallTest extends AppTestBase {

    /**
     * Sends one pointer event at (x, y), using the same down time and event time. It then recycles
     * the event and idles the main looper, so the caller sees the ball after it has handled the
     * event.
     */
    private static void touch(View ball, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks every view that the shadow window manager holds and returns the hide icon only from a
     * window that is still attached, so a removed hide area counts as absent. Returns null when no
     * view matches.
     */
    private static View hideTarget(RuntimeActivity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            View icon = v.findViewById(R.id.rs_iv_float_ball_hide_icon);
            if (icon != null && v.isAttachedToWindow()) {
                return icon;
            }
        }
        return null;
    }

    @Test
    public void ballShowsAfterLoginAndATapOpensTheAccountPage() {
        RuntimeActivity activity = startApp();
        assertNull(ball(activity));
        loginAsGuest(activity);
        waitFor("float ball shown", () -> ball(activity) != null);
        // a guest has nothing bound: the red point asks for a bind
        assertEquals(View.VISIBLE, ball(activity).findViewById(R.id.rs_iv_float_ball_red_point).getVisibility());

        // Opening the account centre from the ball hides the ball while that window is up.
        RSFloatWindowActivity w = openByBall(activity);
        waitForPage(w, AccountManagerFragment.class);
        assertNull("hidden while the account centre is open", ball(activity));
        w.finish();
        // onStop is called through the instrumentation, so the finished window activity reaches
        // the stop step after which the ball is expected to come back.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(w);
        waitFor("ball back when it closes", () -> ball(activity) != null);
    }

    @Test
    public void pauseHidesTheBallAndResumeBringsItBack() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        waitFor("float ball shown", () -> ball(activity) != null);
        // Pause and resume are invoked directly on the game activity, and the ball must follow
        // each of them.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        waitFor("ball hidden on pause", () -> ball(activity) == null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        waitFor("ball back on resume", () -> ball(activity) != null);
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndSavesThePosition() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        waitFor("float ball shown", () -> ball(activity) != null);
        View ball = ball(activity);
        int width = ScreenUtils.getScreenWidth(activity);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The ball starts at the left edge, x 0. Its starting y is kept to check the vertical
        // move.
        assertEquals(0, lp.x);
        int y = lp.y;

        // Down at y+10 and moves to y+50 shift the ball down by 40, so the expected y is y+40. The
        // final x of width-60 lies past the middle of the screen, so the ball snaps to the right
        // edge with x equal to the screen width. For example, a drop at 1020 on a 1080-wide screen
        // ends with lp.x at 1080.
        touch(ball, MotionEvent.ACTION_DOWN, 10, y + 10);
        touch(ball, MotionEvent.ACTION_MOVE, 60, y + 50);
        touch(ball, MotionEvent.ACTION_MOVE, width - 60, y + 50);
        touch(ball, MotionEvent.ACTION_UP, width - 60, y + 50);

        lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(width, lp.x);
        assertEquals(y + 40, lp.y);
        // The snapped position is saved under rs_sdk_config with keys whose x and y differ in
        // case. The -1 defaults make a missing key fail the check.
        SharedPreferences sp = activity.getSharedPreferences("rs_sdk_config", Context.MODE_PRIVATE);
        assertEquals(width, sp.getInt("rs_float_ball_X", -1));
        assertEquals(y + 40, sp.getInt("rs_float_ball_y", -1));
        // The hide area shown during the drag must be detached again after the drop.
        assertNull("tip gone after the drop", hideTarget(activity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dropOnTheHideAreaAsksAndHidesTheBall() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        waitFor("float ball shown", () -> ball(activity) != null);
        View ball = ball(activity);
        int y = ((WindowManager.LayoutParams) ball.getLayoutParams()).y;

        touch(ball, MotionEvent.ACTION_DOWN, 10, y + 10);
        // The first move brings up the hide area. Its on-screen bounds are then read so the drop
        // can land on its centre.
        touch(ball, MotionEvent.ACTION_MOVE, 60, y + 60);
        View target = hideTarget(activity);
        assertNotNull("hide area shown while dragging", target);
        Rect bounds = new Rect();
        target.getGlobalVisibleRect(bounds);
        // The bounds are printed in the failure message when they come out empty.
        assertTrue(bounds.toString(), !bounds.isEmpty());
        touch(ball, MotionEvent.ACTION_MOVE, bounds.centerX(), bounds.centerY());
        touch(ball, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());

        // A drop on the hide area opens HideBallDialog instead of snapping. The looper is idled
        // before the button is read, so the dialog has been laid out.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HideBallDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        TextView hide = ShadowDialog.getLatestDialog().findViewById(R.id.rs_fw_hide_confirm);
        assertEquals("drawn wide enough for one line", 1, hide.getLineCount());
        // Confirming removes the ball at once, so no wait comes before the null check.
        hide.performClick();
        assertNull(ball(activity));
    }
}
