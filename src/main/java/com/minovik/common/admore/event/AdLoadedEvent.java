/*
 * Reports that an ad source finished loading for a placement under a given request id. All fields
 * are public and set in the constructor, and toString prints the three of them.
 */
package com.minovik.common.admore.event;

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
        return "AdLoadedEvent{" +
                "adSource=" + adSource +
                ", placementId='" + placementId + '\'' +
                ", reqId='" + reqId + '\'' +
                '}';
    }

}
