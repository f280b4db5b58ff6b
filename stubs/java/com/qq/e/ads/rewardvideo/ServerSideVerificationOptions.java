/*
 * Stand-in for the GDT (Tencent) ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an empty position id gets the error callback), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.qq.e.ads.rewardvideo;

/**
 * Settings are dropped here; the SDK's builder keeps them in the options.
 */
public class ServerSideVerificationOptions {

    public static class Builder {

        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
