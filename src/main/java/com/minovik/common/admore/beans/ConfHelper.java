/*
 * Turns an ad source's config JSON into AdSourceConf, returning null when the text is not good
 * JSON.
 */
package com.minovik.common.admore.beans;

import com.minovik.common.core.utils.GsonHelper;

public class ConfHelper {
    public static AdSourceConf getAdSourceConfig(String json) {
        if(GsonHelper.get().isGoodJson(json)){
            return GsonHelper.get().getObjectFromString(json, AdSourceConf.class);
        } else {
            return null;
        }
    }
}
