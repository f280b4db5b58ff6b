/*
 * Holds one ad event as a mutable, Serializable bean whose fields Gson maps to JSON keys, with
 * adThrough and reqId written as ad_through and req_id; toString prints every field.
 */
package com.minovik.common.turbo.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdEvent implements Serializable {
    private int platform;
    private String placement;
    private String adsource;
    @SerializedName("ad_through")
    private int adThrough;
    private double ecpm;
    /**
     * The constructor does not take this field, so it stays null until setReqId is called.
     */
    @SerializedName("req_id")
    private String reqId;

    /**
     * Sets every field except reqId. With no no-arg constructor, Gson creates instances without
     * running any constructor when it deserializes this class.
     */
    public AdEvent(int platform, String placement, String adsource, int adThrough, double ecpm) {
        this.platform = platform;
        this.placement = placement;
        this.adsource = adsource;
        this.adThrough = adThrough;
        this.ecpm = ecpm;
    }

    public int getAdThrough() {
        return adThrough;
    }

    public String getAdsource() {
        return adsource;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getPlacement() {
        return placement;
    }

    public int getPlatform() {
        return platform;
    }

    public String getReqId() {
        return reqId;
    }

    public void setAdThrough(int adThrough) {
        this.adThrough = adThrough;
    }

    public void setAdsource(String adsource) {
        this.adsource = adsource;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    @Override
    public String toString() {
        return "AdEvent{" +
                "platform=" + platform +
                ", placement='" + placement + '\'' +
                ", adsource='" + adsource + '\'' +
                ", adThrough=" + adThrough +
                ", ecpm=" + ecpm +
                ", reqId='" + reqId + '\'' +
                '}';
    }
}
