/*
 * Reads and writes single values in the private SharedPreferences file "config", obtained from
 * Utils.context() on each call. Getters return the default when the key is missing. Setters use
 * commit, which writes synchronously on the calling thread and returns a success flag that is
 * discarded here.
 */
package com.minovik.common.core.utils;

import android.content.Context;

public class SPUtils {

    public static final String CONFIG_FILE_NAME = "config";

    public static boolean getBoolean(String key, boolean defaultValue) {
        // A key stored under another type makes the SharedPreferences getter throw
        // ClassCastException instead of returning the default.
        return Utils.context().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return Utils.context().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return Utils.context().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return Utils.context().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // commit blocks until the change is written, and its boolean result is dropped, so a
        // failed write goes unnoticed.
        Utils.context().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        Utils.context().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        Utils.context().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static void putString(String key, String value) {
        Utils.context().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
