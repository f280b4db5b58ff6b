/*
 * Encrypts UTF-8 text with AES and returns it as single-line Base64.
 */
package com.minovik.common.core.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) for the bodies the tracking server takes encrypted.
 */
public class AESUtils {

    /** The UTF-8 text encrypted with the key, in Base64. */
    public static String encrypt(String plain, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes long, or init throws, and the exception propagates to
        // the caller.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encode(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
