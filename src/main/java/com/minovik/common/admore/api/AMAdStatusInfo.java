/*
 * Immutable snapshot of a placement's two flags, loading and ready, fixed at construction; the ad
 * handles build one from two separate manager queries in checkAdStatus.
 */
package com.minovik.common.admore.api;

public class AMAdStatusInfo {
    private final boolean loading;
    private final boolean ready;

    public AMAdStatusInfo(boolean loading, boolean ready) {
        this.loading = loading;
        this.ready = ready;
    }

    public boolean isLoading() {
        return loading;
    }


    public boolean isReady() {
        return ready;
    }


    @Override
    public String toString() {
        return "AMAdStatusInfo{" +
                "isLoading=" + loading +
                ", isReady=" + ready +
                '}';
    }
}
