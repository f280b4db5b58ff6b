/*
 * Request body for user data updates; every field except gameCoin is written under a snake_case
 * key, and totalUsedTime goes out as total_user_time.
 */
package com.minovik.common.turbo.beans;

import com.google.gson.annotations.SerializedName;

public class UserBody {
    @SerializedName("total_user_time")
    private long totalUsedTime;
    @SerializedName("task_step")
    private int taskStep;
    @SerializedName("game_level")
    private int gameLevel;
    @SerializedName("game_cash")
    private int gameCash;
    @SerializedName("gameCoin")
    private int gameCoin;
}
