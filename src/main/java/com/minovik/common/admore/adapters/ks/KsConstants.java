/*
 * Holds shared Kuaishou adapter settings, chiefly the one-hour lifetime that the interstitial and
 * native adapters add to SystemClock.elapsedRealtime() when an ad loads.
 */
package com.minovik.common.admore.adapters.ks;

import com.kwad.sdk.api.KsAdSDK;

public class KsConstants {

    /**
     * Valid duration for loaded ads (1 hour).
     */
    public static final long AD_VALID_DURATION_MS = 60 * 60 * 1000;

    public static final int SKIP_AFTER_SECONDS_LIMIT = 28;

    public static final String SKIP_AFTER_THIRTY_SECOND_KEY = "KS_RV_SKIP_AFTER_THIRTY_SECOND";

    /**
     * Get Kuaishou sdk version
     */
    public static String getSdkVersion() {
        // Any Throwable from the SDK call gives an empty string instead of propagating to the
        // caller.
        try {
            return KsAdSDK.getSDKVersion();
        } catch (Throwable e) {
            return "";
        }
    }
}
