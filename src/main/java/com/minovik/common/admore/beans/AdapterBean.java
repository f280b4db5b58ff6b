/*
 * Snapshot of one loaded adapter's state for a placement, bundling readiness, expiry flags and
 * timestamps, an eCPM and the AdSource it came from. All fields come in through the constructor;
 * the Gson names map them to snake_case keys for serialization. No method derives one field from
 * another, so the class enforces nothing between expireTime, nowTime and isExpired, and ecpm is
 * kept apart from adSource's own price.
 */
package com.minovik.common.admore.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdapterBean implements Serializable {

    @SerializedName("ad_source")
    private AdSource adSource;
    /**
     * Primitive double, so it is 0.0 when unset, unlike AdSource.price, which can be null.
     */
    private double ecpm;
    @SerializedName("expire_time")
    private long expireTime;
    /**
     * Stored as given; it is not recomputed from expireTime and nowTime on read.
     */
    @SerializedName("is_expired")
    private boolean isExpired;
    @SerializedName("is_ready")
    private boolean isReady;
    @SerializedName("network_name")
    private String networkName;
    @SerializedName("now_time")
    private long nowTime;
    @SerializedName("placement_id")
    private String placementId;

    /**
     * No no-arg constructor exists, so code must pass all eight values. A null adSource is
     * accepted and printed as "null" by toString.
     */
    public AdapterBean(String placementId, String networkName, boolean isReady, boolean isExpired, long expireTime, long nowTime, double ecpm, AdSource adSource) {
        this.placementId = placementId;
        this.networkName = networkName;
        this.isReady = isReady;
        this.isExpired = isExpired;
        this.expireTime = expireTime;
        this.nowTime = nowTime;
        this.ecpm = ecpm;
        this.adSource = adSource;
    }

    public AdSource getAdSource() {
        return this.adSource;
    }

    public double getEcpm() {
        return this.ecpm;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public String getNetworkName() {
        return this.networkName;
    }

    public long getNowTime() {
        return this.nowTime;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public boolean isExpired() {
        return this.isExpired;
    }

    public boolean isReady() {
        return this.isReady;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    public String toString() {
        return "AdapterBean{placementId='" + this.placementId + "', networkName='" + this.networkName + "', isReady=" + this.isReady + ", isExpired=" + this.isExpired + ", expireTime=" + this.expireTime + ", nowTime=" + this.nowTime + ", ecpm=" + this.ecpm + ", adSource=" + this.adSource + '}';
    }
}
