/*
 * Single callback fired on an ad impression.
 */
package com.minovik.common.admore.listener;

public interface ImpressionEventListener {
    void onImpression();
}
