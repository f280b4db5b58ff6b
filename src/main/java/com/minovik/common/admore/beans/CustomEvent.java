/*
 * Immutable event bean sent to the custom_event endpoint. The Builder starts with the three common
 * keys, collects further pairs, and serializes the pairs into the extra string.
 */
package com.minovik.common.admore.beans;

import com.google.gson.annotations.SerializedName;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A free-form event for the custom_event endpoint: a type and its extra pairs (as a JSON string,
 * starting with the same client_version, sdk_version and channel as every event).
 */
public class CustomEvent {
    private final String type;
    @SerializedName("app_id")
    private final String appId;
    @SerializedName("user_id")
    private final String userId;
    @SerializedName("client_time")
    private final long clientTime;
    private final String extra;

    /**
     * appId, userId and clientTime are read when build() runs. If AMSDK.init has not run yet, the
     * ids are null.
     */
    private CustomEvent(String type, String extra) {
        this.type = type;
        this.appId = AMSDK.getAdmoreAppID();
        this.userId = AMSDK.getUserId();
        this.clientTime = Utils.now();
        this.extra = extra;
    }

    public static class Builder {
        private String type;
        private final Map<String, Object> extraMap = new HashMap<>();

        /**
         * The base keys are read when the builder is created. putExtraPair with one of these keys
         * replaces the base value, because the pairs live in a map.
         */
        public Builder() {
            extraMap.put("client_version", AMSDK.getClientVersion());
            extraMap.put("sdk_version", AMSDK.getAdMoreVersionName());
            extraMap.put("channel", AMSDK.getChannel());
        }

        public Builder setEventType(String type) {
            this.type = type;
            return this;
        }

        public Builder putExtraPair(String key, Object value) {
            extraMap.put(key, value);
            return this;
        }

        /**
         * type is null unless setEventType was called. The extras travel as one JSON string field,
         * not as a nested object.
         */
        public CustomEvent build() {
            return new CustomEvent(type, GsonHelper.get().toJsonString(extraMap));
        }
    }
}
