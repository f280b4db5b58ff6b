/*
 * JSON model of a device report built for Gson. Fields with SerializedName use snake_case keys.
 * os, imei, oaid, mac, rom and installApps have no annotation and keep their field names as keys.
 * toString leaves out deviceInfoVersion and os, and prints clientVersion last.
 */
package com.minovik.common.core.api.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceInfo {

    @SerializedName("device_info_version")
    public int deviceInfoVersion = 2;
    public int os;
    /**
     * clientVersion is sent under the short key ver.
     */
    @SerializedName("ver")
    public int clientVersion;
    @SerializedName("android_version")
    public String androidVersion;//系统版本号
    public String imei;
    public String oaid;
    public String mac;
    @SerializedName("has_sim")
    public boolean hasSim;//是否有sim卡
    @SerializedName("sd_card_available")
    public boolean sdCardAvailable;
    @SerializedName("aspect_ratio")
    public String aspectRatio;// 屏幕宽高比
    @SerializedName("phone_model")
    public String phoneModel;//手机型号
    @SerializedName("phone_brand")
    public String phoneBrand;
    @SerializedName("total_memory")
    public int totalMemory;//总内存
    @SerializedName("cpu_level")
    public int cpuLevel;//cpu等级
    @SerializedName("api_version")
    public int apiVersion;//sdk版本号
    @SerializedName("device_id")
    public String deviceId;
    /**
     * Serialized under the key installApps, while each element uses the keys declared in AppInfo.
     */
    public List<AppInfo> installApps;
    public String rom;
    @SerializedName("rom_version")
    public String romVersion;
    @SerializedName("user_id")
    public String userId;

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "androidVersion='" + androidVersion + '\'' +
                ", imei='" + imei + '\'' +
                ", oaid='" + oaid + '\'' +
                ", mac='" + mac + '\'' +
                ", hasSim=" + hasSim +
                ", sdCardAvailable=" + sdCardAvailable +
                ", aspectRatio='" + aspectRatio + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", phoneBrand='" + phoneBrand + '\'' +
                ", totalMemory=" + totalMemory +
                ", cpuLevel=" + cpuLevel +
                ", apiVersion=" + apiVersion +
                ", deviceId='" + deviceId + '\'' +
                ", installApps=" + installApps +
                ", rom='" + rom + '\'' +
                ", romVersion='" + romVersion + '\'' +
                ", userId='" + userId + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                '}';
    }
}
