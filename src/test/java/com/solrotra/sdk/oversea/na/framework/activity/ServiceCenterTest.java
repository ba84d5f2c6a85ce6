/*
 * Opens the customer service page after a guest login and plays the web engine by hand, calling
 * the WebView's client callbacks directly. takeLoad consumes each load so the next one can be told
 * apart, and callJs reaches the page's bridge object through reflection. One test checks the URL,
 * the loading dialog's percent text and the refresh and close calls; the other leaves every load
 * unfinished and checks that the page gives up after four loads.
 */
package com.solrotra.sdk.oversea.na.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.server.WebEndpoints;
import testsupport.AppTestBase;

/** The page's openServiceCenter opens the customer service page from the init data. */
public class ServiceCenterTest extends AppTestBase {

    private ServiceCenterActivity open() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        bridge(activity).openServiceCenter();
        return launchStarted(activity, ServiceCenterActivity.class);
    }

    /** Plays the web engine taking one load request; returns its URL. */
    private static String takeLoad(WebView web) {
        waitFor("page load", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // Clearing the shadow's last URL makes getLastLoadedUrl null until the next load, so a
        // reload of the same URL is still seen and the final check can find none.
        ReflectionHelpers.setField(shadowOf(web), "lastUrl", null);
        return url;
    }

    /** Calls a method of a page's bridge object, as the page's JavaScript does. */
    private static void callJs(Object bridge, String method) {
        try {
            Method m = bridge.getClass().getMethod(method);
            // Only methods with this annotation are reachable from page JavaScript, so the check
            // keeps the call faithful to the page.
            assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
            m.setAccessible(true);
            // Reflection failures become assertion errors, so tests need not declare them.
            m.invoke(bridge);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first text in a view tree. */
    private static String text(View view) {
        // Depth first, children in order; returns null when the tree holds no TextView.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void serviceCenterShowsThePageWithItsProgress() {
        ServiceCenterActivity page = open();
        WebView web = page.findViewById(R.id.rastar_sdk_service_center_webview);
        String url = takeLoad(web);
        assertTrue(url, url.startsWith(server.url(WebEndpoints.KF)));
        assertTrue(url, url.contains("access_token=" + RastarSdkUser.getInstance().getAccountInfo().getAccess_token()));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Starting the load shows a loading dialog, which the progress callback fills and
        // onPageFinished dismisses.
        client.onPageStarted(web, url, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 45);
        assertEquals("45%", text(loading.getWindow().getDecorView()));
        client.onPageFinished(web, url);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());

        // the page asks to refresh (a new load), then to close
        Object js = shadowOf(web).getJavascriptInterface("webUtils");
        callJs(js, "enRefresh");
        assertEquals(url, takeLoad(web));
        callJs(js, "enClose");
        waitFor("page closed", page::isFinishing);
    }

    @Test
    public void pageThatNeverLoadsIsTriedThreeMoreTimesThenClosed() {
        ServiceCenterActivity page = open();
        WebView web = page.findViewById(R.id.rastar_sdk_service_center_webview);
        // The first load and three retries, each started and then left 5 s without onPageFinished;
        // the page stays open through all four.
        for (int i = 0; i < 4; i++) {
            shadowOf(web).getWebViewClient().onPageStarted(web, takeLoad(web), null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(page.isFinishing());
        }
        waitFor("page closed", page::isFinishing);
        // Closing is announced with the network exception toast.
        assertEquals(page.getString(R.string.rastar_sdk_network_exception), ShadowToast.getTextOfLatestToast());
        assertNull("no fifth try", shadowOf(web).getLastLoadedUrl());
    }
}
