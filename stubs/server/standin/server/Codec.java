// Stand-in for the SDK's backend and the game's server: the SDK's request sign and data encodings, server side.
package standin.server;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The same sign and encodings as the client (HttpRequestHelper.signParams, SDKUtils
 * encodeSpecial/encodeLocalInfo, the captcha's EncryptUtils.encryptAES), written for the server.
 */
public final class Codec {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    private Codec() {
    }

    /** Lowercase MD5 hex of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SDK's sign: keys sorted, "key=value&" for each non-empty (trimmed) value except "sign",
     * then the app key, MD5 lowercase.
     */
    public static String sign(Map<String, String> params, String appKey) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if ("sign".equals(key)) {
                continue;
            }
            String value = params.get(key);
            if (value != null && !value.isEmpty()) {
                sb.append(key).append('=').append(value.trim()).append('&');
            }
        }
        sb.append(appKey);
        return md5(sb.toString());
    }

    /** Base64 of the UTF-8 text, then reversed (SDKUtils.encodeSpecial). */
    public static String encodeSpecial(String text) {
        if (text == null) {
            return "";
        }
        String base64 = Base64.getEncoder().encodeToString(text.getBytes(UTF_8));
        return new StringBuilder(base64).reverse().toString();
    }

    /** Inverse of {@link #encodeSpecial(String)}; "" when it is not such a value. */
    public static String decodeSpecial(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            String base64 = new StringBuilder(text.trim()).reverse().toString();
            return new String(Base64.getDecoder().decode(base64), UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Base64 of the UTF-8 text, then letters' case swapped (SDKUtils.encodeLocalInfo). */
    public static String encodeLocalInfo(String text) {
        if (text == null) {
            return "";
        }
        return swapCase(Base64.getEncoder().encodeToString(text.getBytes(UTF_8)));
    }

    /** Inverse of {@link #encodeLocalInfo(String)}; "" when it is not such a value. */
    public static String decodeLocalInfo(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(swapCase(text.trim())), UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String swapCase(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= 'a' && c <= 'z') {
                chars[i] = (char) (c - 'a' + 'A');
            } else if (c >= 'A' && c <= 'Z') {
                chars[i] = (char) (c - 'A' + 'a');
            }
        }
        return new String(chars);
    }

    /**
     * Opens the captcha's encrypted_data (CaptchaRepository.encryptPosition):
     * Base64 -> JSON {ciphertext, version, nonce, associated_data, sign}, signed with the app key;
     * ciphertext: Base64 -> 16-character IV + Base64 of the AES/CBC/PKCS5 cipher text, the key being
     * the lowercase MD5 hex of en_key (32 bytes); the plain text is Base64 of the JSON
     * {"run_env": x, "bg_width": w}.
     *
     * @return that JSON
     * @throws IllegalArgumentException when any layer is wrong, the sign included
     */
    public static JsonObject openCaptchaData(String encryptedData, String enKey, String appKey) {
        try {
            String outerJson = new String(Base64.getDecoder().decode(encryptedData.trim()), UTF_8);
            JsonObject outer = JsonParser.parseString(outerJson).getAsJsonObject();
            java.util.HashMap<String, String> signed = new java.util.HashMap<>();
            for (String key : outer.keySet()) {
                signed.put(key, outer.get(key).isJsonNull() ? "" : outer.get(key).getAsString());
            }
            if (!sign(signed, appKey).equals(signed.get("sign"))) {
                throw new IllegalArgumentException("captcha data sign error");
            }
            String content = new String(Base64.getDecoder().decode(signed.get("ciphertext")), UTF_8);
            if (content.length() <= 16) {
                throw new IllegalArgumentException("captcha cipher text too short");
            }
            byte[] iv = content.substring(0, 16).getBytes(UTF_8);
            byte[] cipherBytes = Base64.getDecoder().decode(content.substring(16));
            byte[] key = md5(enKey).getBytes(UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            String plainBase64 = new String(cipher.doFinal(cipherBytes), UTF_8);
            String json = new String(Base64.getDecoder().decode(plainBase64), UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("captcha data error: " + e, e);
        }
    }

    /**
     * The client side of {@link #openCaptchaData}, for tests that answer a captcha without the
     * dialog: the same layers as CaptchaRepository.encryptPosition.
     */
    public static String sealCaptchaData(float runEnv, float bgWidth, String enKey, String appKey, String iv16) {
        try {
            JsonObject position = new JsonObject();
            position.addProperty("run_env", runEnv);
            position.addProperty("bg_width", bgWidth);
            String encodeContent = Base64.getEncoder().encodeToString(position.toString().getBytes(UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(enKey).getBytes(UTF_8), "AES"),
                    new IvParameterSpec(iv16.getBytes(UTF_8)));
            String encodeEncrypt = Base64.getEncoder().encodeToString(cipher.doFinal(encodeContent.getBytes(UTF_8)));
            String cipherText = Base64.getEncoder().encodeToString((iv16 + encodeEncrypt).getBytes(UTF_8));
            java.util.HashMap<String, String> params = new java.util.HashMap<>();
            params.put("ciphertext", cipherText);
            params.put("version", "1.0");
            params.put("nonce", iv16.substring(0, 12));
            params.put("associated_data", "");
            params.put("sign", sign(params, appKey));
            return Base64.getEncoder().encodeToString(Envelope.GSON.toJson(params).getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
