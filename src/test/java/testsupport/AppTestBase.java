package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.runtime.SDKInterface;
import com.dorverio.sdk.wrapper.utils.SysWebView;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.dorverio.sdk.wrapper.utils.NetUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import sdk.net.http.client.core.base.HttpManager;
import standin.server.StandInServer;

/**
 * Runs the app as its users run it: the stand-in server on loopback, the hosts the code names
 * pointed at it, and the activities the app starts launched the way Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    protected static StandInServer server;
    /** The activity that made each start, as Android's activity manager keeps it for the result. */
    private static final Map<Intent.FilterComparison, Context> starters = new ConcurrentHashMap<>();

    @Before
    public void setUpStandIns() throws Exception {
        resetSingletons();
        if (server == null) {
            server = new StandInServer();
            server.start();
        }
        HttpManager.initClient(server.rewritingClient(new OkHttpClient()));
        NetUtils.GameHost = server.url("/openapi.php");
        NetUtils.GameHosts = new String[]{NetUtils.GameHost, NetUtils.GameHost};
        NetUtils.HostIdx = 0;
        ShadowLog.clear();
        starters.clear();
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                starters.put(new Intent.FilterComparison(new Intent(intent)), who);
                return null;
            }
        });
    }

    /** Drops the singletons of the app's classes, so each test starts as a fresh process would. */
    private static void resetSingletons() throws Exception {
        List<String> names = new ArrayList<>();
        collect(new File("target/classes/com/solrotra"), "com.solrotra", names);
        collect(new File("target/classes/com/dorverio"), "com.dorverio", names);
        for (String name : names) {
            Class<?> type = Class.forName(name, false, AppTestBase.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static void collect(File dir, String pkg, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, pkg + "." + f.getName(), out);
            } else if (f.getName().endsWith(".class")) {
                out.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the launcher activity and waits for SDK init (1001). */
    protected RuntimeActivity startApp() {
        ActivityController<RuntimeActivity> controller = Robolectric.buildActivity(RuntimeActivity.class).setup();
        waitFor("init success", () -> logged("init success"));
        return controller.get();
    }

    /** Logs in as guest on the login screen the start shows, and waits for the game page. */
    protected static void loginAsGuest(RuntimeActivity activity) {
        tapGuestLogin(activity);
        waitFor("game page loaded", () -> logged("load game "));
    }

    /** From the login screen the start shows: checks the agreement, taps guest, hands the result back. */
    protected static void tapGuestLogin(RuntimeActivity activity) {
        RSLoginActivity login = launchStarted(activity, RSLoginActivity.class);
        ((CheckBox) login.findViewById(R.id.rs_cb_login_agreements_check)).setChecked(true);
        click(login, R.id.rs_btn_login_guest);
        waitFor("login finished", login::isFinishing);
        returnResult(activity, login);
    }

    /** The game's SysWebView. */
    protected static SysWebView gameView(RuntimeActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (SysWebView) content.getChildAt(0);
    }

    /** The page's sdkInterface bridge object. */
    protected static SDKInterface bridge(RuntimeActivity activity) {
        return (SDKInterface) shadowOf(gameView(activity)).getJavascriptInterface("sdkInterface");
    }

    /** True when RuntimeActivity logged a line containing text. */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RuntimeActivity")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The JavaScript calls the app made on the game page. */
    protected static List<String> jsCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RuntimeActivity")) {
            if (item.msg.startsWith("call js ")) {
                calls.add(item.msg.substring(8));
            }
        }
        return calls;
    }

    /** Launches the activity that from started for a result, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launchStarted(Activity from, Class<T> type) {
        waitFor(type.getSimpleName() + " started", () -> peekStarted(from, type) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent peekStarted(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(type.getName()) ? intent : null;
    }

    /**
     * Hands a finished activity's result back to from, as Android does: only when from started it
     * and is not finishing.
     */
    protected static void returnResult(Activity from, Activity finished) {
        Intent started = new Intent(finished.getIntent());
        if (starters.get(new Intent.FilterComparison(started)) != from || from.isFinishing()) {
            return;
        }
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
