/*
 * Signs a request as the hex MD5 of body, decimal timestamp and secret, concatenated in that
 * order.
 */
package com.minovik.common.turbo;

import com.minovik.common.core.utils.DigestUtils;

public class SignHelper {

    private static final String TAG = "SignHelper";

    public static String sign(String body, long timestamp, String secret) {
        return DigestUtils.md5Hex(body + timestamp + secret);
    }

}
