/*
 * Stand-in for the Kuaishou ad SDK, which is not served by any registry: only the members the
 * adapters call, with plain behaviour. A load answers on the main thread through the same
 * callbacks the real SDK uses (an invalid position id gets the no-ad error), a show plays its
 * callbacks in order, and no price comes from here.
 */
package com.kwad.sdk.api;


import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    /** No ad for the position (the stand-in has none for an invalid one). */
    static final int ERROR_NO_AD = 40003;

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        default void onRequestResult(int adNumber) {
        }

        default void onRewardVideoResult(List<KsRewardVideoAd> adList) {
        }

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> adList);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }

    private static boolean missing(KsScene scene) {
        return scene.posId <= 0;
    }

    /**
     * Any positive pos id always gets exactly one ad without a network request, so the scene's
     * adNum is ignored; the Kuaishou SDK asks its server and can return no ad for a valid id.
     */
    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        KsAdSDK.MAIN.post(() -> {
            if (missing(scene)) {
                listener.onError(ERROR_NO_AD, "no ad for pos id " + scene.posId);
                return;
            }
            List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd());
            listener.onRequestResult(ads.size());
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        KsAdSDK.MAIN.post(() -> {
            if (missing(scene)) {
                listener.onError(ERROR_NO_AD, "no ad for pos id " + scene.posId);
                return;
            }
            listener.onRequestResult(1);
            listener.onInterstitialAdLoad(Collections.singletonList(new KsInterstitialAd()));
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        KsAdSDK.MAIN.post(() -> {
            if (missing(scene)) {
                listener.onError(ERROR_NO_AD, "no ad for pos id " + scene.posId);
                return;
            }
            listener.onRequestResult(1);
            listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd()));
        });
    }

    public void loadFeedAd(KsScene scene, FeedAdListener listener) {
        KsAdSDK.MAIN.post(() -> {
            if (missing(scene)) {
                listener.onError(ERROR_NO_AD, "no ad for pos id " + scene.posId);
                return;
            }
            listener.onFeedAdLoad(Collections.singletonList(new KsFeedAd()));
        });
    }
}
