package com.minovik.common.admore.listener;

import com.minovik.common.admore.beans.annotation.SupportAll;
import com.minovik.common.admore.beans.annotation.SupportGdt;
import com.minovik.common.admore.beans.annotation.SupportKs;

/**
 * 自定义广告事件回调：插屏
 */
public interface CustomInterstitialEventListener {

    /**
     * 广告展示
     */
    @SupportAll
    void onInterstitialAdShow();

    /**
     * 广告点击
     */
    @SupportAll
    void onInterstitialAdClicked();

    /**
     * 广告关闭
     */
    @SupportAll
    void onInterstitialAdClose();

    /**
     * 视频开始播放
     */
    @SupportAll
    void onInterstitialAdVideoStart();

    /**
     * 视频播放结束
     */
    @SupportAll
    void onInterstitialAdVideoEnd();

    /**
     * 广告视频播放失败
     */
    @SupportGdt
    @SupportKs
    void onInterstitialAdVideoError(String adError, String sdkTag);

}
