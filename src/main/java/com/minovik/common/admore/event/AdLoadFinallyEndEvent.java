/*
 * Carries the placement id, ad source, request id and end reason of a load request that has
 * finished for good. The constructor stores all four as given, with no null checks, and toString
 * prints them in one line.
 */
package com.minovik.common.admore.event;

import com.minovik.common.admore.beans.AdSource;

/**
 * 请求最终结束事件
 */
public class AdLoadFinallyEndEvent {

    public String placementId;
    public AdSource adSource;
    public String reqId;
    public String endReason;

    public AdLoadFinallyEndEvent(String placementId, AdSource adSource, String reqId, String endReason) {
        this.placementId = placementId;
        this.adSource = adSource;
        this.reqId = reqId;
        this.endReason = endReason;
    }

    @Override
    public String toString() {
        return "AdLoadFinallyEndEvent{" +
                "placementId='" + placementId + '\'' +
                ", adSource=" + adSource +
                ", reqId='" + reqId + '\'' +
                ", endReason='" + endReason + '\'' +
                '}';
    }
}
