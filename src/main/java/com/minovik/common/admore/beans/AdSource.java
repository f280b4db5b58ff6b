/*
 * Describes one ad source of a placement: network credentials, slot and unit ids, price, waterfall
 * order and network type, which Ad's sorting and filtering methods read. Gson fills it through the
 * no-arg constructor, so status keeps its "init" initializer when the JSON has no status key.
 * equals and hashCode rely on the same six fields, and toJsonString writes a flat report under its
 * own key names.
 */
package com.minovik.common.admore.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSource implements Serializable {
    private String conf;
    @SerializedName("platform_app_id")
    private String appId;
    @SerializedName("platform_app_key")
    private String appKey;
    private int id;
    @SerializedName("name")
    private String name;

    private int order;
    @SerializedName("network_name")
    private String networkName;
    @SerializedName("network_type")//例如 穿山甲是0
    private int networkType;
    /**
     * Stays a boxed Double, so it is null when the JSON omits price. Ad's price comparisons and
     * the threshold filters unbox it.
     */
    private Double price;

    @SerializedName("slot_id")
    private String slotId;
    private String status = "init";
    @SerializedName("unit_id")
    private String unitId;

    public AdSource() {
    }

    /**
     * Two sources match on order, network type, appId, slotId, unitId and price alone, so id,
     * name, appKey, conf and status do not count. The four reference fields must be non-null,
     * because equals is called on them directly.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AdSource adSource = (AdSource) obj;
        if (this.order != adSource.order || this.networkType != adSource.networkType || !this.appId.equals(adSource.appId) || !this.slotId.equals(adSource.slotId) || !this.unitId.equals(adSource.unitId) || !this.price.equals(adSource.price)) {
            return false;
        }
        return true;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getConf() {
        return this.conf;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getNetworkName() {
        return this.networkName;
    }

    /**
     * 获取具体的广告源平台类型
     * {@link com.minovik.common.admore.beans.AdnType}
     */
    public int getNetworkType() {
        return this.networkType;
    }

    public int getOrder() {
        return this.order;
    }

    public Double getPrice() {
        return this.price;
    }

    public String getSlotId() {
        return this.slotId;
    }

    public String getStatus() {
        return this.status;
    }


    public String getUnitId() {
        return this.unitId;
    }

    public int hashCode() {
        // Folds the same six fields as equals with a multiplier of 31, so equal sources hash
        // alike, as HashSet and HashMap need. The same non-null requirement applies.
        return ((((((((this.appId.hashCode() * 31) + this.slotId.hashCode()) * 31) + this.unitId.hashCode()) * 31) + this.price.hashCode()) * 31) + this.order) * 31 + this.networkType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setConf(String conf) {
        this.conf = conf;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * The keys here differ from the Gson names: id becomes "ad_source_id" and platform_app_id
     * becomes "app_id", and conf is left out. org.json drops a key whose value is put as null. A
     * JSONException is printed and the keys added before it are still returned.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_source_id", this.id);
            jsonObject.put("name", this.name);
            jsonObject.put("app_id", this.appId);
            jsonObject.put("app_key", this.appKey);
            jsonObject.put("slot_id", this.slotId);
            jsonObject.put("unit_id", this.unitId);
            jsonObject.put("network_name", this.networkName);
            jsonObject.put("network_type", this.networkType);
            jsonObject.put("price", this.price);
            jsonObject.put("order", this.order);
            jsonObject.put("status", this.status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String toString() {
        return "AdSource{id=" + this.id + ", name='" + this.name + "', appId='" + this.appId + "', appKey='" + this.appKey + "', slotId='" + this.slotId + "', unitId='" + this.unitId + "', networkName='" + this.networkName + "', price=" + this.price + ", order=" + this.order + ", conf='" + this.conf + "', networkType=" + this.networkType + ", status='" + this.status + "'}";
    }

    /**
     * Sets every field except conf, which stays null.
     */
    public AdSource(int id, String name, String appId, String appKey, String slotId, String unitId, String networkName, Double price, int order, int networkType, String status) {
        this.id = id;
        this.name = name;
        this.appId = appId;
        this.appKey = appKey;
        this.slotId = slotId;
        this.unitId = unitId;
        this.networkName = networkName;
        this.price = price;
        this.order = order;
        this.networkType = networkType;
        this.status = status;
    }
}
