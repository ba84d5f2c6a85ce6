// Stand-in for the SDK's backend and the game's server: one entry of the stand-in server's request log.
package standin.server;

import java.util.Collections;
import java.util.Map;

/**
 * One request as the stand-in server saw it: method, path (without the query and without the
 * "/slave2" prefix of the fallback host), the decoded query and form parameters, the headers, and
 * the host the client meant (the name before the rewrite, or "127.0.0.1").
 */
public final class Recorded {

    public final String method;
    /** Path without query, for example "/v1/user/login/". */
    public final String path;
    /** Query and form parameters, decoded. A form value wins over a query value of the same name. */
    public final Map<String, String> params;
    public final Map<String, String> headers;
    /** Host named by the client code before the rewrite, for example "sy.game-sdk.example". */
    public final String host;
    /** True when the request was meant for the fallback host (slave2...). */
    public final boolean slave;
    public final long time;

    Recorded(String method, String path, Map<String, String> params, Map<String, String> headers,
             String host, boolean slave) {
        this.method = method;
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.headers = Collections.unmodifiableMap(headers);
        this.host = host;
        this.slave = slave;
        this.time = System.currentTimeMillis();
    }

    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return method + " " + (slave ? "[slave2] " : "") + path + " " + params;
    }
}
