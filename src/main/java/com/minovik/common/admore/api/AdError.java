/*
 * Immutable error value. It pairs the SDK's code and description with the network's code and
 * message.
 */
package com.minovik.common.admore.api;

/**
 * An ad error: the SDK's own code and description, and the ad network's code and message.
 */
public class AdError {
    private final String code;
    private final String desc;
    private final String platformCode;
    private final String platformMSG;

    public AdError(String code, String desc, String platformCode, String platformMSG) {
        this.code = code;
        this.desc = desc;
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
    }

    public String getCode() {
        return code;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPlatformMSG() {
        return platformMSG;
    }

    /**
     * desc has no getter, so this string is the only place it shows. A null field prints as
     * "null".
     */
    public String getFullErrorInfo() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]platformCode:[ " + platformCode + " ]platformMSG:[ " + platformMSG + " ]";
    }
}
