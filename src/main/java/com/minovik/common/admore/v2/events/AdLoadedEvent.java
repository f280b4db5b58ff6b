/*
 * Marks a successful ad load, pairing the ad source with the placement id and request id it was
 * loaded for, as public fields the constructor sets.
 */
package com.minovik.common.admore.v2.events;

import com.minovik.common.admore.beans.AdSource;

public class AdLoadedEvent {
    public AdSource adSource;
    public String placementId;
    public String reqId;

    public AdLoadedEvent(AdSource adSource, String placementId, String reqId) {
        this.adSource = adSource;
        this.placementId = placementId;
        this.reqId = reqId;
    }

    @Override
    public String toString() {
        // Null fields print as null.
        return "AdLoadedEvent{" +
                "adSource=" + adSource +
                ", placementId='" + placementId + '\'' +
                ", reqId='" + reqId + '\'' +
                '}';
    }
}
