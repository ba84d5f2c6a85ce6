package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.google.gson.Gson;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Helpers for driving the login screens and reading what a login leaves behind. */
public abstract class LoginSupport extends AppTestBase {

    /** The login screen the start (or a switch) opened, with the agreement checked. */
    protected static RSLoginActivity openLogin(Activity from) {
        RSLoginActivity login = launchStarted(from, RSLoginActivity.class);
        ((CheckBox) login.findViewById(R.id.rs_cb_login_agreements_check)).setChecked(true);
        return login;
    }

    /** Waits for the login screen to close, hands its result back and waits for the game page. */
    protected static void finishLogin(RuntimeActivity app, RSLoginActivity login) {
        waitFor("login screen closed", login::isFinishing);
        returnResult(app, login);
        waitFor("game page loaded", () -> app.h5LoadUrl.contains("token="));
    }

    /**
     * Starts the app again as a new process would (the app's singletons dropped, its stored data
     * kept) and waits for SDK init.
     */
    protected RuntimeActivity restartApp() throws Exception {
        Method reset = AppTestBase.class.getDeclaredMethod("resetSingletons");
        reset.setAccessible(true);
        reset.invoke(null);
        ShadowLog.clear();
        return startApp();
    }

    /** Clicks the view, then runs what the click posted (a page change commits on the looper). */
    protected static void tap(Activity activity, int id) {
        click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last snackbar tip a screen showed, or null. */
    protected static String tip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : String.valueOf(((TextView) popup.getContentView()).getText());
    }

    /** Waits for a tip containing text. */
    protected static void waitForTip(String text) {
        waitFor("tip " + text, () -> tip() != null && tip().contains(text));
    }

    /** The last dialog shown, or null. */
    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The account the SDK stored, read back the way it is written. */
    protected static AccountInfo storedAccount() {
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("rs_account_data", Context.MODE_PRIVATE).getString("account_info", null);
        return stored == null ? null : new Gson().fromJson(SDKUtils.decodeSpecial(stored), AccountInfo.class);
    }

    /** The token the game page was loaded with. */
    protected static String pageToken(RuntimeActivity app) {
        return Uri.parse(app.h5LoadUrl).getQueryParameter("token");
    }

    /** The login-success banner's name label, or null when no banner is showing. */
    protected static TextView banner(Activity app) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            View name = view.findViewById(R.id.rs_tv_login_success_uname);
            if (name instanceof TextView) {
                return (TextView) name;
            }
        }
        return null;
    }

    /**
     * Records every result the SDK hands the game through the global callback from now on, still
     * passing each on to the game's own callback. Flows that took the callback earlier (the
     * start's login screen, a bind) report past the record.
     */
    protected static List<RastarResult> recordResults() throws Exception {
        Field field = RastarSdkCore.class.getDeclaredField("globalCallback");
        field.setAccessible(true);
        final RastarCallback game = (RastarCallback) field.get(RastarSdkCore.getInstance());
        final List<RastarResult> results = new CopyOnWriteArrayList<>();
        field.set(RastarSdkCore.getInstance(), (RastarCallback) result -> {
            results.add(result);
            game.onResult(result);
        });
        return results;
    }

    /** The first recorded result with the code, after waiting for it. */
    protected static RastarResult waitForResult(List<RastarResult> results, int code) {
        waitFor("result " + code, () -> results.stream().anyMatch(r -> r.code == code));
        return results.stream().filter(r -> r.code == code).findFirst().get();
    }

    /**
     * Solves the slider captcha dialog the way a user would: waits for its images, then drags the
     * block to the gap the stand-in drew.
     */
    protected static void solveSlider() {
        waitFor("captcha dialog", () -> lastDialog() != null && lastDialog().isShowing()
                && lastDialog().findViewById(R.id.rs_iv_captcha_dialog_slide_block) != null);
        Dialog dialog = lastDialog();
        View block = dialog.findViewById(R.id.rs_iv_captcha_dialog_slide_block);
        View track = dialog.findViewById(R.id.rsdk_rl_captcha_slider_content);
        waitFor("captcha images", block::isEnabled);
        String token = server.captcha().lastCaptchaToken();
        float target = server.captcha().gapRatio(token) * track.getWidth();
        long t = SystemClock.uptimeMillis();
        block.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
        block.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, target, 1, 0));
        block.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, target, 1, 0));
        waitFor("captcha closed", () -> !dialog.isShowing());
    }

    protected static void waitForLog(String text) {
        waitFor("log " + text, () -> logged(text));
    }
}
