// Stand-in for the SDK's backend and the game's server: one incoming request as the endpoint groups see it.
package standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * An incoming request: its log entry ({@link Recorded}) plus helpers for the endpoint groups.
 */
public final class Call {

    /** Header the rewriting interceptor adds: the host named by the client code. */
    static final String HOST_HEADER = "X-Standin-Host";
    /** Header the rewriting interceptor adds: one id per client call, kept over OkHttp's retries. */
    static final String CALL_HEADER = "X-Standin-Call";

    /** Path prefix under which the stand-in serves the fallback host's URLs. */
    static final String SLAVE_PREFIX = "/slave2";

    public final Recorded rec;
    public final RecordedRequest raw;
    public final StandInServer server;

    private Call(Recorded rec, RecordedRequest raw, StandInServer server) {
        this.rec = rec;
        this.raw = raw;
        this.server = server;
    }

    static Call from(StandInServer server, RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        // Decoded path segments, so "/game/a%20b.png" is looked up as "/game/a b.png".
        String path = url == null ? "/" : "/" + join(url.pathSegments());
        Map<String, String> params = new LinkedHashMap<>();
        if (url != null) {
            for (String name : url.queryParameterNames()) {
                params.put(name, url.queryParameter(name));
            }
        }
        String contentType = request.getHeader("Content-Type");
        if (request.getBodySize() > 0 && contentType != null
                && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(request.getBody().readUtf8()));
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : request.getHeaders().names()) {
            headers.put(name, request.getHeaders().get(name));
        }
        String host = request.getHeader(HOST_HEADER);
        boolean slave = host != null && host.startsWith("slave2");
        if (path.equals(SLAVE_PREFIX) || path.startsWith(SLAVE_PREFIX + "/")) {
            path = path.substring(SLAVE_PREFIX.length());
            if (path.isEmpty()) {
                path = "/";
            }
            slave = true;
        }
        if (host == null) {
            host = url == null ? "127.0.0.1" : url.host();
        }
        return new Call(new Recorded(request.getMethod(), path, params, headers, host, slave), request, server);
    }

    private static String join(java.util.List<String> segments) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(segments.get(i));
        }
        return sb.toString();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return out;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                out.put(key, value);
            }
        }
        return out;
    }

    public String path() {
        return rec.path;
    }

    public String method() {
        return rec.method;
    }

    /** The parameter, or "" when absent. */
    public String param(String name) {
        String v = rec.params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        String v = rec.params.get(name);
        return v != null && !v.trim().isEmpty() && !"null".equals(v);
    }

    public boolean is(String path) {
        return rec.path.equals(path);
    }

    /** The client's call id (see {@link #CALL_HEADER}), or null when it came without the interceptor. */
    String callId() {
        return rec.header(CALL_HEADER);
    }
}
