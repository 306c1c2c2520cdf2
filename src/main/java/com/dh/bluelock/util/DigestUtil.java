/*
 * Computes the MD5 digest of a string's UTF-8 bytes, and separately renders any byte array as
 * lowercase hex; a 16-byte digest passed to toHex gives 32 characters.
 */
package com.dh.bluelock.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string and its hex form (32 characters).
 */
public class DigestUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] digest(String input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops sign-extended bits. For example, byte 0xAB (-85) gives
            // index 10 and then index 11, so the output is "ab".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
