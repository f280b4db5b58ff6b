/*
 * Plain Gson-mapped display settings for one ad source, filled by ConfHelper.getAdSourceConfig
 * from a JSON string.
 */
package com.minovik.common.admore.beans;

import com.google.gson.annotations.SerializedName;

public class AdSourceConf {

    /**
     * Kept as the raw string from the JSON and not parsed into numbers here.
     */
    @SerializedName("aspect_ratio")
    private String aspectRatio;

    @SerializedName("is_horizontal")
    private boolean isHorizontal;

    /**
     * Raw play_mode number taken straight from the JSON; nothing in this class interprets or
     * checks it.
     */
    @SerializedName("play_mode")
    private int playMode;

    @SerializedName("video_muted")
    private boolean videoMuted;

    public String getAspectRatio() {
        return this.aspectRatio;
    }

    public int getPlayMode() {
        return this.playMode;
    }

    public boolean isHorizontal() {
        return this.isHorizontal;
    }

    public boolean isVideoMuted() {
        return this.videoMuted;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
    }

    public String toString() {
        return "AdSourceConf{isHorizontal=" + this.isHorizontal + ", videoMuted=" + this.videoMuted + ", playMode=" + this.playMode + ", aspectRatio=" + this.aspectRatio + '}';
    }
}
