/*
 * Native ad events a custom adapter reports. Support* annotations mark where each applies:
 * SupportAll on show, click and both render results; SupportCsj with SupportGdt on video start,
 * end and error; SupportCsj alone on progress; SupportCsj with SupportKs on dislike removal.
 * onAdClosed has no annotation.
 */
package com.minovik.common.admore.listener;

import android.view.View;

import com.minovik.common.admore.beans.annotation.SupportAll;
import com.minovik.common.admore.beans.annotation.SupportCsj;
import com.minovik.common.admore.beans.annotation.SupportGdt;
import com.minovik.common.admore.beans.annotation.SupportKs;

/**
 * 自定义广告事件回调：原生
 */
public interface CustomNativeEventListener {
    /**
     * 广告展示
     */
    @SupportAll
    void onAdShow();

    /**
     * Hands over the rendered view with its width and height.
     */
    @SupportAll
    void onRenderSuccess(View view, float width, float height, int rendeId);

    @SupportAll
    void onRenderFail(int adSourceId, String message);

    /**
     * 广告点击
     */
    @SupportAll
    void onAdClicked();


    /**
     * 视频开始播放
     */
    @SupportCsj
    @SupportGdt
    void onAdVideoStart();

    /**
     * 视频播放结束
     */
    @SupportCsj
    @SupportGdt
    void onAdVideoEnd();

    /**
     * 广告视频播放失败
     */
    @SupportCsj
    @SupportGdt
    void onAdVideoError(int adError, String message);

    /**
     * 视频播放进度
     */
    @SupportCsj
    void onAdVideoProgress(int currentDuration);

    /**
     * 摘除广告
     */
    @SupportCsj
    @SupportKs
    void onDislikeRemoved();

    /**
     * 主动关闭
     */
    void onAdClosed();


}
