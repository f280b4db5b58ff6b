/*
 * Init result; TTSplashAdapter requests its splash ad only after onSuccess.
 */
package com.minovik.common.admore.listener;

public interface AdnInitCallback {
    void onSuccess();

    void onError(String code, String message);
}
