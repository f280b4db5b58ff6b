/*
 * Strips colons from a MAC-style string and uppercases it before passing it to DigestUtils.md5Hex;
 * null or empty input returns an empty string.
 */
package com.minovik.common.core.utils;

import android.text.TextUtils;

public class StringUtil {
    public static String handleMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        return DigestUtils.md5Hex(mac.replace(":", "").toUpperCase());
    }
}
