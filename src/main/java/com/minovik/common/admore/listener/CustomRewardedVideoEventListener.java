package com.minovik.common.admore.listener;

import com.minovik.common.admore.beans.annotation.SupportAll;

/**
 * 自定义广告事件回调：激励视频
 */
public interface CustomRewardedVideoEventListener {


    /**
     * 广告开始播放
     */
    @SupportAll
    void onRewardedVideoAdPlayStart();

    /**
     * 广告结束播放
     */
    @SupportAll
    void onRewardedVideoAdPlayEnd();

    /**
     * 广告播放发生错误
     */
    @SupportAll
    void onRewardedVideoAdPlayFailed(String adError, String sdkTag);

    /**
     * 发放奖励
     */
    @SupportAll
    void onReward();

    /**
     * 广告被点击
     */
    @SupportAll
    void onRewardedVideoAdPlayClicked();

    /**
     * 广告关闭回调
     */
    @SupportAll
    void onRewardedVideoAdClosed();


}
