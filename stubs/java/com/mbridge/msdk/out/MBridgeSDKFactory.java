/*
 * Stand-in for the Mintegral ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty unit id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
