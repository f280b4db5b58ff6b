/*
 * Bridges a rewarded video placement between Cocos JavaScript and an AMRewardVideoAd.
 * loadRewardedVideo and showVideo do their work on the UI thread. The first load creates the ad
 * and its listener, and later loads only refresh extras and reload. Each SDK event is relayed by
 * posting an evalString call to the GL thread when a JS callback of that name is registered,
 * passing the placement id and, where the event has them, the ad source JSON or error message.
 * adLoaded mirrors the load state so isAdReady has an answer when the SDK cannot give one.
 */
package com.minovik.common.admore.bridge.cocos;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.common.admore.api.AMAdStatusInfo;
import com.minovik.common.admore.api.AMRewardVideoAd;
import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.bridge.cocos.utils.CommonUtil;
import com.minovik.common.admore.bridge.cocos.utils.Helper;
import com.minovik.common.admore.bridge.cocos.utils.JSPluginUtil;
import com.minovik.common.admore.bridge.cocos.utils.LogWrapper;
import com.minovik.common.admore.bridge.cocos.utils.MsgTools;
import com.minovik.common.admore.listener.AMRewardVideoListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class RewardVideoHelper extends BaseHelper {
    /**
     * Log tag for the init message.
     */
    private static final String TAG = "RewardVideoHelper";
    /**
     * Created by the first load and reused for every later load and show.
     */
    public AMRewardVideoAd rewardVideoAd;
    public String placementId;
    /**
     * Set true on load success and false on load failure or when showing. Only isAdReady reads it,
     * as a fallback.
     */
    public boolean adLoaded = false;
    public Activity activity = JSPluginUtil.getActivity();

    /**
     * The listener callbacks capture the placementId parameter, so they report the id given here.
     */
    private void initVideo(String placementId) {
        this.placementId = placementId;
        LogWrapper.d(TAG, "initVideo placementId: " + this.placementId);
        rewardVideoAd = new AMRewardVideoAd(activity, this.placementId);
        rewardVideoAd.setAdListener(new AMRewardVideoListener() {
            // Callbacks carrying an AdSource send JS two string arguments: the placement and the
            // ad source JSON, both quoted by jsString.
            @Override
            public void onReward(final AdSource adInfo) {
                MsgTools.printMsg("onReward: " + placementId);
                if (hasCallback("RewardedVideoReward")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoReward") + "(" + jsString(placementId) + "," + jsString(Helper.getAdSourceJsonStringSafely(adInfo)) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdClosed(final AdSource adInfo) {
                MsgTools.printMsg("onRewardedVideoAdClosed: " + placementId);
                if (hasCallback("RewardedVideoClose")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoClose") + "(" + jsString(placementId) + "," + jsString(Helper.getAdSourceJsonStringSafely(adInfo)) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdFailed(final AdError adError) {
                MsgTools.printMsg("onRewardedVideoAdFailed: " + placementId + ", " + adError.getFullErrorInfo());
                if (hasCallback("RewardedVideoLoadFail")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Load failure clears adLoaded, but only inside the GL task, and so
                            // only when the callback is registered.
                            adLoaded = false;
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoLoadFail") + "(" + jsString(placementId) + "," + jsString(CommonUtil.getErrorMsg(adError)) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                MsgTools.printMsg("onRewardedVideoAdLoaded: " + placementId);
                if (hasCallback("RewardedVideoLoaded")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            adLoaded = true;
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoLoaded") + "(" + jsString(placementId) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(final AdSource adInfo) {
                MsgTools.printMsg("onRewardedVideoAdPlayClicked: " + placementId);
                if (hasCallback("RewardedVideoClick")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoClick") + "(" + jsString(placementId) + "," + jsString(Helper.getAdSourceJsonStringSafely(adInfo)) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(final AdSource adInfo) {
                MsgTools.printMsg("onRewardedVideoAdPlayEnd: " + placementId);
                if (hasCallback("RewardedVideoPlayEnd")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoPlayEnd") + "(" + jsString(placementId) + "," + jsString(Helper.getAdSourceJsonStringSafely(adInfo)) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(final AdError adError, final AdSource adInfo) {
                MsgTools.printMsg("onRewardedVideoAdPlayFailed: " + placementId + ", " + adError.getFullErrorInfo());
                if (hasCallback("RewardedVideoPlayFail")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Play failure sends three string arguments: placement, error message
                            // and ad source JSON.
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoPlayFail") + "(" + jsString(placementId) + "," + jsString(CommonUtil.getErrorMsg(adError)) + "," + jsString(Helper.getAdSourceJsonStringSafely(adInfo)) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(final AdSource adInfo) {
                MsgTools.printMsg("onRewardedVideoAdPlayStart: " + placementId);
                // Logs the whole callback table before dispatching.
                MsgTools.printMsg(getCallbackJsonObject().toString());
                if (hasCallback("RewardedVideoPlayStart")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoPlayStart") + "(" + jsString(placementId) + "," + jsString(Helper.getAdSourceJsonStringSafely(adInfo)) + ");");
                        }
                    });
                }

            }
        });
    }


    /**
     * Returns JSON such as {"isLoading":true,"isReady":false}. It returns an empty string before
     * the first load or if building the JSON throws.
     */
    public String checkAdStatus() {
        MsgTools.printMsg("video checkAdStatus: " + placementId);
        if (rewardVideoAd != null) {
            AMAdStatusInfo adStatusInfo = rewardVideoAd.checkAdStatus();
            boolean loading = adStatusInfo.isLoading();
            boolean ready = adStatusInfo.isReady();
            try {
                JSONObject object = new JSONObject();
                object.put("isLoading", loading);
                object.put("isReady", ready);
                return object.toString();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A missing ad or a throwing SDK call both report true.
     */
    public boolean isAdExpired() {
        MsgTools.printMsg("video isAdExpired: " + placementId);
        try {
            if (rewardVideoAd != null) {
                boolean isAdExpired = rewardVideoAd.isAdExpired();
                MsgTools.printMsg("video isAdExpired: " + placementId + ", " + isAdExpired);
                return isAdExpired;
            }
        } catch (Throwable throwable) {
            MsgTools.printMsg("video isAdExpired, Throwable: " + throwable.getMessage());
        }
        return true;
    }

    /**
     * Falls back to adLoaded when there is no ad yet or the SDK call throws.
     */
    public boolean isAdReady() {
        MsgTools.printMsg("video isAdReady: " + placementId);
        try {
            if (rewardVideoAd != null) {
                boolean isReady = rewardVideoAd.isAdReady();
                MsgTools.printMsg("video isAdReady: " + placementId + ", " + isReady);
                return isReady;
            } else {
                MsgTools.printMsg("video isAdReady error, you must call loadRewardedVideo first " + placementId);
            }
            MsgTools.printMsg("video isAdReady, end: " + placementId);
        } catch (Throwable throwable) {
            MsgTools.printMsg("video isAdReady, Throwable: " + throwable.getMessage());
        }
        return adLoaded;
    }

    /**
     * Called from JS. Everything below runs later on the UI thread, so this returns before loading
     * starts.
     */
    public void loadRewardedVideo(final String placementId, final String settings) {
        //初始化激励视频
        MsgTools.printMsg("loadRewardedVideo: " + placementId + ", settings: " + settings);
        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first call creates the ad. A later call with another placementId keeps
                // the existing ad and its id.
                if (rewardVideoAd == null) {
                    initVideo(placementId);
                }

                if (!TextUtils.isEmpty(settings)) {
                    HashMap<String, Object> extraMap = new HashMap<>();
                    try {
                        JSONObject jsonObject = new JSONObject(settings);
                        BaseHelper.fillLocalExtra(extraMap, jsonObject);
                        // media_ext defaults to an empty string, so setS2SInfo is called with ""
                        // whenever the settings lack it. Example: {"media_ext":"abc"} leads to
                        // setS2SInfo("abc").
                        String mediaExt = "";
                        if (jsonObject.has("media_ext")) {
                            mediaExt = jsonObject.optString("media_ext");
                        }
                        rewardVideoAd.setLocalExtra(extraMap);
                        rewardVideoAd.setS2SInfo(mediaExt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                rewardVideoAd.load(activity);
            }
        });
    }

    @Override
    public void setAdListener(String jsMethod) {
        super.setAdListener(jsMethod);
    }

    /**
     * Called from JS and returns at once, before the show begins.
     */
    public void showVideo() {
        //进行激励视频相关操作
        MsgTools.printMsg("showVideo: " + placementId);
        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null) {
                    // Cleared before showing so that isAdReady's fallback stops reporting the ad
                    // being shown.
                    adLoaded = false;
                    rewardVideoAd.show(activity);
                } else {
                    MsgTools.printMsg("showVideo error, you must call loadRewardVideo first " + placementId);
                    // A missing ad is reported through RewardedVideoLoadFail with a fixed message.
                    // The placementId used here is the field, which is null when no load has
                    // happened, and jsString turns that into the quoted text "null".
                    if (hasCallback("RewardedVideoLoadFail")) {
                        JSPluginUtil.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(getCallback("RewardedVideoLoadFail") + "(" + jsString(placementId) + ",'you must call loadRewardVideo first');");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * JSON-quotes the value so it can sit in the evaluated JS as a string literal, escaping quotes
     * and backslashes.
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
