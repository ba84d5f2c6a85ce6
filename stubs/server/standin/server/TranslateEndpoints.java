// Stand-in for the SDK's translation backend: checks the translation key that init handed out. It does
// not translate: the text comes back unchanged, tagged with the requested target language.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * <ul>
 * <li>POST /v1/translate/text/ {key, q, source?, target}: data {"translatedText": q,
 * "detectedSourceLanguage": source or "en", "target": target}.</li>
 * <li>POST /v1/translate/detect/ {key, q}: data {"language": "en", "confidence": 1}.</li>
 * <li>GET /v1/translate/languages/ {key, target}: data [{"language", "name"}, ...].</li>
 * </ul>
 * A key other than the init's translation key is answered 1401.
 */
public class TranslateEndpoints implements Endpoint {

    public static final String TEXT = "/v1/translate/text/";
    public static final String DETECT = "/v1/translate/detect/";
    public static final String LANGUAGES = "/v1/translate/languages/";

    static final int KEY_INVALID = 1401;

    private final StandInServer server;

    TranslateEndpoints(StandInServer server) {
        this.server = server;
    }

    @Override
    public MockResponse handle(Call c) {
        if (!c.is(TEXT) && !c.is(DETECT) && !c.is(LANGUAGES)) {
            return null;
        }
        if (!server.init().translationKey().equals(c.param("key"))) {
            return Envelope.fail(KEY_INVALID, "The translation key is invalid.");
        }
        if (c.is(TEXT)) {
            JsonObject data = new JsonObject();
            data.addProperty("translatedText", c.param("q"));
            data.addProperty("detectedSourceLanguage", c.has("source") ? c.param("source") : "en");
            data.addProperty("target", c.param("target"));
            return Envelope.ok(data);
        }
        if (c.is(DETECT)) {
            JsonObject data = new JsonObject();
            data.addProperty("language", "en");
            data.addProperty("confidence", 1);
            return Envelope.ok(data);
        }
        JsonArray list = new JsonArray();
        list.add(language("en", "English"));
        list.add(language("zh", "中文"));
        list.add(language("ja", "日本語"));
        list.add(language("ko", "한국어"));
        return Envelope.ok(list);
    }

    private static JsonObject language(String code, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("language", code);
        o.addProperty("name", name);
        return o;
    }
}
