/*
 * Stand-in for the Pangle (CSJ) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty code id gets the error callback), a show plays its
 * callbacks in order, ads expire an hour after load, and no price comes from here.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * Fixed here; the Pangle SDK reports its own build version.
     */
    public String getSDKVersion() {
        return "5.0.0.0-stand-in";
    }
}
