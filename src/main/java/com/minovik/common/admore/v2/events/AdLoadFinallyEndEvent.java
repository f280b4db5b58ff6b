/*
 * Holds the end result of one ad load: placement id, ad source, request id and end reason, as
 * public fields the constructor fills in argument order.
 */
package com.minovik.common.admore.v2.events;

import com.minovik.common.admore.beans.AdSource;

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
        // Strings print quoted, adSource prints through its own toString, and null fields print as
        // null.
        return "AdLoadFinallyEndEvent{" +
                "placementId='" + placementId + '\'' +
                ", adSource=" + adSource +
                ", reqId='" + reqId + '\'' +
                ", endReason='" + endReason + '\'' +
                '}';
    }
}
