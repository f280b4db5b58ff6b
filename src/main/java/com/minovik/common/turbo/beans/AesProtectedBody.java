/*
 * Carries one string for Gson to write under a fixed JSON key.
 */
package com.minovik.common.turbo.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Single-field wrapper. Gson writes it as one JSON object with the key "android_data".
 */
public class AesProtectedBody {
    /**
     * The JSON key differs from the field name. Renaming the field does not change the payload.
     */
    @SerializedName("android_data")
    private String androidData;

    public AesProtectedBody(String androidData) {
        this.androidData = androidData;
    }

    public String getAndroidData() {
        return androidData;
    }

    @Override
    public String toString() {
        // The full field value goes into the text, so logging the object logs the whole payload.
        return "AesProtectedBody{" +
                "androidData='" + androidData + '\'' +
                '}';
    }

    public void setAndroidData(String androidData) {
        this.androidData = androidData;
    }
}
