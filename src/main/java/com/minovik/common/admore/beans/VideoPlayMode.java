/*
 * Integer codes 0 to 2 for video play modes, checked only at compile time.
 */
package com.minovik.common.admore.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoPlayMode {
    int ALWAYS = 0;
    int WIFI_ONLY = 1;
    int MANUAL_ONLY = 2;
}
