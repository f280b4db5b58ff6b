/*
 * Lists the ad style codes as int constants, with -2 for an unknown style; the annotation is
 * dropped at compile time.
 */
package com.minovik.common.turbo.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdStyleType {
    int REWARD = 0;
    int BANNER = 1;
    int NATIVE = 2;
    int INTERSTITIAL = 3;
    int SPLASH = 4;
    int UNKNOWN = -2;
}
