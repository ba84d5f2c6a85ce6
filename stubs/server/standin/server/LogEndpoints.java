// Stand-in for the SDK's log backend: device collect, run log (events), role action, enter game,
// two-day login and error log; each is recorded and answered {code: 200}.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * GET /v1/log/device-collect/, /v1/log/run/, /v1/log/role-action/, /v1/log/enter-game/,
 * /v1/log/two-day-login/, /v1/log/error/ (also under "/slave2" for the fallback host): answered
 * {code: 200, msg: "success", data: ""}. What they carried is in the request log.
 */
public class LogEndpoints implements Endpoint {

    public static final String DEVICE_COLLECT = "/v1/log/device-collect/";
    public static final String RUN = "/v1/log/run/";
    public static final String ROLE_ACTION = "/v1/log/role-action/";
    public static final String ENTER_GAME = "/v1/log/enter-game/";
    public static final String TWO_DAY_LOGIN = "/v1/log/two-day-login/";
    public static final String ERROR = "/v1/log/error/";

    private final StandInServer server;

    LogEndpoints(StandInServer server) {
        this.server = server;
    }

    /** The "action" of every run-log request so far (the SDK's event names), in order. */
    public List<String> runActions() {
        List<String> actions = new ArrayList<>();
        for (Recorded r : server.requests(RUN)) {
            actions.add(r.param("action"));
        }
        return actions;
    }

    /** Client calls to a log path so far (OkHttp's own retries of one call count once). */
    public long calls(String path) {
        return server.requests(path).stream().map(r -> r.header(Call.CALL_HEADER)).distinct().count();
    }

    @Override
    public MockResponse handle(Call c) {
        if (c.is(DEVICE_COLLECT) || c.is(RUN) || c.is(ROLE_ACTION) || c.is(ENTER_GAME)
                || c.is(TWO_DAY_LOGIN) || c.is(ERROR)) {
            if (c.is(ERROR)) {
                System.out.println("[stand-in] client error log: " + c.param("action") + " " + c.param("error_msg"));
            }
            return Envelope.ok("");
        }
        return null;
    }
}
