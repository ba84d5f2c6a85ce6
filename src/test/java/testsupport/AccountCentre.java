package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.account.bind.email.SuccessFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float ball, the account centre's pages and the results the game receives. */
public final class AccountCentre {

    private AccountCentre() {
    }

    /** The float ball's view while it is on the host's window manager, else null. */
    public static View ball(Activity host) {
        ShadowWindowManagerImpl wm = Shadow.extract(host.getWindowManager());
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.rs_iv_float_ball_icon) != null && v.isAttachedToWindow()) {
                return v;
            }
        }
        return null;
    }

    /** Taps the float ball and launches the account centre it starts. */
    public static RSFloatWindowActivity openByBall(Activity host) {
        AppTestBase.waitFor("float ball shown", () -> ball(host) != null);
        ball(host).performClick();
        return AppTestBase.launchStarted(host, RSFloatWindowActivity.class);
    }

    /** On the account page: binds a Google account through the sign-in screen, up to the success page. */
    public static void bindGoogle(RSFloatWindowActivity w, String googleId) {
        w.findViewById(R.id.rs_ll_float_account_manager_google).performClick();
        AppTestBase.waitFor("sign-in screen", () -> shadowOf(w).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(w).getNextStartedActivityForResult().intent;
        Intent account = new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, googleId)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Player " + googleId)
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "id-token-" + googleId);
        shadowOf(w).receiveResult(signIn, Activity.RESULT_OK, account);
        waitForPage(w, SuccessFragment.class);
    }

    /** The page on top of the account centre. */
    public static Fragment page(RSFloatWindowActivity w) {
        return w.getSupportFragmentManager().findFragmentById(R.id.rs_fl_fw_container);
    }

    /** Waits until the page on top is a type whose view exists. */
    public static <T extends Fragment> T waitForPage(RSFloatWindowActivity w, Class<T> type) {
        AppTestBase.waitFor(type.getSimpleName(), () -> type.isInstance(page(w)) && page(w).getView() != null);
        return type.cast(page(w));
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        return ((TextView) view).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Records every result the SDK hands the game from now on; the game's callback still gets
     * each. The SDK holds the game's callback in the core and in the user centre.
     */
    public static List<RastarResult> recordGameResults() throws Exception {
        List<RastarResult> results = new CopyOnWriteArrayList<>();
        Object userCore = field(RastarSdkUser.getInstance(), "userCore");
        final RastarCallback game = (RastarCallback) field(RastarSdkCore.getInstance(), "globalCallback");
        RastarCallback recorder = new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                results.add(result);
                game.onResult(result);
            }
        };
        setField(RastarSdkCore.getInstance(), "globalCallback", recorder);
        setField(userCore, "callback", recorder);
        return results;
    }

    public static boolean hasCode(List<RastarResult> results, int code) {
        for (RastarResult r : results) {
            if (r.code == code) {
                return true;
            }
        }
        return false;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
