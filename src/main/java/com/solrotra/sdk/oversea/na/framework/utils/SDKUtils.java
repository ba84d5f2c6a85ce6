/*
 * Helpers for request fields and display: timestamps, locale and time zone codes, random nonces, a
 * per-install id kept in preferences, and email and phone masking. It also holds two reversible
 * encodings, which share Base64 over UTF-8 bytes and differ only in the final reversal or case
 * swap.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPKeyConstants;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * SDK通用工具
 * <p>
 * 数据编码（与服务器约定，两组均可逆）：
 * <ul>
 * <li>encodeSpecial：UTF-8 文本做 Base64（无换行），再将整个字符串倒序；decodeSpecial 反向还原。
 * 用于本地保存的账号、订单数据，以及服务器下发的编码字段。</li>
 * <li>encodeLocalInfo：UTF-8 文本做 Base64（无换行），再将字母大小写互换；decodeLocalInfo 反向还原。
 * 用于写入SD卡的账号文件。</li>
 * </ul>
 * 解码失败（非本编码的数据）时返回空字符串。
 */
public class SDKUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * 62 symbols: digits, lower case and upper case letters.
     */
    private static final String NONCE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom random = new SecureRandom();

    /**
     * 当前时间戳（秒）
     */
    public static long getTimeStamp() {
        // Integer division drops the milliseconds, so 1700000000999 ms gives 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 系统语言代码，如 en、ko；中文区分 zh-CN 与 zh-TW（台湾、香港、澳门）
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Chinese in Taiwan, Hong Kong or Macau maps to zh-TW. Every other zh locale,
            // including one with no country, maps to zh-CN.
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "zh-TW";
            }
            return "zh-CN";
        }
        return language;
    }

    /**
     * 系统时区id，如 Asia/Seoul
     */
    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 随机字符串（数字与大小写字母）
     *
     * @param length 长度
     */
    public static String getNonce(int length) {
        // A length of 0 gives an empty string; a negative length makes the StringBuilder
        // constructor throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * 应用内的设备标识：首次获取时生成并保存，之后保持不变（卸载重装后重新生成）
     */
    public static String getAppDev(Context context) {
        SPHelper spHelper = SPHelper.newInstance(context, SPKeyConstants.RS_COMMON_DATA_PREF);
        String appDev = spHelper.getString(SPKeyConstants.RS_APP_DEV, "");
        if (TextUtils.isEmpty(appDev)) {
            // 32 hex characters, regenerated only when the stored value is empty.
            appDev = UUID.randomUUID().toString().replace("-", "");
            spHelper.put(SPKeyConstants.RS_APP_DEV, appDev);
        }
        return appDev;
    }

    /**
     * 隐藏邮箱中间部分用于展示，如 abcdef@mail.com -> ab****@mail.com
     */
    public static String encryptEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        // Splits at the first '@'. With no '@', the whole text is the name and the domain is
        // empty.
        int at = email.indexOf('@');
        String name = at < 0 ? email : email.substring(0, at);
        String domain = at < 0 ? "" : email.substring(at);
        int keep = name.length() > 2 ? 2 : 1;
        if (name.length() <= keep) {
            return name + "****" + domain;
        }
        return name.substring(0, keep) + "****" + domain;
    }

    /**
     * 隐藏手机号中间部分用于展示，如 13812345678 -> 138****5678
     */
    public static String encryptPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        int length = phone.length();
        // Four characters or fewer keep only the first: '1234' gives '1****'.
        if (length <= 4) {
            return phone.substring(0, 1) + "****";
        }
        // Lengths 5 to 7 keep 1 leading and 2 trailing characters, so '1234567' gives '1****67'.
        int head = length > 7 ? 3 : 1;
        int tail = length > 7 ? 4 : 2;
        return phone.substring(0, head) + "****" + phone.substring(length - tail);
    }

    /**
     * 编码，见类说明
     */
    public static String encodeSpecial(String text) {
        if (text == null) {
            return "";
        }
        // Example: 'hi' encodes to 'aGk=' and is returned reversed as '=kGa'. An empty string
        // stays empty.
        String base64 = Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
        return new StringBuilder(base64).reverse().toString();
    }

    /**
     * {@link #encodeSpecial(String)} 的解码
     */
    public static String decodeSpecial(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // Trimming first tolerates surrounding whitespace; reversing restores the Base64 text
            // before decoding.
            String base64 = new StringBuilder(text.trim()).reverse().toString();
            return new String(Base64.decode(base64, Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * 编码，见类说明
     */
    public static String encodeLocalInfo(String text) {
        if (text == null) {
            return "";
        }
        // Example: 'hi' gives the Base64 text 'aGk=', returned as 'AgK='.
        return swapCase(Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP));
    }

    /**
     * {@link #encodeLocalInfo(String)} 的解码
     */
    public static String decodeLocalInfo(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // swapCase is its own inverse, so the same function undoes the case swap before Base64
            // decoding.
            return new String(Base64.decode(swapCase(text.trim()), Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Only ASCII letters change. Digits, '+', '/' and '=' pass through, so the Base64 alphabet
     * stays intact.
     */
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
}
