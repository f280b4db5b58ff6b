package com.minovik.common.admore.util;

import android.util.Log;

import com.minovik.common.core.utils.DigestUtils;

public class SignHelper {
    private static final String TAG = "SignHelper";

    /**
     * Two-step hash: the MD5 hex of data followed by appKey, then SHA-1 of that hex with the fixed
     * "minovik" suffix.
     */
    public static String sign(String data, String appKey) {
        String md5 = DigestUtils.md5Hex(data + appKey);
        Log.d(TAG, "md5 " + md5);
        String sha1 = DigestUtils.sha1(md5 + "minovik");
        Log.d(TAG, "sha1 " + sha1);
        return sha1;
    }
}
