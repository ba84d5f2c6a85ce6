// Stand-in for the SDK's backend (init, accounts, codes, captcha, orders, logs, long connection, translation)
// and the game's server (openapi.php, game files): one plain server on this machine's loopback, in-memory state.
package standin.server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The stand-in server: a MockWebServer on 127.0.0.1 (random port) whose dispatcher hands each
 * request to the endpoint groups.
 * <p>
 * Wiring a client to it: {@link #interceptor()} (or {@link #rewritingClient(OkHttpClient)}) rewrites
 * every host ending in ".example" to this server, keeping path and query, so
 * {@code HttpManager.initClient(server.rewritingClient(HttpManager.getOkHttpClient()))} sends the
 * SDK's fixed URLs here (HttpApi's own client is derived from HttpManager's, so this works before or
 * after HttpApi is first used); the init answer then points every other SDK URL, the WebSocket and
 * the images included, at {@link #url(String)} directly. The game server is
 * {@code url("/openapi.php")}, set through NetUtils.GameHost.
 * <p>
 * Every "/v1/..." request (except the web pay page) must carry the SDK's sign (see
 * {@link Codec#sign}); a missing or wrong sign is answered {code: 401, msg: "sign error"}.
 */
public class StandInServer {

    /** The app key the wrapper passes to the SDK (SDKProxy). */
    public static final String DEFAULT_APP_KEY = "RS_APP_KEY_PLACEHOLDER";

    private final MockWebServer server = new MockWebServer();
    private volatile String appKey = DEFAULT_APP_KEY;
    private volatile boolean down = false;

    private final List<Recorded> log = new CopyOnWriteArrayList<>();
    private final List<Endpoint> endpoints = new CopyOnWriteArrayList<>();

    // failNext: path suffix -> calls still to fail; failed call ids keep failing over OkHttp's retries
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private final Set<String> failedCalls = new HashSet<>();
    // refuseNext: path suffix -> queued {code, msg} answers
    private final Map<String, LinkedList<Object[]>> refusals = new LinkedHashMap<>();

    // common tokens (api user/token) -> access token of the account they were issued for ("" if none)
    private final Map<String, String> commonTokens = new HashMap<>();

    private final AtomicLong callIds = new AtomicLong();

    private final InitEndpoints init;
    private final WebEndpoints web;
    private final LogEndpoints logs;
    private final UserEndpoints users;
    private final CaptchaEndpoints captcha;
    private final PayEndpoints pay;
    private final OnlineEndpoints online;
    private final TranslateEndpoints translate;
    private final GameServerEndpoints game;

    public StandInServer() {
        init = new InitEndpoints(this);
        web = new WebEndpoints(this);
        logs = new LogEndpoints(this);
        users = new UserEndpoints(this);
        captcha = new CaptchaEndpoints(this);
        pay = new PayEndpoints(this);
        online = new OnlineEndpoints(this);
        translate = new TranslateEndpoints(this);
        game = new GameServerEndpoints(this);
        endpoints.add(init);
        endpoints.add(web);
        endpoints.add(logs);
        endpoints.add(users);
        endpoints.add(captcha);
        endpoints.add(pay);
        endpoints.add(online);
        endpoints.add(translate);
        endpoints.add(game);

        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandInServer.this.dispatch(request);
            }
        });
    }

    /* ------------------------------ life cycle ------------------------------ */

    private boolean started = false;

    /** Starts on 127.0.0.1, random port. Calling it again does nothing. */
    public synchronized void start() throws IOException {
        if (started) {
            return;
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        started = true;
        System.out.println("[stand-in] server on " + url("/"));
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            System.out.println("[stand-in] shutdown: " + e);
        }
    }

    /** The port; starts the server first when that has not happened yet. */
    public int port() {
        try {
            start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return server.getPort();
    }

    /** "http://127.0.0.1:PORT" + path. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + (path.startsWith("/") ? path : "/" + path);
    }

    /** The fallback host's address of path (served here under "/slave2"). */
    public String slaveUrl(String path) {
        return url(Call.SLAVE_PREFIX + (path.startsWith("/") ? path : "/" + path));
    }

    /* ------------------------------ wiring ------------------------------ */

    /**
     * An application interceptor that sends every request for a host ending in ".example" here
     * (http, path and query kept), noting the original host in a header. It also tags each call with
     * an id, so {@link #failNext} counts client calls, not OkHttp's own retries.
     */
    public Interceptor interceptor() {
        return new Rewriter();
    }

    /**
     * base with {@link #interceptor()} added; a rewriting interceptor of an earlier stand-in server
     * in base is dropped, so base may be a client an earlier test wired.
     */
    public OkHttpClient rewritingClient(OkHttpClient base) {
        OkHttpClient.Builder builder = base.newBuilder();
        java.util.Iterator<Interceptor> it = builder.interceptors().iterator();
        while (it.hasNext()) {
            if (it.next() instanceof Rewriter) {
                it.remove();
            }
        }
        return builder.addInterceptor(interceptor()).build();
    }

    private final class Rewriter implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            boolean ours = url.host().endsWith(".example");
            boolean direct = "127.0.0.1".equals(url.host()) && url.port() == port();
            if (!ours && !direct) {
                return chain.proceed(request);
            }
            Request.Builder builder = request.newBuilder()
                    .header(Call.CALL_HEADER, String.valueOf(callIds.incrementAndGet()));
            if (ours) {
                builder.url(url.newBuilder().scheme("http").host("127.0.0.1").port(port()).build())
                        .header(Call.HOST_HEADER, url.host());
            }
            return chain.proceed(builder.build());
        }
    }

    /* ------------------------------ failure hooks ------------------------------ */

    /** true: every request is answered by closing the connection (the server is unreachable). */
    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    /**
     * The next {@code times} client calls whose path ends with pathSuffix ("/" means the host probe,
     * path "/" only) fail with a closed connection. A suffix like "/v1/log/run/?action=x" fails only
     * the calls whose param action is x.
     */
    public synchronized void failNext(String pathSuffix, int times) {
        failures.put(pathSuffix, times);
    }

    /** The next call whose path ends with pathSuffix is answered {code, msg} (data ""). */
    public synchronized void refuseNext(String pathSuffix, int code, String msg) {
        LinkedList<Object[]> queue = refusals.get(pathSuffix);
        if (queue == null) {
            queue = new LinkedList<>();
            refusals.put(pathSuffix, queue);
        }
        queue.add(new Object[]{code, msg});
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String appKey() {
        return appKey;
    }

    /* ------------------------------ request log ------------------------------ */

    public List<Recorded> requests() {
        return new ArrayList<>(log);
    }

    /** Requests whose path ends with pathSuffix ("/" matches only the path "/"). */
    public List<Recorded> requests(String pathSuffix) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : log) {
            if (matches(r.path, pathSuffix)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The last request whose path ends with pathSuffix, or null. */
    public Recorded lastRequest(String pathSuffix) {
        List<Recorded> list = requests(pathSuffix);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public void clearRequests() {
        log.clear();
    }

    private static boolean matchesCall(Call c, String key) {
        int query = key.indexOf('?');
        if (query < 0) {
            return matches(c.path(), key);
        }
        String[] param = key.substring(query + 1).split("=", 2);
        return matches(c.path(), key.substring(0, query)) && param[1].equals(c.rec.params.get(param[0]));
    }

    static boolean matches(String path, String suffix) {
        return "/".equals(suffix) ? "/".equals(path) : path.endsWith(suffix);
    }

    /* ------------------------------ groups ------------------------------ */

    /** Adds a group before the built-in ones, so it may also take over their paths. */
    public void addEndpoint(Endpoint endpoint) {
        endpoints.add(0, endpoint);
    }

    public InitEndpoints init() {
        return init;
    }

    public WebEndpoints web() {
        return web;
    }

    public LogEndpoints logs() {
        return logs;
    }

    public UserEndpoints users() {
        return users;
    }

    public CaptchaEndpoints captcha() {
        return captcha;
    }

    public PayEndpoints pay() {
        return pay;
    }

    public OnlineEndpoints online() {
        return online;
    }

    public TranslateEndpoints translate() {
        return translate;
    }

    public GameServerEndpoints game() {
        return game;
    }

    /* ------------------------------ shortcuts to the groups' test hooks ------------------------------ */

    /** The last verification code sent to an email or to "areaCode-mobile" (the mail catcher's view). */
    public String lastCode(String target) {
        return users.lastCode(target);
    }

    public void freezeAccount(String who) {
        users.freezeAccount(who);
    }

    public void setForbidRegister(boolean forbid) {
        users.setForbidRegister(forbid);
    }

    public void setPayRefusal(int code) {
        pay.setPayRefusal(code);
    }

    public void setCaptchaRequired(boolean required) {
        captcha.setCaptchaRequired(required);
    }

    public void putStaticFile(String path, byte[] content) {
        game.putStaticFile(path, content);
    }

    /* ------------------------------ shared state ------------------------------ */

    /** A common token (api user/token), remembered with the access token it was issued for. */
    synchronized String issueCommonToken(String accessToken) {
        String token = UUID.randomUUID().toString().replace("-", "");
        commonTokens.put(token, accessToken == null ? "" : accessToken);
        return token;
    }

    synchronized boolean isCommonToken(String token) {
        return token != null && commonTokens.containsKey(token);
    }

    /* ------------------------------ dispatch ------------------------------ */

    static boolean isSigned(String path) {
        return path.startsWith("/v1/") && !path.startsWith(PayEndpoints.PAY_CENTER);
    }

    boolean signOk(Call c) {
        String sign = c.rec.params.get("sign");
        return sign != null && sign.equals(Codec.sign(c.rec.params, appKey));
    }

    private synchronized boolean takeFailure(Call c) {
        String id = c.callId();
        if (id != null && failedCalls.contains(id)) {
            return true;
        }
        for (Map.Entry<String, Integer> e : failures.entrySet()) {
            if (e.getValue() > 0 && matchesCall(c, e.getKey())) {
                e.setValue(e.getValue() - 1);
                if (id != null) {
                    failedCalls.add(id);
                }
                return true;
            }
        }
        return false;
    }

    private synchronized MockResponse takeRefusal(Call c) {
        for (Map.Entry<String, LinkedList<Object[]>> e : refusals.entrySet()) {
            if (!e.getValue().isEmpty() && matches(c.path(), e.getKey())) {
                Object[] r = e.getValue().removeFirst();
                return Envelope.fail((Integer) r[0], (String) r[1]);
            }
        }
        return null;
    }

    private MockResponse dispatch(RecordedRequest request) {
        Call c = Call.from(this, request);
        log.add(c.rec);
        if (down || takeFailure(c)) {
            return Envelope.disconnect();
        }
        if (isSigned(c.path()) && !signOk(c)) {
            System.out.println("[stand-in] sign error: " + c.rec);
            return Envelope.signError();
        }
        MockResponse refused = takeRefusal(c);
        if (refused != null) {
            return refused;
        }
        try {
            for (Endpoint endpoint : endpoints) {
                MockResponse response = endpoint.handle(c);
                if (response != null) {
                    return response;
                }
            }
        } catch (RuntimeException e) {
            System.out.println("[stand-in] error on " + c.rec + ": " + e);
            e.printStackTrace();
            return Envelope.fail(500, "server error");
        }
        return Envelope.notFound();
    }
}
