package com.solrotra.sdk.oversea.na.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;

import org.junit.Test;
import standin.server.Recorded;
import testsupport.AppTestBase;

/** S1: SDK init from the app's start. */
public class InitTest extends AppTestBase {

    @Test
    public void startInitsTheSdkAgainstTheBackend() {
        RuntimeActivity activity = startApp();
        assertNotNull(activity);
        assertTrue(RastarSdkCore.getInstance().isInitSuccess());
        Recorded init = server.lastRequest("/v1/init/index/");
        assertNotNull("init request sent", init);
        assertEquals("102781", init.param("app_id"));
        assertEquals("101", init.param("cch_id"));
        assertNotNull(init.param("sign"));
        assertTrue("probe sent", server.requests().stream().anyMatch(r -> r.method.equals("HEAD")));
    }
}
