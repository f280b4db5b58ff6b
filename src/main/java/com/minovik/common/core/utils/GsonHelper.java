/*
 * Shares one Gson instance for serializing, parsing and JSON checks.
 */
package com.minovik.common.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * The one Gson every client and bean shares.
 */
public class GsonHelper {
    public static final Gson GSON = new Gson();
    private static final GsonHelper INSTANCE = new GsonHelper();

    public static GsonHelper get() {
        return INSTANCE;
    }

    public String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /** Whether the text is a JSON object or array. */
    public boolean isGoodJson(String json) {
        try {
            // Null, empty, malformed or bare-value text gives false. For example, "42" parses to a
            // primitive and is rejected, while "{}" or "[1]" is accepted.
            return !TextUtils.isEmpty(json) && !JsonParser.parseString(json).isJsonPrimitive();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gson returns null for null input and throws on malformed JSON.
     */
    public <T> T getObjectFromString(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
