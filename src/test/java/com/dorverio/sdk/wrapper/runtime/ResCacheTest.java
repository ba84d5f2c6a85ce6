/*
 * Exercises the resource cache the page drives through the bridge. Preloading downloads listed
 * files from a host into the cache directory and reports each file to the page. The WebView client
 * then serves those files from the cache. A Wi-Fi limit holds downloads until a connectivity
 * broadcast shows Wi-Fi. Malformed requests do nothing. tryFixFiles checks cached files against
 * given MD5s, deletes mismatches and reports both lists to the page. Results are read back from
 * the recorded JavaScript calls and from the files under the cache's localPath.
 */
package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceResponse;

import com.dorverio.sdk.wrapper.utils.SysWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.server.Codec;
import testsupport.AppTestBase;

/** The page preloads the game's files into the cache, is served from it, and repairs it. */
public class ResCacheTest extends AppTestBase {

    private static final byte[] PNG = "png-bytes".getBytes(StandardCharsets.UTF_8);
    private static final byte[] JSON = "{\"level\":1}".getBytes(StandardCharsets.UTF_8);

    private RuntimeActivity startGame() {
        server.putStaticFile("res/a.png", PNG);
        server.putStaticFile("res/b.json", JSON);
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        return activity;
    }

    /**
     * Joins every recorded respPreLoadProgress call into one string so a test can search it or
     * print it in a failure message.
     */
    private static String progress() {
        return jsCalls().stream().filter(c -> c.contains("respPreLoadProgress")).collect(Collectors.joining("\n"));
    }

    /**
     * Resolves a path against the cache's localPath, the directory where downloaded files are
     * stored.
     */
    private static File cached(String path) {
        return new File(ResCacheControl.getInstance().localPath, path);
    }

    /** StartPreLoad fetches the files into the cache with progress calls; the page is then served from it. */
    @Test
    public void preloadCachesTheFilesAndThePageIsServedFromTheCache() throws Exception {
        RuntimeActivity activity = startGame();
        SDKInterface sdk = bridge(activity);
        sdk.setDownLoadMaxThread(2);
        String files = "{\"host\":\"" + server.url("/game") + "\",\"fileNames\":[\"res/a.png\",\"res/b.json\"],\"isWifiLimit\":0}";
        // StartPreLoad returns the number of listed file names, here 2.
        assertEquals(2, sdk.StartPreLoad(files));
        // Each progress call ends with done and total counts, as in ('res/b.json',true,1,1), so
        // ",2,2)" means the second of two files has finished.
        waitFor("two progress calls", () -> progress().contains(",2,2)"));
        assertTrue(progress(), progress().contains("respPreLoadProgress('res/a.png',true,"));
        assertTrue(progress(), progress().contains("respPreLoadProgress('res/b.json',true,"));
        assertTrue(sdk.isFileCached("res/a.png") && sdk.isFileCached("res/b.json"));
        assertFalse(sdk.isFileCached("res/c.png"));
        // Only uncached names are returned, each followed by a comma and in input order, so a.png,
        // c.png, b.json gives "res/c.png,".
        assertEquals("res/c.png,", sdk.getNoCacheFiles("{\"fileNames\":[\"res/a.png\",\"res/c.png\",\"res/b.json\"]}"));

        SysWebView view = gameView(activity);
        // A request under the preload host is answered from the cache, with the MIME type taken
        // from the .png extension.
        WebResourceResponse served = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, server.url("/game/res/a.png"));
        assertEquals("image/png", served.getMimeType());
        assertArrayEquals(PNG, readAll(served));
        // An uncached file gives null, which leaves the WebView to fetch it from the network
        // itself.
        assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, server.url("/game/res/c.png")));
    }

    /** Wi-Fi-limited downloads wait for Wi-Fi; then the preload (even at 3 KB/s) and the page's uncached request are cached. */
    @Test
    public void wifiLimitedDownloadsWaitForWifi() {
        RuntimeActivity activity = startGame();
        server.putStaticFile("res/c.png", PNG);
        SDKInterface sdk = bridge(activity);
        // Without "isWifiLimit", the preload waits for Wi-Fi; the host here ends with a slash and
        // still maps to the same files.
        assertEquals(1, sdk.StartPreLoad("{\"host\":\"" + server.url("/game/") + "\",\"fileNames\":[\"res/b.json\"],\"limitSpeed\":3}"));
        SysWebView view = gameView(activity);
        // The uncached request still gets null, but the test later expects the cache to store this
        // file once Wi-Fi is up.
        assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, server.url("/game/res/c.png")));
        // After 1.5 s without Wi-Fi there must be no progress call and no request for c.png.
        waitAWhile();
        assertEquals("", progress());
        assertEquals(0, server.requests("/game/res/c.png").size());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network and broadcasts the connectivity change so the
        // waiting downloads resume.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("preload on wifi", () -> progress().contains("respPreLoadProgress('res/b.json',true,1,1)"));
        waitFor("page request cached", () -> sdk.isFileCached("res/c.png"));
    }

    /** Malformed or incomplete JSON starts nothing and answers 0 or "". */
    @Test
    public void malformedJsonStartsNothing() {
        RuntimeActivity activity = startGame();
        SDKInterface sdk = bridge(activity);
        // Broken JSON and JSON without "fileNames" both start nothing and return 0.
        assertEquals(0, sdk.StartPreLoad("{host"));
        assertEquals(0, sdk.StartPreLoad("{\"host\":\"" + server.url("/game") + "\"}"));
        // A top-level array instead of an object gives "".
        assertEquals("", sdk.getNoCacheFiles("[\"res/a.png\"]"));
        // A path that climbs out of the cache directory is reported as not cached.
        assertFalse(sdk.isFileCached("../shared_prefs"));
        // A "files" key instead of "infos", and broken JSON, must both stay silent, so the page
        // sees no call at all.
        sdk.tryFixFiles("{\"files\":[]}");
        sdk.tryFixFiles("{infos");
        waitAWhile();
        assertEquals("[]", jsCalls().toString());
    }

    /** tryFixFiles deletes the files whose MD5 differs and calls the page with both lists. */
    @Test
    public void tryFixFilesDeletesTheBadFilesAndReportsBothLists() throws Exception {
        RuntimeActivity activity = startGame();
        SDKInterface sdk = bridge(activity);
        sdk.StartPreLoad("{\"host\":\"" + server.url("/game") + "\",\"fileNames\":[\"res/a.png\",\"res/b.json\"],\"isWifiLimit\":0}");
        waitFor("preloaded", () -> progress().contains(",2,2)"));

        // a.png's MD5 matches its cached bytes "png-bytes" and b.json's does not, so only b.json
        // should be deleted.
        sdk.tryFixFiles("{\"infos\":[{\"file\":\"res/a.png\",\"md5\":\"" + Codec.md5("png-bytes") + "\"},"
                + "{\"file\":\"res/b.json\",\"md5\":\"" + Codec.md5("stale") + "\"}]}");
        // The first list holds the deleted files and the second the files that passed, each name
        // quoted and followed by a comma.
        waitFor("fix result", () -> jsCalls().contains("mx.SDKMgr.getInstance().respTryFixFiles(['res/b.json',],['res/a.png',])"));
        assertTrue(cached("res/a.png").exists());
        assertFalse(cached("res/b.json").exists());
        // After deletion b.json counts as uncached again.
        assertEquals("res/b.json,", sdk.getNoCacheFiles("{\"fileNames\":[\"res/a.png\",\"res/b.json\"]}"));
    }

    /** A missing file counts as fine; an entry without "md5" fails the batch with the error call. */
    @Test
    public void tryFixFilesErrorsOnAnEntryWithoutMd5() {
        RuntimeActivity activity = startGame();
        SDKInterface sdk = bridge(activity);
        // A file missing from the cache is reported as passing, whatever its MD5 value.
        sdk.tryFixFiles("{\"infos\":[{\"file\":\"res/none.png\",\"md5\":\"00\"}]}");
        waitFor("fix result", () -> jsCalls().contains("mx.SDKMgr.getInstance().respTryFixFiles([],['res/none.png',])"));
        // An entry with no "md5" key makes the whole call answer with respTryFixFilesError instead
        // of the two lists.
        sdk.tryFixFiles("{\"infos\":[{\"file\":\"res/a.png\"}]}");
        waitFor("error call", () -> jsCalls().contains("mx.SDKMgr.getInstance().respTryFixFilesError()"));
    }

    /**
     * Lets 1.5 s pass by polling the clock, giving background work time to show it did nothing.
     */
    private static void waitAWhile() {
        long until = System.currentTimeMillis() + 1500;
        waitFor("a while", () -> System.currentTimeMillis() > until);
    }

    /**
     * Reads the served stream to its end in 1 KB chunks, then closes it, and returns every byte.
     */
    private static byte[] readAll(WebResourceResponse response) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = response.getData().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        response.getData().close();
        return out.toByteArray();
    }
}
