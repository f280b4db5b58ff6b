/*
 * Carries the tuning values read from an Ad's extra JSON, exposed as public fields for direct
 * reads.
 */
package com.minovik.common.admore.beans;

import com.google.gson.annotations.SerializedName;
import com.minovik.common.admore.Constant;

import java.util.List;

/**
 * A parsed object gets nothing from createDefault, so a key missing from the JSON does not pick up
 * the default value listed there.
 */
public class AdExtra {

    @SerializedName("skip_csj_pressure_length")
    public int skipCsjLength;

    @SerializedName("skip_csj_safety_diff")
    public int skipCsjSafetyDiff;

    @SerializedName("same_layer_bid_order")
    public List<Integer> sameLayerBidOrder;//同层竞价顺序

    @SerializedName("mode")
    public int mode;

    @SerializedName("skip_mode")
    public int skipMode;

    @SerializedName("target_pressure_mode")
    public int targetPressureMode;

    @SerializedName("target_pressure_length")
    public int targetPressureLength;

    @SerializedName("target_pressure_retry_length")
    public int targetPressureRetryLength;

    public AdExtra(int mode, int skipMode, int targetPressureMode, int skipCsjLength, int skipCsjSafetyDiff, int targetPressureLength, int targetPressureRetryLength, List<Integer> sameLayerBidOrder) {
        this.mode = mode;
        this.skipMode = skipMode;
        this.targetPressureMode = targetPressureMode;
        this.skipCsjLength = skipCsjLength;
        this.skipCsjSafetyDiff = skipCsjSafetyDiff;
        this.targetPressureLength = targetPressureLength;
        this.targetPressureRetryLength = targetPressureRetryLength;
        this.sameLayerBidOrder = sameLayerBidOrder;
    }

    public static AdExtra createDefault() {
        // Fallback used by Ad.getAdExtra when extra is not good JSON. It sets the three mode
        // fields to -1, both lengths to 4, the safety diff to 100 and the retry length to 1. Every
        // default object holds the same Constant.SAME_LAYER_BID_ORDER list reference rather than a
        // copy.
        return new AdExtra(-1, -1, -1, 4, 100, 4, 1, Constant.SAME_LAYER_BID_ORDER);
    }

    public String toString() {
        return "AdExtra{mode="+mode+"skipMode="+skipMode+"targetPressureMode="+targetPressureMode+"skipCsjLength="+skipCsjLength+"skipCsjSafetyDiff="+skipCsjSafetyDiff+", targetPressureLength=" + this.targetPressureLength + ", targetPressureRetryLength=" + this.targetPressureRetryLength + ", sameLayerBidOrder=" + this.sameLayerBidOrder + '}';
    }
}
