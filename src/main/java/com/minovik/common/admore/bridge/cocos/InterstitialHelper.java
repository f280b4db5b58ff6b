/*
 * Connects one interstitial placement between the Cocos JavaScript layer and the AMInterstitial
 * SDK object. loadInterstitial creates the interstitial on first use, applies optional JSON extras
 * and starts a load on the UI thread. showInterstitial presents it, and checkAdStatus, isAdReady
 * and isAdExpired let JS poll state. A listener turns each SDK event into a call to the matching
 * registered JS callback, evaluated on the GL thread with the placement id and either the escaped
 * ad-source JSON or escaped error text. Shared state is the interstitial, its placement id and a
 * loaded flag.
 */
package com.minovik.common.admore.bridge.cocos;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.common.admore.api.AMAdStatusInfo;
import com.minovik.common.admore.api.AMInterstitial;
import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.bridge.cocos.utils.CommonUtil;
import com.minovik.common.admore.bridge.cocos.utils.Helper;
import com.minovik.common.admore.bridge.cocos.utils.JSPluginUtil;
import com.minovik.common.admore.bridge.cocos.utils.LogWrapper;
import com.minovik.common.admore.bridge.cocos.utils.MsgTools;
import com.minovik.common.admore.listener.AMInterstitialListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class InterstitialHelper extends BaseHelper {

    /**
     * Fixed to this class's name and used for the init log.
     */
    private final static String TAG = InterstitialHelper.class.getSimpleName();
    public String placementId;
    /**
     * Set true on load success and false on load failure, in both cases only when the matching JS
     * callback exists. It is cleared before each show.
     */
    public boolean loaded = false;
    public AMInterstitial interstitial;
    /**
     * Captured at construction and passed to the SDK constructor, load and show.
     */
    public Activity activity;


    public InterstitialHelper() {
        activity = JSPluginUtil.getActivity();
    }

    /**
     * Same escaping as the banner helper. For example He said "hi" becomes He said \"hi\", so it
     * fits between the single quotes of the generated call.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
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
     * Stores the id, then builds the interstitial and attaches one listener. The listener maps
     * each SDK event to a JS callback name and reads the placementId field when the event fires.
     */
    private void initInterstitial(String id) {
        this.placementId = id;
        LogWrapper.d(TAG, "initInterstitial placementId: " + placementId);
        interstitial = new AMInterstitial(activity, id);
        interstitial.setAdListener(new AMInterstitialListener() {

            @Override
            public void onInterstitialAdLoaded() {
                MsgTools.printMsg("onInterstitialAdLoaded: " + placementId);
                if (hasCallbackName("InterstitialLoaded")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag changes only when the runnable runs on the GL thread, and
                            // only if InterstitialLoaded was registered.
                            loaded = true;
                            final String jsStr = getCallbackName("InterstitialLoaded") + "('" + placementId + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            @Override
            public void onInterstitialAdLoadFail(final AdError adError) {
                MsgTools.printMsg("onInterstitialAdLoadFail: " + placementId);
                if (hasCallbackName("InterstitialLoadFail")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Load failure clears the flag under the same condition: the
                            // InterstitialLoadFail callback must be registered.
                            loaded = false;
                            // CommonUtil.getErrorMsg turns the AdError into text. It is escaped
                            // because error messages can contain quotes or newlines.
                            final String jsStr = getCallbackName("InterstitialLoadFail") + "('" + placementId + "','" + escapeJsString(CommonUtil.getErrorMsg(adError)) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            @Override
            public void onInterstitialAdShow(final AdSource adSource) {
                MsgTools.printMsg("onInterstitialAdShow: " + placementId);
                if (hasCallbackName("InterstitialAdShow")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ad-source JSON contains double quotes, so escaping is needed; for
                            // example {"a":1} becomes {\"a\":1}.
                            final String jsStr = getCallbackName("InterstitialAdShow") + "('" + placementId + "','" + escapeJsString(Helper.getAdSourceJsonStringSafely(adSource)) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            @Override
            public void onInterstitialAdClicked(final AdSource adSource) {
                MsgTools.printMsg("onInterstitialAdClicked: " + placementId);
                if (hasCallbackName("InterstitialClick")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            final String jsStr = getCallbackName("InterstitialClick") + "('" + placementId + "','" + escapeJsString(Helper.getAdSourceJsonStringSafely(adSource)) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            @Override
            public void onInterstitialAdClose(final AdSource adSource) {
                MsgTools.printMsg("onInterstitialAdClose: " + placementId);
                if (hasCallbackName("InterstitialClose")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            final String jsStr = getCallbackName("InterstitialClose") + "('" + placementId + "','" + escapeJsString(Helper.getAdSourceJsonStringSafely(adSource)) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            // Playback errors go to InterstitialPlayFail, separate from InterstitialLoadFail, so
            // JS can tell a failed load from a failed playback.
            @Override
            public void onInterstitialAdVideoError(final AdError adError) {
                MsgTools.printMsg("onInterstitialAdVideoError: " + placementId);
                if (hasCallbackName("InterstitialPlayFail")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            final String jsStr = getCallbackName("InterstitialPlayFail") + "('" + placementId + "','" + escapeJsString(CommonUtil.getErrorMsg(adError)) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            // Video start and end pass the same ad-source JSON as show and click.
            @Override
            public void onInterstitialAdVideoStart(final AdSource adDetails) {
                MsgTools.printMsg("onInterstitialAdVideoStart: " + placementId);
                if (hasCallbackName("InterstitialPlayStart")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            final String jsStr = getCallbackName("InterstitialPlayStart") + "('" + placementId + "','" + escapeJsString(Helper.getAdSourceJsonStringSafely(adDetails)) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }

            @Override
            public void onInterstitialAdVideoEnd(final AdSource adDetails) {
                MsgTools.printMsg("onInterstitialAdVideoEnd: " + placementId);
                if (hasCallbackName("InterstitialPlayEnd")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            final String jsStr = getCallbackName("InterstitialPlayEnd") + "('" + placementId + "','" + escapeJsString(Helper.getAdSourceJsonStringSafely(adDetails)) + "');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                        }
                    });
                }
            }
        });
    }

    /**
     * Everything after the log runs on the UI thread. The interstitial is created only when none
     * exists, so a later call with another placementId keeps the first placement.
     */
    public void loadInterstitial(final String placementId, final String settings) {
        MsgTools.printMsg("loadRewardedVideo: " + placementId + ", settings: " + settings);
        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial == null) {
                    initInterstitial(placementId);
                }

                // Extras are rebuilt on every load with settings. Parse errors are caught as
                // Exception and printed, and the load still runs.
                if (!TextUtils.isEmpty(settings)) {
                    HashMap<String, Object> extra = new HashMap<>();
                    try {
                        JSONObject jSettings = new JSONObject(settings);
                        fillMapFromJSONObject(extra, jSettings);
                        interstitial.setLocalExtra(extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every call, including when the interstitial was just created above.
                interstitial.load(activity);
            }
        });

    }

    /**
     * Unlike the banner's show, the null check happens on the UI thread. A missing interstitial is
     * reported through InterstitialLoadFail with a fixed message.
     */
    public void showInterstitial() {
        MsgTools.printMsg("showVideo: " + placementId);
        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    // Clearing first means the fallback in isAdReady reports false until the next
                    // load event.
                    loaded = false;
                    interstitial.show(activity);
                } else {
                    MsgTools.printMsg("showInterstitial error, you must call loadInterstitial first "+placementId);
                    if (hasCallbackName("InterstitialLoadFail")) {
                        JSPluginUtil.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // If no load ever ran, placementId is null and JS receives the
                                // string 'null'.
                                final String jsStr = getCallbackName("InterstitialLoadFail") + "('" + placementId + "','you must call loadInterstitial first');";
                                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and returns "" with no interstitial, otherwise JSON with
     * isLoading and isReady.
     */
    public String checkAdStatus() {
        MsgTools.printMsg("checkAdStatus: " + placementId);
        String result = "";
        if (interstitial != null) {
            AMAdStatusInfo amAdStatusInfo = interstitial.checkAdStatus();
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
     * Reports expired when there is no interstitial or the SDK call throws.
     */
    public boolean isAdExpired() {
        MsgTools.printMsg("isAdExpired: " + this.placementId);
        try {
            boolean isExpired = true;
            if (interstitial != null) {
                isExpired = interstitial.isAdExpired();
                MsgTools.printMsg("isAdExpired: " + this.placementId + ", " + isExpired);
            }
            return isExpired;
        } catch (Throwable e) {
            MsgTools.printMsg("isAdExpired, Throwable: " + e.getMessage());
            return true;
        }
    }

    /**
     * Uses the SDK's answer when an interstitial exists. The cached flag is used only when there
     * is none or the check throws.
     */
    public boolean isAdReady() {
        MsgTools.printMsg("video isAdReady: " + this.placementId);
        try {
            boolean isReady = loaded;
            if (interstitial != null) {
                isReady = interstitial.isAdReady();
                MsgTools.printMsg("video isAdReady: " + this.placementId + ", " + isReady);
            }else{
                MsgTools.printMsg("isAdReady error, you must call loadInterstitial first "+this.placementId);
                MsgTools.printMsg("isAdReady, end: " + this.placementId);
            }
            return isReady;
        } catch (Throwable e) {
            MsgTools.printMsg("isAdReady, Throwable: " + e.getMessage());
        }
        return loaded;
    }

    /**
     * Only delegates to BaseHelper, which decides how className is used to resolve callback names.
     */
    @Override
    public void setAdListener(String className) {
        super.setAdListener(className);
    }

}
