/*
 * Hashes the UTF-8 bytes of a string with MD5 or SHA-1 and returns the result as lower-case hex.
 */
package com.minovik.common.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Message digests as lower-case hex strings.
 */
public class DigestUtils {

    public static String md5Hex(String data) {
        return hex("MD5", data);
    }

    public static String sha1(String data) {
        return hex("SHA-1", data);
    }

    private static String hex(String algorithm, String data) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a negative byte, the formatter adds 256, so (byte) -1 prints as "ff" and
                // each byte always gives two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure here is rethrown unchecked, including the NullPointerException from a
            // null data.
            throw new IllegalStateException(e);
        }
    }
}
