/*
 * Passes the current location and WeChat open id, when known, to the GDT SDK as extra user data.
 */
package com.minovik.common.admore.gdt;

import com.minovik.common.admore.AMSDK;
import com.minovik.common.core.utils.TextUtils;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.HashMap;

public class GdtExtraData {
    private static final String TAG = "GDTHelper";

    public static void applyExtraUserData() {
        HashMap<String, String> extraMap = new HashMap<>();
        boolean setExtra = false;
        // Location is added only when both coordinates are non-empty; loc_time is the send time in
        // epoch milliseconds.
        if (!TextUtils.isEmpty(AMSDK.getCurrentLongitude()) && !TextUtils.isEmpty(AMSDK.getCurrentLatitude())) {
            extraMap.put("lng", AMSDK.getCurrentLongitude());
            extraMap.put("lat", AMSDK.getCurrentLatitude());
            extraMap.put("loc_time", System.currentTimeMillis() + "");
            setExtra = true;
        }
        if (!TextUtils.isEmpty(AMSDK.getWxOpenId())) {
            extraMap.put("wxopenid", AMSDK.getWxOpenId());
            setExtra = true;
        }
        // Nothing is sent when neither location nor open id is available.
        if (setExtra) {
            GlobalSetting.setExtraUserData(extraMap);
        }
    }

}
