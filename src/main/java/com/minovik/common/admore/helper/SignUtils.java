/*
 * Signs input by MD5-hex-hashing input plus key, appending a fixed suffix, then SHA-1 hashing that
 * string.
 */
package com.minovik.common.admore.helper;

import com.minovik.common.core.utils.DigestUtils;

/**
 * 签名
 */
public class SignUtils {

    private final static String TAG = "SignHelper";

    public static String sign(String input, String key) {
        return DigestUtils.sha1(DigestUtils.md5Hex(input + key) + "minovik");
    }
}
