/*
 * Load outcome callbacks: data loaded, cache loaded, or a coded error.
 */
package com.minovik.common.admore.listener;

public interface AMCustomLoadListener {

    void onAdDataLoaded();

    void onAdCacheLoaded();

    void onAdLoadError(String code, String message);

}
