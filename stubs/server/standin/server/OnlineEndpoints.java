// Stand-in for the SDK's long-connection backend: the WebSocket token and the WebSocket itself
// ("connect" answer on open, "pong" for each ping), recording what the client sends.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * <ul>
 * <li>POST /v1/ws/token/ {access_token, android_id}: data {"token": ...} (6001 without a session).</li>
 * <li>GET /v1/ws/connect/?...&amp;token=...&amp;sign=... (signed like the other requests): a
 * WebSocket. On open the server sends {"code":200,"msg":"","action":"connect","data":{"uid":...}}
 * (or code 4001 and a close for an unknown token, which stops the client's retries); each
 * {"action":"ping"} gets {"code":200,"msg":"","action":"pong","data":{}}.</li>
 * </ul>
 */
public class OnlineEndpoints implements Endpoint {

    public static final String WS_TOKEN = "/v1/ws/token/";
    public static final String WS_CONNECT = "/v1/ws/connect/";

    private final StandInServer server;
    /** ws token -> uid */
    private final Map<String, String> tokens = new HashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<WebSocket> connected = new CopyOnWriteArrayList<>();

    OnlineEndpoints(StandInServer server) {
        this.server = server;
    }

    /* ------------------------------ test hooks ------------------------------ */

    /** Every text the clients sent over the WebSocket, in order. */
    public List<String> messages() {
        return new ArrayList<>(messages);
    }

    /** WebSockets open and answered "connect" 200 right now. */
    public int connectedCount() {
        return connected.size();
    }

    /* ------------------------------ endpoints ------------------------------ */

    @Override
    public MockResponse handle(Call c) {
        if (c.is(WS_TOKEN)) {
            UserEndpoints.Account account = server.users().accountByToken(c.param("access_token"));
            if (account == null) {
                return Envelope.fail(UserEndpoints.LOGIN_EXPIRED, "The login has expired, please log in again.");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (this) {
                tokens.put(token, account.uid);
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return Envelope.ok(data);
        }
        if (c.is(WS_CONNECT)) {
            String uid;
            synchronized (this) {
                uid = tokens.get(c.param("token"));
            }
            return new MockResponse().withWebSocketUpgrade(new Connection(uid));
        }
        return null;
    }

    private static String message(int code, String msg, String action, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("action", action);
        o.add("data", data == null ? new JsonObject() : data);
        return Envelope.GSON.toJson(o);
    }

    /** One client's WebSocket, server side. */
    private final class Connection extends WebSocketListener {
        private final String uid;

        Connection(String uid) {
            this.uid = uid;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (uid == null) {
                webSocket.send(message(4001, "The token is invalid.", "connect", null));
                webSocket.close(1000, "token invalid");
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("uid", uid);
            webSocket.send(message(200, "", "connect", data));
            connected.add(webSocket);
            System.out.println("[stand-in] WebSocket connected for uid " + uid);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            messages.add(text);
            String action = null;
            try {
                action = JsonParser.parseString(text).getAsJsonObject().get("action").getAsString();
            } catch (RuntimeException ignored) {
            }
            if ("ping".equals(action)) {
                webSocket.send(message(200, "", "pong", null));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            connected.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connected.remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connected.remove(webSocket);
        }
    }
}
