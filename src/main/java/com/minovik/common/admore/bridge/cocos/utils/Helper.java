/*
 * Gives an ad source's JSON text, or an empty string for a null source.
 */
package com.minovik.common.admore.bridge.cocos.utils;

import com.minovik.common.admore.beans.AdSource;

public class Helper {

    public static String getAdSourceJsonStringSafely(AdSource adSource) {
        if (adSource == null) {
            return "";
        }
        return adSource.toJsonString();
    }
}
