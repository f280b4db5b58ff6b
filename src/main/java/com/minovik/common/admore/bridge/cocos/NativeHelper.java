/*
 * Bridges one native ad placement between Cocos JavaScript and the AMNative SDK object. JS calls
 * loadNative and show, and both hand their work to the UI thread. loadNativeAd creates the
 * AMNative when none exists or the placement id has changed, applies size and extra settings, then
 * loads. showNativeAd pushes a fresh AMNativeAdView onto viewQueue before asking the SDK to show,
 * so the render-success callback can attach the rendered view to it, and remove() later pops and
 * detaches that same view. SDK events are relayed back by posting evalString calls to the GL
 * thread, each only when a JS callback of the matching name is registered.
 */
package com.minovik.common.admore.bridge.cocos;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.minovik.common.admore.api.AMAdStatusInfo;
import com.minovik.common.admore.api.AMNative;
import com.minovik.common.admore.api.AMNativeAdView;
import com.minovik.common.admore.api.AdError;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.bridge.cocos.utils.CommonUtil;
import com.minovik.common.admore.bridge.cocos.utils.Helper;
import com.minovik.common.admore.bridge.cocos.utils.JSPluginUtil;
import com.minovik.common.admore.bridge.cocos.utils.LogWrapper;
import com.minovik.common.admore.bridge.cocos.utils.MsgTools;
import com.minovik.common.admore.listener.AMNativeListener;
import com.minovik.common.admore.listener.ImpressionEventListener;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class NativeHelper extends BaseHelper {
    /**
     * Tag for the Android log lines written by showNativeAd and the impression listener.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * Used as a stack. showNativeAd pushes to the head, and peek and poll both read the head. So
     * render, size reporting and remove() always act on the most recently shown view. It is
     * shared by the UI and GL threads, so it is a concurrent deque.
     */
    private final Deque<AMNativeAdView> viewQueue = new ConcurrentLinkedDeque<>();
    /**
     * Null until the first load, and the show path and the status queries test for that.
     * initNative replaces it whenever a load names a different placement.
     */
    private AMNative nativeAd;
    /**
     * Fallback answer for isAdReady when no AMNative exists or the SDK call throws. showNativeAd
     * clears it, and the load callback sets it on the GL thread.
     */
    public boolean adLoaded = false;
    /**
     * Placement of the current AMNative. The listener reads this field at event time to name the
     * placement in every JS callback.
     */
    private String placementId;
    /**
     * Taken once when the helper is built, and used for creating, loading, showing and rendering
     * the ad.
     */
    private final Activity activity = JSPluginUtil.getActivity();

    /**
     * Returns a JSON string such as {"isLoading":false,"isReady":true} built from the SDK status.
     * It returns an empty string when nothing has been loaded yet or when building the JSON
     * throws.
     */
    public String checkAdStatus() {
        MsgTools.printMsg("checkAdStatus: " + placementId);
        if (nativeAd != null) {
            AMAdStatusInfo adStatusInfo = nativeAd.checkAdStatus();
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
     * A missing ad or a throwing SDK call both count as expired, so callers get true.
     */
    public boolean isAdExpired() {
        MsgTools.printMsg("isAdExpired: " + placementId);
        try {
            if (nativeAd != null) {
                boolean isAdExpired = nativeAd.isAdExpired();
                MsgTools.printMsg("isAdExpired: " + placementId + ", " + isAdExpired);
                return isAdExpired;
            }
        } catch (Throwable throwable) {
            MsgTools.printMsg("isAdExpired, Throwable: " + throwable.getMessage());
        }
        return true;
    }

    /**
     * Asks the SDK when an ad object exists. Otherwise, or if the SDK call throws, it falls
     * through to the cached adLoaded flag.
     */
    public boolean isAdReady() {
        MsgTools.printMsg("video isAdReady: " + placementId);
        try {
            if (nativeAd != null) {
                boolean isReady = nativeAd.isAdReady();
                MsgTools.printMsg("video isAdReady: " + placementId + ", " + isReady);
                return isReady;
            } else {
                MsgTools.printMsg("isAdReady error, you must call loadNative first " + placementId);
            }
            MsgTools.printMsg("isAdReady, end: " + placementId);
        } catch (Throwable throwable) {
            MsgTools.printMsg("isAdReady, Throwable: " + throwable.getMessage());
        }
        return adLoaded;
    }

    /**
     * Entry point from JS. The actual work runs later on the UI thread, so this returns before
     * loading starts.
     */
    public void loadNative(final String placementId, final String settings) {
        //初始化Native
        MsgTools.printMsg("loadNative: " + placementId + ", settings: " + settings);

        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadNativeAd(placementId, settings);
            }
        });
    }

    /**
     * Pops the head of viewQueue, which is the most recently shown view, and detaches it. An empty
     * queue makes this a no-op, and each call removes at most one view.
     */
    public void remove() {
        MsgTools.printMsg("native remove: " + placementId);
        AMNativeAdView view = viewQueue.poll();
        if (null != view) {
            view.removeSelfFromActivity();
        }
    }

    @Override
    public void setAdListener(String jsMethod) {
        super.setAdListener(jsMethod);
    }

    /**
     * Returns early on the calling thread when no ad was loaded. The null check is repeated on the
     * UI thread in showNativeAd, whose else branch reports NativeRenderFail.
     */
    public void show(String config) {
        //进行native相关操作
        MsgTools.printMsg("native show: " + placementId + ", config: " + config);
        if (null == nativeAd) {
            MsgTools.printMsg("native show error: mAMNative = null");
            return;
        }

        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNativeAd();
            }
        });
    }

    /**
     * Runs on the UI thread. It recreates the ad when none exists or the id differs, and
     * TextUtils.equals makes a null current id count as different.
     */
    private void loadNativeAd(String placementId, String settings) {
        if (nativeAd == null || !TextUtils.equals(this.placementId, placementId)) {
            initNative(placementId);
        }

        // Empty or null settings skip all extras. setLocalExtra is then not called, and the ad
        // keeps whatever extras it already had.
        if (!TextUtils.isEmpty(settings)) {
            try {
                JSONObject settingObj = new JSONObject(settings);
                HashMap<String, Object> localExtra = new HashMap<>();
                // Each dimension is copied under three keys for different ad networks, and only
                // when that key is present. Example: settings {"width":300} put 300 under
                // key_width, tt_image_width and mintegral_auto_render_native_width, log height 0,
                // and add no height keys. optInt gives 0 for a non-numeric value.
                int width = 0, height = 0;
                if (settingObj.has("width")) {
                    width = settingObj.optInt("width");
                    localExtra.put("key_width", width);
                    localExtra.put("tt_image_width", width);
                    localExtra.put("mintegral_auto_render_native_width", width);
                }
                if (settingObj.has("height")) {
                    height = settingObj.optInt("height");
                    localExtra.put("key_height", height);
                    localExtra.put("tt_image_height", height);
                    localExtra.put("mintegral_auto_render_native_height", height);
                }
                MsgTools.printMsg("native setLocalExtra >>>  width: " + width + ", height: " + height);
                // BaseHelper.fillLocalExtra receives the same map and the parsed settings before
                // the map is handed to the SDK.
                BaseHelper.fillLocalExtra(localExtra, settingObj);
                MsgTools.printMsg("extra is " + localExtra.toString());
                nativeAd.setLocalExtra(localExtra);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        nativeAd.load(activity);
    }

    /**
     * Builds a new AMNative with its own listener. The previous instance, if any, is no longer
     * referenced by this helper.
     */
    private void initNative(final String placementId) {
        this.placementId = placementId;
        MsgTools.printMsg("initNative: " + placementId);
        nativeAd = new AMNative(activity, placementId);
        nativeAd.setAdListener(new AMNativeListener() {
            @Override
            public void onDislikeRemoved() {
                MsgTools.printMsg("onDislikeRemoved: " + NativeHelper.this.placementId);
                if (hasCallback("NativeDislikeRemoved")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeDislikeRemoved") + "(" + jsString(NativeHelper.this.placementId) + ");");
                        }
                    });
                }

                remove();
            }

            @Override
            public void onNativeAdClicked(final AdSource adInfo) {
                MsgTools.printMsg("onAdClicked: " + NativeHelper.this.placementId);
                if (hasCallback("NativeClick")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeClick") + "(" + jsString(NativeHelper.this.placementId) + "," + jsString(Helper.getAdSourceJsonStringSafely(adInfo)) + ");");
                        }
                    });
                }
            }

            @Override
            public void onNativeAdLoaded() {
                MsgTools.printMsg("onNativeAdLoaded: " + NativeHelper.this.placementId);
                if (hasCallback("NativeLoaded")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // adLoaded flips to true inside the GL-thread task, so the flag
                            // changes only once that post runs.
                            adLoaded = true;
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeLoaded") + "(" + jsString(NativeHelper.this.placementId) + ");");
                        }
                    });
                }
            }

            @Override
            public void onNativeAdShow(final AdSource adInfo) {
                MsgTools.printMsg("onNativeAdShow: " + NativeHelper.this.placementId);
                if (hasCallback("NativeShow")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the head view on the GL thread to report its size. An empty
                            // queue yields width and height 0, and so does a view popped between
                            // isEmpty and peek, because of the null checks.
                            AMNativeAdView view = null;
                            if (!viewQueue.isEmpty()) {
                                view = viewQueue.peek();
                            }
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeShow")
                                    + "(" + jsString(NativeHelper.this.placementId)
                                    + "," + jsString(Helper.getAdSourceJsonStringSafely(adInfo))
                                    + "," + (null == view ? 0 : view.getWidth())
                                    + "," + (null == view ? 0 : view.getHeight())
                                    + ");");
                        }
                    });
                }
            }

            @Override
            public void onNativeAdVideoEnd(AdSource adInfo) {
                MsgTools.printMsg("onAdVideoEnd: " + NativeHelper.this.placementId);
                if (hasCallback("NativeVideoEnd")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeVideoEnd") + "(" + jsString(NativeHelper.this.placementId) + ");");
                        }
                    });
                }
            }

            @Override
            public void onNativeAdVideoError(final AdError error) {
                MsgTools.printMsg("onNativeAdVideoError: " + NativeHelper.this.placementId + ", " + error.getFullErrorInfo());
                if (hasCallback("NativeAdVideoError")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeAdVideoError") + "(" + jsString(NativeHelper.this.placementId) + "," + jsString(CommonUtil.getErrorMsg(error)) + ");");
                        }
                    });
                }
            }

            @Override
            public void onNativeAdVideoProgress(final int progress) {
                MsgTools.printMsg("onNativeAdVideoProgress: " + NativeHelper.this.placementId + " progress " + progress);
                if (hasCallback("NativeVideoProgress")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is passed as a single-quoted JS string, so 42 arrives as
                            // '42' rather than a number.
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeVideoProgress") + "(" + jsString(NativeHelper.this.placementId) + ",'" + progress + "');");
                        }
                    });
                }
            }

            @Override
            public void onNativeAdVideoStart(AdSource adInfo) {
                MsgTools.printMsg("onAdVideoStart: " + NativeHelper.this.placementId);
                if (hasCallback("NativeVideoStart")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeVideoStart") + "(" + jsString(NativeHelper.this.placementId) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRenderFail(final int error, final String message) {
                MsgTools.printMsg("onRenderFail: " + error + " " + message);
                if (hasCallback("NativeRenderFail")) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error code is quoted the same way, so JS receives it as a
                            // string, with the message as a JSON-quoted string.
                            Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeRenderFail") + "(" + jsString(NativeHelper.this.placementId) + ",'" + error + "'," + jsString(message) + ");");
                        }
                    });
                }
            }

            @Override
            public void onRenderSuccess(View view, float viewWidth, float viewHeight, final int loadType) {
                MsgTools.printMsg("onRenderSuccess: " + NativeHelper.this.placementId + " " + viewWidth + " " + viewHeight + " " + loadType);

                if (!viewQueue.isEmpty()) {
                    final AMNativeAdView nativeAdView = viewQueue.peek();
                    if (null != nativeAdView) {
                        nativeAdView.renderNativeAdToActivity(activity, loadType, view, new ImpressionEventListener() {
                            @Override
                            public void onImpression() {
                                LogWrapper.d(logTag, "on impression");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread. The push must come before nativeAd.show, because onRenderSuccess
     * peeks the queue for the container to render into.
     */
    private void showNativeAd() {
        if (nativeAd != null) {
            adLoaded = false;
            viewQueue.push(new AMNativeAdView(activity));
            Log.d(logTag, "deque size is " + viewQueue.size());
            nativeAd.show(activity);
        } else {
            if (hasCallback("NativeRenderFail")) {
                JSPluginUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the failure with code '-1', in the same argument shape as
                        // onRenderFail.
                        Cocos2dxJavascriptJavaBridge.evalString(getCallback("NativeRenderFail") + "(" + jsString(placementId) + ",'-1','showNative error, nativeAd = null');");
                    }
                });
            }
        }
    }

    /**
     * JSON-quotes the value so it can be spliced into the evaluated JS as a string literal. A null
     * becomes the text "null" in quotes, and a"b is emitted as "a\"b".
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
