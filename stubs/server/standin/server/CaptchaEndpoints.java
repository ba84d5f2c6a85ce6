// Stand-in for the SDK's captcha backend: the slider captcha token, its images, and the check of the
// AES-sealed slider position; a passed (or not required) captcha token lets one SMS code be sent.
package standin.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * <ul>
 * <li>POST /v1/captcha/token/ {token (common token), action, capt_type, ...}: data {show_captcha,
 * capt_type: 1 (slider), capt_token, en_key}. show_captcha follows {@link #setCaptchaRequired}.</li>
 * <li>POST /v1/captcha/init/ {capt_token, ...}: a new gap position; data {slide_wrap{bg_img,
 * cover_img}} (PNG URLs on this server).</li>
 * <li>POST /v1/captcha/verify/ {capt_token, encrypted_data, ...}: opens encrypted_data (see
 * {@link Codec#openCaptchaData}) and passes when run_env / bg_width is within 0.05 of the gap's left
 * edge ratio; else 1021.</li>
 * <li>GET /img/captcha/bg|cover/&lt;capt_token&gt;_&lt;n&gt;.png : the images (300x150 background
 * with a dark gap, 50x150 cover with the piece).</li>
 * </ul>
 * The user endpoints send an SMS code only for a capt_token that passed, or that needed no captcha;
 * each token serves one SMS.
 */
public class CaptchaEndpoints implements Endpoint {

    public static final String TOKEN = "/v1/captcha/token/";
    public static final String INIT = "/v1/captcha/init/";
    public static final String VERIFY = "/v1/captcha/verify/";
    public static final String IMAGE = "/img/captcha/";

    static final int TOKEN_INVALID = 1001;
    static final int VERIFY_FAILED = 1021;

    static final int BG_WIDTH = 300;
    static final int BG_HEIGHT = 150;
    static final int PIECE = 50;
    static final int PIECE_TOP = 50;
    static final float TOLERANCE = 0.05f;

    private static final class Captcha {
        final String token;
        final String enKey;
        final boolean show;
        float gapRatio;
        int round;
        boolean passed;

        Captcha(String token, String enKey, boolean show) {
            this.token = token;
            this.enKey = enKey;
            this.show = show;
            this.passed = !show;
        }
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private String lastToken;
    private boolean captchaRequired = false;

    CaptchaEndpoints(StandInServer server) {
        this.server = server;
    }

    /* ------------------------------ test hooks ------------------------------ */

    /** true: the captcha token answers show_captcha true, so the slider must be solved before an SMS. */
    public synchronized void setCaptchaRequired(boolean required) {
        this.captchaRequired = required;
    }

    /** The last capt_token issued, or null. */
    public synchronized String lastCaptchaToken() {
        return lastToken;
    }

    /** The gap's left edge as a share of the background width (what run_env / bg_width must be). */
    public synchronized float gapRatio(String captToken) {
        Captcha c = captchas.get(captToken);
        return c == null ? -1 : c.gapRatio;
    }

    /** The en_key issued with the capt_token. */
    public synchronized String enKey(String captToken) {
        Captcha c = captchas.get(captToken);
        return c == null ? null : c.enKey;
    }

    /* ------------------------------ used by the user endpoints ------------------------------ */

    /** Whether the capt_token passed (or needed no captcha); it is used up by this call. */
    synchronized boolean passed(String captToken) {
        Captcha c = captchas.get(captToken);
        if (c == null || !c.passed) {
            return false;
        }
        captchas.remove(captToken);
        return true;
    }

    /* ------------------------------ endpoints ------------------------------ */

    @Override
    public MockResponse handle(Call c) {
        if (c.is(TOKEN)) {
            // checked outside this group's lock
            if (!server.isCommonToken(c.param("token"))) {
                return Envelope.fail(TOKEN_INVALID, "The token is invalid.");
            }
            return issue();
        }
        synchronized (this) {
            if (c.is(INIT)) {
                Captcha captcha = captchas.get(c.param("capt_token"));
                if (captcha == null) {
                    return Envelope.fail(TOKEN_INVALID, "The captcha token is invalid.");
                }
                captcha.round++;
                captcha.gapRatio = 0.35f + random.nextInt(40) / 100f;
                captcha.passed = !captcha.show;
                String name = captcha.token + "_" + captcha.round + ".png";
                JsonObject wrap = new JsonObject();
                wrap.addProperty("bg_img", server.url(IMAGE + "bg/" + name));
                wrap.addProperty("cover_img", server.url(IMAGE + "cover/" + name));
                JsonObject data = new JsonObject();
                data.add("slide_wrap", wrap);
                return Envelope.ok(data);
            }
            if (c.is(VERIFY)) {
                Captcha captcha = captchas.get(c.param("capt_token"));
                if (captcha == null) {
                    return Envelope.fail(TOKEN_INVALID, "The captcha token is invalid.");
                }
                JsonObject position;
                try {
                    position = Codec.openCaptchaData(c.param("encrypted_data"), captcha.enKey, server.appKey());
                } catch (IllegalArgumentException e) {
                    System.out.println("[stand-in] captcha data refused: " + e.getMessage());
                    return Envelope.fail(VERIFY_FAILED, "Verification failed, please try again.");
                }
                float x = position.get("run_env").getAsFloat();
                float width = position.get("bg_width").getAsFloat();
                boolean ok = width > 0 && Math.abs(x / width - captcha.gapRatio) <= TOLERANCE;
                System.out.println("[stand-in] captcha " + captcha.token + ": " + x + "/" + width
                        + " vs gap " + captcha.gapRatio + (ok ? " passed" : " failed"));
                if (!ok) {
                    return Envelope.fail(VERIFY_FAILED, "Verification failed, please try again.");
                }
                captcha.passed = true;
                return Envelope.ok("");
            }
            if (c.path().startsWith(IMAGE) && c.path().endsWith(".png")) {
                String rest = c.path().substring(IMAGE.length());
                boolean bg = rest.startsWith("bg/");
                boolean cover = rest.startsWith("cover/");
                String file = rest.substring(rest.indexOf('/') + 1);
                int cut = file.lastIndexOf('_');
                Captcha captcha = cut < 0 ? null : captchas.get(file.substring(0, cut));
                if ((!bg && !cover) || captcha == null) {
                    return Envelope.notFound();
                }
                return Envelope.bytes(bg ? background(captcha.gapRatio) : cover(), "image/png");
            }
        }
        return null;
    }

    private synchronized MockResponse issue() {
        String token = UUID.randomUUID().toString().replace("-", "");
        StringBuilder key = new StringBuilder();
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        Captcha captcha = new Captcha(token, key.toString(), captchaRequired);
        captcha.gapRatio = 0.35f + random.nextInt(40) / 100f;
        captchas.put(token, captcha);
        lastToken = token;

        JsonObject data = new JsonObject();
        data.addProperty("show_captcha", captcha.show);
        data.addProperty("capt_type", 1);
        data.addProperty("capt_token", token);
        data.addProperty("en_key", captcha.enKey);
        return Envelope.ok(data);
    }

    private static byte[] background(float gapRatio) {
        int[] px = new int[BG_WIDTH * BG_HEIGHT];
        int gapLeft = Math.round(gapRatio * BG_WIDTH);
        for (int y = 0; y < BG_HEIGHT; y++) {
            for (int x = 0; x < BG_WIDTH; x++) {
                int r = 60 + x * 120 / BG_WIDTH;
                int g = 120 + y * 80 / BG_HEIGHT;
                int b = 200 - x * 60 / BG_WIDTH;
                boolean gap = x >= gapLeft && x < gapLeft + PIECE && y >= PIECE_TOP && y < PIECE_TOP + PIECE;
                if (gap) {
                    r /= 3;
                    g /= 3;
                    b /= 3;
                }
                px[y * BG_WIDTH + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Png.encode(BG_WIDTH, BG_HEIGHT, px);
    }

    private static byte[] cover() {
        int[] px = new int[PIECE * BG_HEIGHT];
        for (int y = PIECE_TOP; y < PIECE_TOP + PIECE; y++) {
            for (int x = 0; x < PIECE; x++) {
                px[y * PIECE + x] = 0xFFFFD166;
            }
        }
        return Png.encode(PIECE, BG_HEIGHT, px);
    }
}
