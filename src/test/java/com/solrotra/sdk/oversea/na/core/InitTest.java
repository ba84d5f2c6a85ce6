/*
 * Starts the app and checks that the SDK inits: the init request's ids, versions and signature,
 * and a HEAD probe to the main host.
 */
package com.solrotra.sdk.oversea.na.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;

import org.junit.Test;
import standin.server.Codec;
import standin.server.Recorded;
import testsupport.AppTestBase;

/** SDK init from the app's start. */
public class InitTest extends AppTestBase {

    @Test
    public void startInitsTheSdkAgainstTheBackend() {
        // Cleared first so the request lists hold only what this start sends.
        server.clearRequests();
        RuntimeActivity activity = startApp();
        assertNotNull(activity);
        assertTrue(RastarSdkCore.getInstance().isInitSuccess());
        Recorded init = server.lastRequest("/v1/init/index/");
        assertNotNull("init request sent", init);
        assertEquals("102781", init.param("app_id"));
        assertEquals("101", init.param("cch_id"));
        assertEquals("1", init.param("md_id"));
        assertEquals("4.3.8.1", init.param("sdk_ver"));
        assertNotNull(init.param("device_id"));
        assertNotNull(init.param("app_ver"));
        // The sign is recomputed from the received params with the server's app key, so any param
        // that differs from what was signed fails here.
        assertEquals(Codec.sign(init.params, server.appKey()), init.param("sign"));
        assertTrue("probe sent", server.requests("/").stream()
                .anyMatch(r -> r.method.equals("HEAD") && "sy.game-sdk.example".equals(r.host)));
    }
}
