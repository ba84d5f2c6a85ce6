/*
 * Checks the share-image, save-image and review bridge calls after a guest login. Each is judged
 * by the PNG file written under the external cache dir and by the JavaScript calls sent back to
 * the page.
 */
package com.dorverio.sdk.wrapper.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Test;
import testsupport.AppTestBase;

/** Share image and openGradeView: results come back to the page as JavaScript calls. */
public class ShareAndReviewTest extends AppTestBase {

    /**
     * The exact call the page receives after a share completes. The save-only test checks that it
     * never arrives.
     */
    private static final String SHARE_SUCCESS = "mx.SDKMgr.getInstance().reqShareSuccess()";

    /** A screenshot as the page hands it over: a PNG data URL. */
    private static String screenshot() {
        // A 64x48 solid red bitmap is enough. It is compressed as PNG, which ignores the quality
        // value, and base64-encoded with `NO_WRAP` so the data URL has no line breaks.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Where the bridge is expected to write the decoded screenshot: `DCIM/screenshot.png` under
     * the external cache dir.
     */
    private static File written(RuntimeActivity activity) {
        return new File(activity.getExternalCacheDir(), "DCIM/screenshot.png");
    }

    @Test
    public void shareImageWritesTheScreenshotAndSharesIt() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        bridge(activity).shareImage(screenshot(), "My hero");
        waitFor("share success", () -> jsCalls().contains(SHARE_SUCCESS));
        assertTrue(written(activity).length() > 0);
    }

    /** saveImage with an action other than 1 only writes the file. */
    @Test
    public void saveImageWithoutShareOnlyWritesTheFile() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        bridge(activity).saveImage(screenshot(), 2, "My hero");
        // Checked straight after `saveImage` with no wait, so the test relies on the write being
        // done by the time the call returns.
        assertTrue(written(activity).length() > 0);
        // Runs one second of main-looper time so that any share result already posted would have
        // arrived before its absence is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(jsCalls().contains(SHARE_SUCCESS));
    }

    @Test
    public void gradeViewRunsTheReviewFlow() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        bridge(activity).openGradeView();
        // The review flow reports back through `showScoreResult` with the argument 'google'.
        waitFor("score result", () -> jsCalls().contains("mx.SDKMgr.getInstance().showScoreResult('google')"));
    }
}
