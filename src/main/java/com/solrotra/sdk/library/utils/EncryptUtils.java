/*
 * Static helpers for an uppercase hex MD5 digest of a string and for AES/CBC/PKCS5Padding
 * encryption of bytes. The digest hashes the string's UTF-8 bytes and hex-encodes them through a
 * lookup table. Errors are printed and mapped to "" or null instead of thrown.
 */
package com.solrotra.sdk.library.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密相关工具类
 */
public final class EncryptUtils {

    /**
     * AES 加密方式：CBC 模式，PKCS5 填充，iv 为 16 字节
     */
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Indexed by a 4-bit value, so the hex output is uppercase.
     */
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private EncryptUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * MD5 加密，返回大写的 32 位十六进制字符串（UTF-8 字节）
     */
    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 gives 16 bytes, so a successful result has 32 characters.
            return bytes2HexString(md.digest(data.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * AES 加密（AES/CBC/PKCS5Padding）
     *
     * @param data 明文
     * @param key  密钥，16/24/32 字节
     * @param iv   向量，16 字节
     * @return 密文，出错时返回 null
     */
    public static byte[] encryptAES(byte[] data, byte[] key, byte[] iv) {
        if (data == null || key == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            // The key length selects AES-128, -192 or -256; any other key length, or an iv that is
            // not 16 bytes, throws here, and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String bytes2HexString(byte[] bytes) {
        // Two characters per byte, high nibble first: byte 0xAB (-85) widens to 0xFFFFFFAB, >>> 4
        // and & 0x0f give 0xA, and the byte & 0x0f gives 0xB, producing "AB".
        char[] ret = new char[bytes.length << 1];
        for (int i = 0, j = 0; i < bytes.length; i++) {
            ret[j++] = HEX_DIGITS[bytes[i] >>> 4 & 0x0f];
            ret[j++] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(ret);
    }
}
