/*
 * Immutable holder for three device-data permissions plus the SDK's own controller object, all
 * fixed at construction. The init code reads them through the getters when it starts that SDK.
 */
package com.minovik.common.admore.network.ks;

import com.kwad.sdk.api.KsCustomController;

/**
 * The privacy choices handed to the Kuaishou SDK at init.
 */
public class KSCustomController {
    private final boolean canReadICCID;
    private final boolean canReadMacAddress;
    private final boolean canReadNearbyWifiList;
    /**
     * Passed through unchanged; this class neither checks it nor calls it.
     */
    private final KsCustomController ksCustomController;

    public KSCustomController(boolean canReadICCID, boolean canReadMacAddress, boolean canReadNearbyWifiList,
                              KsCustomController ksCustomController) {
        this.canReadICCID = canReadICCID;
        this.canReadMacAddress = canReadMacAddress;
        this.canReadNearbyWifiList = canReadNearbyWifiList;
        this.ksCustomController = ksCustomController;
    }

    public boolean getCanReadICCID() {
        return canReadICCID;
    }

    public boolean getCanReadMacAddress() {
        return canReadMacAddress;
    }

    public boolean getCanReadNearbyWifiList() {
        return canReadNearbyWifiList;
    }

    public KsCustomController getKsCustomController() {
        return ksCustomController;
    }
}
