/*
 * Defines the analytics event record sent as JSON, and the builder that fills it in. Builder
 * gathers fields and an extra map pre-filled from AMSDK. Each build() call stamps the time from
 * Utils.now(), adds a fresh id from Utils.randomString(11) and turns the extra map into JSON text
 * through GsonHelper. EventList wraps a set of bodies under the "event_list" key. Because equals
 * and hashCode cover every field, that set keeps two bodies apart whenever any field differs,
 * including the stamp or the id.
 */
package com.minovik.common.admore.beans;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Event {
    /**
     * Source retention drops this annotation after compiling, so it only guides tools on String
     * parameters such as setEventType; at runtime any string is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
        String REQUEST = "request";
        String HIT = "hit";
        String CLICK = "click";
        String SHOW = "show";
        String SHOW_FAILED = "show_failed";
        String REWARD = "reward";
        //耗时分析
        String TIME_COST = "time_cost";
    }

    /**
     * Status codes 0 and 1, likewise source-retained, so nothing checks them at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventStatus {
        int FAILED = 0;
        int SUCCESS = 1;
    }

    /**
     * Gson writes fields that carry SerializedName under the snake_case key given; the other
     * fields keep their Java names.
     */
    public static class EventBody {
        private String type;
        private int value;
        /**
         * Stays 0 unless Builder.setSummaryReport sets it to 1.
         */
        @SerializedName("report_type")
        private int reportType;
        @SerializedName("app_id")
        private String appId;
        private String token;
        @SerializedName("client_time")
        private long clientTime;
        @SerializedName("req_id")
        private String reqId;
        @SerializedName("placement_id")
        private String placementId;
        private int price;
        @SerializedName("ad_source_id")
        private String adSourceId;
        @SerializedName("ad_style")
        private int adStyle;
        /**
         * JSON text, not a map: build() serializes the builder's extraMap into this string.
         */
        private String extra;
        @SerializedName("unique_id")
        private String uniqueId;

        /**
         * Arguments are positional and must match the order build() passes them; the unique_id
         * argument lands in uniqueId.
         */
        public EventBody(String type, int value, int reportType, String appId, String token,
                         long clientTime, String reqId, String placementId, int price, String adSourceId,
                         int adStyle, String extra, String unique_id) {
            this.type = type;
            this.value = value;
            this.reportType = reportType;
            this.appId = appId;
            this.token = token;
            this.clientTime = clientTime;
            this.reqId = reqId;
            this.placementId = placementId;
            this.price = price;
            this.adSourceId = adSourceId;
            this.adStyle = adStyle;
            this.extra = extra;
            this.uniqueId = unique_id;
        }

        /**
         * Nothing is validated: unset int fields stay 0 and unset String fields stay null in the
         * built body.
         */
        public static class Builder {
            private String type;
            private int value;
            private int reportType;
            private String appId;
            private String token;
            private String reqId;
            private String placementId;
            private int price;
            private String adSourceId;
            private int adStyle;
            private Map<String, Object> extraMap;

            /**
             * The three default entries are read from AMSDK when the builder is created, not at
             * build(), so they reflect AMSDK settings as of construction.
             */
            public Builder() {
                extraMap = new HashMap<>();
                extraMap.put("client_version", AMSDK.getClientVersion());
                extraMap.put("sdk_version", AMSDK.getAdMoreVersionName());
                extraMap.put("channel", AMSDK.getChannel());
            }

            public Builder setEventType(@EventType String type) {
                this.type = type;
                return this;
            }

            public Builder setValue(int value) {
                this.value = value;
                return this;
            }

            /**
             * Sets reportType to 1; the builder has no way to set it back to 0.
             */
            public Builder setSummaryReport() {
                this.reportType = 1;
                return this;
            }

            public Builder setAppId(String appId) {
                this.appId = appId;
                return this;
            }

            public Builder setToken(String token) {
                this.token = token;
                return this;
            }

            public Builder setReqId(String reqId) {
                this.reqId = reqId;
                return this;
            }

            public Builder setPlacementId(String placementId) {
                this.placementId = placementId;
                return this;
            }

            /**
             * The narrowing cast drops the fraction toward zero, so 12.9 gives 12 and -1.5 gives
             * -1; NaN gives 0, and values beyond int range saturate to Integer.MAX_VALUE or
             * MIN_VALUE.
             */
            public Builder setPrice(double price) {
                this.price = (int) price;
                return this;
            }

            public Builder setAdSourceId(String adSourceId) {
                this.adSourceId = adSourceId;
                return this;
            }

            public Builder setAdStyle(int adStyle) {
                this.adStyle = adStyle;
                return this;
            }

            /**
             * A repeated key replaces the earlier value, including the client_version, sdk_version
             * and channel defaults.
             */
            public Builder putExtraPair(String key, Object value) {
                extraMap.put(key, value);
                return this;
            }

            /**
             * Time, id and extra JSON are produced on every call, so one builder can be reused:
             * later putExtraPair calls do not change bodies already built.
             */
            public EventBody build() {
                return new EventBody(type, value, reportType, appId, token, Utils.now(), reqId,
                        placementId, price, adSourceId, adStyle, GsonHelper.get().toJsonString(extraMap),
                        Utils.randomString(11));
            }
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getReportType() {
            return reportType;
        }

        public void setReportType(int reportType) {
            this.reportType = reportType;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getClientTime() {
            return clientTime;
        }

        public void setClientTime(long clientTime) {
            this.clientTime = clientTime;
        }

        public String getReqId() {
            return reqId;
        }

        public void setReqId(String reqId) {
            this.reqId = reqId;
        }

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getAdSourceId() {
            return adSourceId;
        }

        public void setAdSourceId(String adSourceId) {
            this.adSourceId = adSourceId;
        }

        public int getAdStyle() {
            return adStyle;
        }

        public void setAdStyle(int adStyle) {
            this.adStyle = adStyle;
        }

        public String getExtra() {
            return extra;
        }

        /**
         * Returns this for chaining, unlike the other setters.
         */
        public EventBody setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Compares all thirteen fields; Guava's Objects.equal treats two nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EventBody eventBody = (EventBody) o;
            return value == eventBody.value &&
                    reportType == eventBody.reportType &&
                    clientTime == eventBody.clientTime &&
                    price == eventBody.price &&
                    adStyle == eventBody.adStyle &&
                    Objects.equal(type, eventBody.type) &&
                    Objects.equal(appId, eventBody.appId) &&
                    Objects.equal(token, eventBody.token) &&
                    Objects.equal(reqId, eventBody.reqId) &&
                    Objects.equal(placementId, eventBody.placementId) &&
                    Objects.equal(adSourceId, eventBody.adSourceId) &&
                    Objects.equal(extra, eventBody.extra) &&
                    Objects.equal(uniqueId, eventBody.uniqueId);
        }

        /**
         * Hashes the same fields equals compares; changing a body through its setters while it
         * sits in a HashSet leaves it under the old hash, where lookups miss it.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(type, value, reportType, appId, token, clientTime,
                    reqId, placementId, price, adSourceId, adStyle, extra, uniqueId);
        }

        /**
         * uniqueId is printed without quotes and before extra, unlike the other string fields.
         */
        @Override
        public String toString() {
            return "EventBody{" +
                    "type='" + type + '\'' +
                    ", value=" + value +
                    ", reportType=" + reportType +
                    ", appId='" + appId + '\'' +
                    ", token='" + token + '\'' +
                    ", clientTime=" + clientTime +
                    ", reqId='" + reqId + '\'' +
                    ", placementId='" + placementId + '\'' +
                    ", price=" + price +
                    ", adSourceId='" + adSourceId + '\'' +
                    ", adStyle=" + adStyle +
                    ", uniqueId=" + uniqueId +
                    ", extra='" + extra + '\'' +
                    '}';
        }
    }

    /**
     * Duplicate detection in the set relies on EventBody.equals and hashCode.
     */
    public static class EventList {
        @SerializedName("event_list")
        private Set<EventBody> bodyList;

        public EventList(Set<EventBody> bodyList) {
            this.bodyList = bodyList;
        }

        public Set<EventBody> getBodyList() {
            return bodyList;
        }

        public void setBodyList(Set<EventBody> bodyList) {
            this.bodyList = bodyList;
        }
    }
}
