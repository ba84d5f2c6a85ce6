package com.dorverio.sdk.wrapper.runtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import testsupport.AppTestBase;

/**
 * The start command (not a test; Surefire's default patterns leave it out):
 * {@code mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * It does the host's part: starts the stand-in server, points the app's hosts at it, launches
 * RuntimeActivity, and taps through the login screen the app shows. It prints what the app did and
 * writes target/runapp-login.png and target/runapp-game.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        print("stand-in server on " + server.url("/"));
        RuntimeActivity activity = startApp();
        print("init result 1001, onInitSuccess");

        RSLoginActivity login = launchStarted(activity, RSLoginActivity.class);
        print("screen shown: " + login.getClass().getSimpleName() + " (no stored account)");
        save(shot(login), "target/runapp-login.png");
        ((CheckBox) login.findViewById(R.id.rs_cb_login_agreements_check)).setChecked(true);
        click(login, R.id.rs_btn_login_guest);
        print("tapped: agreement, guest login");
        waitFor("login finished", login::isFinishing);
        returnResult(activity, login);
        waitFor("game page loaded", () -> logged("load game "));

        print("login result 2001, onLoginSuccess");
        print("game page from the game server: " + activity.h5LoadUrl);
        print("loaded in SysWebView: " + shadowOf(gameView(activity)).getLastLoadedUrl());
        print("bridges: sdkInterface=" + (bridge(activity) != null) + ", pushInterface="
                + (shadowOf(gameView(activity)).getJavascriptInterface("pushInterface") != null));
        Bitmap game = shot(activity);
        // Robolectric's WebView draws no web content, so the host writes the loaded URL as a caption.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(13);
        paint.setColor(Color.DKGRAY);
        Canvas canvas = new Canvas(game);
        String caption = "[RunApp caption] SysWebView loaded: " + activity.h5LoadUrl;
        for (int i = 0, y = game.getHeight() - 90; i < caption.length(); i += 44, y += 18) {
            canvas.drawText(caption.substring(i, Math.min(caption.length(), i + 44)), 12, y, paint);
        }
        save(game, "target/runapp-game.png");
    }

    private static void print(String line) {
        System.out.println("[RunApp] " + line);
    }

    /**
     * Draws the activity's decor view into a bitmap, then the activity's sub-panel windows (the
     * login banner, the float ball) where the window manager places them.
     */
    private static Bitmap shot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View panel = windows.getRootView(name);
            if (name.startsWith("SubPanel:") && name.contains(activity.getClass().getName()) && panel.isShown()) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
                Rect at = new Rect();
                Gravity.apply(lp.gravity, panel.getWidth(), panel.getHeight(),
                        new Rect(0, 0, decor.getWidth(), decor.getHeight()), lp.x, lp.y, at);
                canvas.save();
                canvas.translate(at.left, at.top);
                panel.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("screenshot: " + path);
    }
}
