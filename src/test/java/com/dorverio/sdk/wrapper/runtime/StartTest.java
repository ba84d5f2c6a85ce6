package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import testsupport.AppTestBase;

/** W1: the launcher inits the SDK, shows the login screen, logs in and loads the game page. */
public class StartTest extends AppTestBase {

    @Test
    public void startLogsInAndLoadsTheGame() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        String page = shadowOf(gameView(activity)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url("/game/index.html")));
        assertTrue(page, page.contains("token="));
        assertEquals(page, activity.h5LoadUrl);
        assertNotNull(bridge(activity));
        assertNotNull(shadowOf(gameView(activity)).getJavascriptInterface("pushInterface"));
    }
}
