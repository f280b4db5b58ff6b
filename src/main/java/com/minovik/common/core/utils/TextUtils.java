/*
 * Delegates the empty check to the platform's TextUtils, so null and zero-length text both count
 * as empty.
 */
package com.minovik.common.core.utils;

/**
 * The string checks the shared code uses; the same as android.text.TextUtils.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return android.text.TextUtils.isEmpty(text);
    }
}
