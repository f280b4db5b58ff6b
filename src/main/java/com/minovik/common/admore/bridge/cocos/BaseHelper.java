/*
 * Holds the parsed event-to-function table that each ad helper consults before calling back into
 * script. It also offers static copying of a settings JSON object into an extras map.
 */
package com.minovik.common.admore.bridge.cocos;

import com.minovik.common.admore.bridge.cocos.utils.MsgTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Base of the JS bridges' helpers. The listener JS hands over is a JSON object from event key
 * (e.g. "RewardedVideoLoaded") to the JS function to call for it.
 */
public class BaseHelper {
    /**
     * Never null: every path in setAdListener assigns a fresh object.
     */
    private JSONObject callbacks = new JSONObject();

    /** A null or unreadable listener leaves no callbacks. */
    public void setAdListener(String listener) {
        try {
            callbacks = listener == null ? new JSONObject() : new JSONObject(listener);
        } catch (JSONException e) {
            MsgTools.printMsg("listener is not a JSON object: " + listener);
            callbacks = new JSONObject();
        }
    }

    public JSONObject getCallbackJsonObject() {
        return callbacks;
    }

    /**
     * optString returns "" for a missing key, so a key mapped to an empty string also counts as
     * absent.
     */
    public boolean hasCallback(String key) {
        return callbacks.optString(key).length() > 0;
    }

    public String getCallback(String key) {
        return callbacks.optString(key);
    }

    /**
     * Alias of hasCallback; the next method is likewise an alias of getCallback.
     */
    public boolean hasCallbackName(String key) {
        return hasCallback(key);
    }

    public String getCallbackName(String key) {
        return getCallback(key);
    }

    /** Copies every key of the settings JSON into the extras map, replacing a key already there. */
    public static void fillLocalExtra(Map<String, Object> extra, JSONObject settings) throws JSONException {
        // settings must not be null. Values keep their org.json types, so nested objects stay
        // JSONObject or JSONArray. Example: extras {w=100} with settings {"w":300,"h":50} becomes
        // {w=300, h=50}.
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            extra.put(key, settings.get(key));
        }
    }

    public static void fillMapFromJSONObject(Map<String, Object> extra, JSONObject settings) throws JSONException {
        fillLocalExtra(extra, settings);
    }
}
