// Stand-in for the SDK's backend and the game's server: builds the answers ({code, msg, data} envelope, pages, files).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * Answer helpers. The SDK reads every API answer as {"code": int, "msg": String, "data": ...}
 * (ApiCallback): code 200 is success, and data is read with getString, so an object arrives as its
 * JSON text and a plain string as itself. data is always present ("" when there is nothing).
 */
public final class Envelope {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Envelope() {
    }

    public static MockResponse ok(Object data) {
        return answer(200, "success", data);
    }

    public static MockResponse ok(String msg, Object data) {
        return answer(200, msg, data);
    }

    public static MockResponse fail(int code, String msg) {
        return answer(code, msg, "");
    }

    public static MockResponse fail(int code, String msg, Object data) {
        return answer(code, msg, data);
    }

    public static MockResponse answer(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg == null ? "" : msg);
        o.add("data", toJson(data));
        return json(GSON.toJson(o));
    }

    static JsonElement toJson(Object data) {
        if (data == null) {
            return new JsonPrimitive("");
        }
        if (data instanceof JsonElement) {
            return (JsonElement) data;
        }
        if (data instanceof String) {
            return new JsonPrimitive((String) data);
        }
        return GSON.toJsonTree(data);
    }

    public static MockResponse json(String body) {
        return new MockResponse()
                .setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body);
    }

    public static MockResponse html(String html) {
        return new MockResponse()
                .setResponseCode(200)
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(html);
    }

    public static MockResponse bytes(byte[] body, String contentType) {
        return new MockResponse()
                .setResponseCode(200)
                .setHeader("Content-Type", contentType)
                .setBody(new Buffer().write(body));
    }

    /** The sign check failed or no sign was sent. */
    public static MockResponse signError() {
        return fail(401, "sign error");
    }

    /** HTTP 404 with an envelope body. */
    public static MockResponse notFound() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 404);
        o.addProperty("msg", "not found");
        o.addProperty("data", "");
        return json(GSON.toJson(o)).setResponseCode(404);
    }

    /** The connection is closed after the request is read, with no answer: the client sees a network failure. */
    public static MockResponse disconnect() {
        return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
    }
}
