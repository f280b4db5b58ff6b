/*
 * Builds a one-line error message from an ad error with every apostrophe removed, or a bracketed
 * summary of its codes and platform message if that fails.
 */
package com.minovik.common.admore.bridge.cocos.utils;

import com.minovik.common.admore.api.AdError;

public class CommonUtil {

    public static String getErrorMsg(AdError adError) {
        try {
            // Removing "'s" before lone apostrophes turns "user's" into "user", not "users".
            return adError.getFullErrorInfo().replace("'s", "").replace("'", "");
        } catch (Throwable e) {
            e.printStackTrace();
            return "code:[ " + adError.getCode() + " ]desc:[ " + " ]platformCode:[ " + adError.getPlatformCode() + " ]platformMSG:[ " + adError.getPlatformMSG() + " ]";
        }
    }
}
