package com.minovik.common.admore.listener;

import android.view.View;

import com.minovik.common.admore.beans.annotation.SupportAll;
import com.minovik.common.admore.beans.annotation.SupportCsj;
import com.minovik.common.admore.beans.annotation.SupportGdt;

/**
 * 自定义广告事件回调：横幅
 */
public interface CustomBannerEventListener {


    /**
     * 广告展示
     */
    @SupportAll
    void onAdShow();


    /**
     * 广告点击
     */
    @SupportAll
    void onAdClicked();


    /**
     *  渲染完成
     */
    @SupportAll
    void onRenderSuccess(View bannerView, float width, float height, int rendeId);


    /**
     * 渲染失败
     */
    @SupportAll
    void onRenderFail(int amErrorCode, String message);


    /**
     * 主动关闭
     */
    @SupportGdt
    void onAdClosed();


    /**
     * 关闭
     */
    @SupportCsj
    void onDislikeRemoved();
}
