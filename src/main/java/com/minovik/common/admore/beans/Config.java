/*
 * Gson fills this bean from the config JSON. adList stays null when the "ad_list" key is absent.
 */
package com.minovik.common.admore.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The waterfall config: one Ad per placement.
 */
public class Config {
    @SerializedName("ad_list")
    private List<Ad> adList;

    public List<Ad> getAdList() {
        return adList;
    }
}
