/*
 * Supplies device identifiers as strings; each getter returns an empty string, and only getAid
 * logs its value under the shared tag.
 */
package org.cocos2dx.javascript.sdk;

import android.util.Log;

public class BFTrack {
    private static final String TAG = "NativeUtils_Log";

    public static String getIMEI() {
        String imei = "";
        return imei;
    }

    public static String getADID() {
        String adid = "";
        return adid;
    }

    public static String getAid(){
        String aid = "";
        Log.d(TAG, "getAid = " + aid);
        return aid;
    }
}
