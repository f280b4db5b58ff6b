/*
 * Bridges one banner ad placement between the Cocos JavaScript layer and the AMBanner SDK object.
 * JS calls loadBanner, then show, then remove, and can poll checkAdStatus, isAdReady or
 * isAdExpired in between. SDK events come back through a listener that builds a call to the
 * registered JS callback and evaluates it on the GL thread. The helper holds one banner, its
 * AMNativeAdView container and a loaded flag. A load with a different placement id replaces both
 * the banner and the container.
 */
package com.minovik.common.admore.bridge.cocos;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.minovik.common.admore.api.AMAdStatusInfo;
import com.minovik.common.admore.api.AMBanner;
import com.minovik.common.admore.api.AMNativeAdView;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.bridge.cocos.utils.Helper;
import com.minovik.common.admore.bridge.cocos.utils.JSPluginUtil;
import com.minovik.common.admore.bridge.cocos.utils.LogWrapper;
import com.minovik.common.admore.bridge.cocos.utils.MsgTools;
import com.minovik.common.admore.listener.AMBannerListener;
import com.minovik.common.admore.listener.ImpressionEventListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class BannerHelper extends BaseHelper {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name. It is used only
     * for the impression log.
     */
    private final String tag = getClass().getSimpleName();

    public String placementId;
    /**
     * Set true when the SDK reports a load, cleared just before each show; isAdReady returns it
     * only when there is no banner or the SDK check throws.
     */
    public boolean loaded = false;
    public AMBanner banner;
    public Activity activity;
    /**
     * Rebuilt with every banner. It receives the rendered view, supplies the size sent with
     * BannerShow, and is detached on dislike or remove.
     */
    public AMNativeAdView nativeAdView;

    public BannerHelper() {
        // The activity is read once here and reused for every SDK constructor, load and show, so a
        // helper built before the activity exists keeps a null activity.
        activity = JSPluginUtil.getActivity();
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            // Because callers wrap the result in quotes, a null message reaches JS as the string
            // 'null'.
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The listener's inner methods read the placementId field when they run, not the id passed
     * here, so later events report whatever placement is current at that moment.
     */
    private void initBanner(String id) {
        this.placementId = id;
        MsgTools.printMsg("initBanner: " + id);
        banner = new AMBanner(activity, id);
        banner.setAdListener(new AMBannerListener() {

            @Override
            public void onBannerRenderFail(int errorCode, String msg) {
                MsgTools.printMsg("onBannerAdLoadFail: " + placementId + ", " + errorCode + " " + msg);
                // Every event first checks that JS registered the callback name. It then posts the
                // evalString to the GL thread, where the Cocos JS engine runs.
                if (hasCallbackName("BannerRenderFail")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error code is quoted, so JS receives it as a string; for example
                            // code 2 arrives as '2'.
                            final String jsStr = getCallbackName("BannerRenderFail") + "('" + placementId + "','" + errorCode + "','" + escapeJsString(msg) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height,int networkFirmId) {
                MsgTools.printMsg("onRenderSuccess: " + placementId);
                // With no container the rendered view is not attached anywhere, and no later call
                // retries the render.
                if (nativeAdView != null) {
                    nativeAdView.renderBannerAdToActivity(activity, networkFirmId,view, new ImpressionEventListener() {
                        @Override
                        public void onImpression() {

                            LogWrapper.d(tag,"on impression");
                        }
                    });
                }
            }

            @Override
            public void onBannerAdLoaded() {

                MsgTools.printMsg("onBannerAdLoaded: " + placementId);
                if (hasCallbackName("BannerLoaded")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag flips only inside this runnable. If no BannerLoaded
                            // callback is registered it stays false, and isAdReady then relies on
                            // the SDK's own answer.
                            loaded = true;
                            final String jsStr = getCallbackName("BannerLoaded") + "('" + placementId + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            @Override
            public void onBannerAdClicked(final AdSource adSource) {
                MsgTools.printMsg("onAdClicked: " + placementId);
                if (hasCallbackName("BannerClick")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            final String jsStr = getCallbackName("BannerClick") + "('" + placementId + "','" + escapeJsString(Helper.getAdSourceJsonStringSafely(adSource)) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }


            @Override
            public void onBannerAdShow(final AdSource adSource) {
                MsgTools.printMsg("onAdImpressed: " + placementId);
                if (hasCallbackName("BannerShow")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sizes come from the container at the moment the GL thread runs this.
                            // A missing container gives ",0,0".
                            final String jsStr = getCallbackName("BannerShow") + "('" + placementId + "','" + escapeJsString(Helper.getAdSourceJsonStringSafely(adSource)) + "',"
                                    + (nativeAdView == null ? 0 : nativeAdView.getWidth()) + "," + (nativeAdView == null ? 0 : nativeAdView.getHeight()) + ");";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            @Override
            public void onDislikeRemoved() {
                MsgTools.printMsg("onDislikeRemoved: " + placementId);
                if (hasCallbackName("BannerDislikeRemoved")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            final String jsStr = getCallbackName("BannerDislikeRemoved") + "('" + placementId + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
                // The view is detached whether or not a JS callback was registered.
                if (nativeAdView != null) {
                    nativeAdView.removeSelfFromActivity();
                }
            }

        });
        // Created after the listener is set, so each banner instance gets its own container.
        nativeAdView = new AMNativeAdView(activity);
    }

    /**
     * Returns at once; the SDK work is posted to the UI thread.
     */
    public void loadBanner(final String placementId, final String settings) {
        MsgTools.printMsg("loadBanner: " + placementId + ", settings: " + settings);
        JSPluginUtil.runOnUiThread(() -> loadAdWithSettings(placementId, settings));
    }

    private void loadAdWithSettings(final String placementId, final String settings) {

        // Rebuilds when no banner exists or the placement changed; TextUtils.equals also copes
        // with null ids. For example loading "b1" and then "b2" creates a new AMBanner and a new
        // container for "b2".
        if (banner==null || !TextUtils.equals(this.placementId, placementId)) {
            initBanner(placementId);
        }
        // Null or empty settings skip extras. Malformed JSON is caught and printed, and the load
        // still runs without new extras.
        if (!TextUtils.isEmpty(settings)) {
            try {
                JSONObject jSettings = new JSONObject(settings);
                HashMap<String, Object> extra = new HashMap<>();
                    int adWidth = 0; // Default width
                    int adHeight = 0; // Default height

                    MsgTools.printMsg("Banner setLocalExtra >>>  " + "width: " + adWidth + ", height: " + adHeight);

                    // The inherited fillMapFromJSONObject copies the JSON into the map that is
                    // handed to setLocalExtra.
                    fillMapFromJSONObject(extra, jSettings);
                    MsgTools.printMsg("extra is " + extra.toString());
                    banner.setLocalExtra(extra);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        banner.load(activity);
    }

    /**
     * Runs on the caller's thread. It returns "" when no banner exists, otherwise JSON such as
     * {"isLoading":false,"isReady":true}.
     */
    public String checkAdStatus() {
        MsgTools.printMsg("checkAdStatus: " + placementId);
        String result = "";
        if (banner != null) {
            AMAdStatusInfo amAdStatusInfo = banner.checkAdStatus();
            boolean isLoading = amAdStatusInfo.isLoading();
            boolean isReady = amAdStatusInfo.isReady();
            JSONObject json;
            try {
                json = new JSONObject();
                json.put("isLoading", isLoading);
                json.put("isReady", isReady);
                result = json.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Treats a missing banner or any exception as expired, so a caller will reload.
     */
    public boolean isAdExpired() {
        MsgTools.printMsg("isAdExpired: " + this.placementId);
        try {
            boolean isExpired = true;
            if (banner != null) {
                isExpired = banner.isAdExpired();
                MsgTools.printMsg("isAdExpired: " + this.placementId + ", " + isExpired);
            }
            return isExpired;
        } catch (Throwable e) {
            MsgTools.printMsg("isAdExpired, Throwable: " + e.getMessage());
            return true;
        }
    }

    /**
     * Prefers the SDK's answer; the cached flag is used only when there is no banner or the check
     * throws.
     */
    public boolean isAdReady() {
        MsgTools.printMsg("video isAdReady: " + placementId);
        try {
            boolean isReady = loaded;
            if (banner != null) {
                isReady = banner.isAdReady();
                MsgTools.printMsg("video isAdReady: " + placementId + ", " + isReady);
            }else{
                MsgTools.printMsg("isAdReady error, you must call loadBanner first "+placementId);
                MsgTools.printMsg("isAdReady, end: " + placementId);
            }
            return isReady;
        } catch (Throwable e) {
            MsgTools.printMsg("isAdReady, Throwable: " + e.getMessage());
        }
        return loaded;
    }

    
    @Override
    public void setAdListener(String className) {
        super.setAdListener(className);
    }

    /**
     * Only detaches the view. The banner and placementId stay, so a later show can reuse the
     * loaded banner.
     */
    public void remove() {
        MsgTools.printMsg("Banner remove: " + placementId);
        if(nativeAdView!=null){
            nativeAdView.removeSelfFromActivity();
        }
    }

    /**
     * The null check runs on the calling thread and returns without any JS callback. The settings
     * argument is only logged.
     */
    public void show(final String settings) {
        MsgTools.printMsg("Banner show: " + placementId + ", config: " + settings);
        if (banner == null) {
            MsgTools.printMsg("Banner show error: mAMBanner = null");
            return;
        }
        JSPluginUtil.runOnUiThread(() -> showBanner());
    }

    /**
     * Clears loaded before showing. The else branch reports a BannerRenderFail with code '-1' if
     * the banner is null by the time the UI thread runs.
     */
    private void showBanner(){
        if(banner!=null){
            loaded = false;
            banner.show(this.activity);
        }else{
            if (hasCallbackName("BannerRenderFail")) {
                JSPluginUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        final String jsStr = getCallbackName("BannerRenderFail") + "('" + placementId + "','-1','showBanner error, BannerAd = null');";
                        Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                    }
                });
            }
        }
    }
}
