/*
 * Describes one installed app for Gson. SerializedName maps fields to snake_case keys, while name
 * keeps its field name as its key.
 */
package com.minovik.common.core.api.beans;

import com.google.gson.annotations.SerializedName;

public class AppInfo {

    @SerializedName("package_name")
    public String packageName;
    public String name;
    @SerializedName("version_name")
    public String versionName;
    @SerializedName("version_code")
    public int versionCode;
    @SerializedName("first_install_time")
    public long firstInstallTime;

    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", firstInstallTime=" + firstInstallTime +
                '}';
    }
}
