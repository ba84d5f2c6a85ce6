// Stand-in for the game's server: openapi.php (the game page's URL, the package version) and the game's
// files under /game/ for loading and preloading, from a small in-memory file map.
package standin.server;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * <ul>
 * <li>GET /openapi.php?mod=mobilesync&amp;op=download&amp;randnum=..&amp;key=..&amp;cmd=101014&amp;...:
 * {"url": the game page} (default {@code url("/game/index.html")}).</li>
 * <li>GET /openapi.php?mod=gamemsg&amp;op=pfver&amp;...&amp;cmd=101012&amp;pf=..&amp;ver=..:
 * {"ver": the package version, "force": 0, "url": ""}.</li>
 * <li>key must be the MD5 hex of cmd + "YOUR_SIGN_SALT" + randnum (NetUtils.privateKey); otherwise
 * HTTP 403.</li>
 * <li>GET/HEAD /game/&lt;path&gt; : the file from the map (200), or 404. The map starts with a small
 * index.html.</li>
 * </ul>
 */
public class GameServerEndpoints implements Endpoint {

    public static final String OPENAPI = "/openapi.php";
    public static final String GAME = "/game/";

    static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private final StandInServer server;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private String gameUrl;
    private String pkgVersion = "1.0.9";

    GameServerEndpoints(StandInServer server) {
        this.server = server;
        files.put("index.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Game</title></head>"
                + "<body><h3>Game page (stand-in server)</h3></body></html>").getBytes(Charset.forName("UTF-8")));
    }

    /* ------------------------------ test hooks ------------------------------ */

    /** A file under /game/: path "res/a.png" or "/game/res/a.png". null content removes it. */
    public synchronized void putStaticFile(String path, byte[] content) {
        String key = relative(path);
        if (content == null) {
            files.remove(key);
        } else {
            files.put(key, content);
        }
    }

    /** The files' paths under /game/. */
    public synchronized List<String> staticFiles() {
        return new ArrayList<>(files.keySet());
    }

    /** The URL the download request answers (default: this server's /game/index.html). */
    public synchronized void setGameUrl(String url) {
        this.gameUrl = url;
    }

    public synchronized String gameUrl() {
        return gameUrl != null ? gameUrl : server.url(GAME + "index.html");
    }

    /** The version the pfver request answers. */
    public synchronized void setPkgVersion(String version) {
        this.pkgVersion = version;
    }

    /* ------------------------------ endpoints ------------------------------ */

    @Override
    public MockResponse handle(Call c) {
        if (c.is(OPENAPI)) {
            if (!Codec.md5(c.param("cmd") + SIGN_SALT + c.param("randnum")).equals(c.param("key"))) {
                return Envelope.json("{\"error\":\"key error\"}").setResponseCode(403);
            }
            String mod = c.param("mod");
            String op = c.param("op");
            if ("mobilesync".equals(mod) && "download".equals(op)) {
                JsonObject o = new JsonObject();
                o.addProperty("url", gameUrl());
                return Envelope.json(Envelope.GSON.toJson(o));
            }
            if ("gamemsg".equals(mod) && "pfver".equals(op)) {
                JsonObject o = new JsonObject();
                synchronized (this) {
                    o.addProperty("ver", pkgVersion);
                }
                o.addProperty("force", 0);
                o.addProperty("url", "");
                return Envelope.json(Envelope.GSON.toJson(o));
            }
            return Envelope.json("{\"error\":\"unknown request\"}").setResponseCode(404);
        }
        if (c.path().startsWith(GAME) && ("GET".equals(c.method()) || "HEAD".equals(c.method()))) {
            byte[] content;
            synchronized (this) {
                content = files.get(relative(c.path()));
            }
            if (content == null) {
                return new MockResponse().setResponseCode(404).setBody("not found");
            }
            if ("HEAD".equals(c.method())) {
                return new MockResponse().setResponseCode(200)
                        .setHeader("Content-Type", contentType(c.path()))
                        .setHeader("Content-Length", content.length);
            }
            return Envelope.bytes(content, contentType(c.path()));
        }
        return null;
    }

    private static String relative(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        if (p.startsWith(GAME)) {
            p = p.substring(GAME.length());
        } else {
            p = p.substring(1);
        }
        return p;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".html") || p.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        if (p.endsWith(".js")) {
            return "application/javascript";
        }
        if (p.endsWith(".json")) {
            return "application/json";
        }
        if (p.endsWith(".css")) {
            return "text/css";
        }
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }
}
