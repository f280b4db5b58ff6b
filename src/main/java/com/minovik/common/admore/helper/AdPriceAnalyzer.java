/*
 * Examines the per-source outcomes of one ad load and reports analysis events through
 * EventReporter. It first compares the best hit among non-Csj sources with the most expensive Csj
 * source. It then optionally reports the best hit in the given source list against a price stored
 * per placement. Finally it takes the best hit source overall and reports two events: whether a
 * higher-priced source is still pending, and how close the next competing price came. The private
 * predicates at the bottom do all filtering by status string, network type and price.
 */
package com.minovik.common.admore.helper;

import com.minovik.common.admore.beans.Ad;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.placement.AdItemHolder;
import com.minovik.common.admore.remote.EventReporter;
import com.minovik.common.core.utils.SPUtils;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告价格分析器
 */
public class AdPriceAnalyzer {

    //价格分析 TAG
    private static final String TAG = "Analyst";

    /**
     * 分析广告价格
     *
     * @param ad    广告对象
     * @param reqId 请求 id
     */
    public static void analyzeAdPricing(Ad ad, String reqId, List<AdSource> currentAdSourceList, String placementId) {
        // Read before the null checks below, so getHolder is called for the placement even when ad
        // or the list is null.
        boolean reportHitSource = AdItemHolder.getHolder(placementId).reportHitSource;

        if (currentAdSourceList != null && ad != null) {
            // Highest-priced source with status "hit" among the ad's non-Csj sources, or null when
            // none hit.
            AdSource hitLastAdSource = ad.getSortedNonCsjAdSourceList().stream()
                    .filter(AdPriceAnalyzer::isHitStatus)
                    .max(Comparator.comparingDouble(AdSource::getPrice))
                    .orElse(null);

            AdSource mostExpensiveCsjAdSource = ad.getMostExpensiveCsjAdSource();

            // Reported only when both sources exist and the hit price is strictly higher; equal
            // prices report nothing.
            if (mostExpensiveCsjAdSource != null && hitLastAdSource != null) {
                if (hitLastAdSource.getPrice() > mostExpensiveCsjAdSource.getPrice()) {
                    HashMap<String, Object> adExtra = new HashMap<>();
                    adExtra.put("", hitLastAdSource.getNetworkName());
                    reportAnalysisData("", hitLastAdSource.getPrice(), reqId, adExtra, placementId);
                }
            }

            // Unlike the other checks, this one scans the list passed in rather than the ad's own
            // source lists.
            if (reportHitSource) {
                AdSource nonCsjHitSource = currentAdSourceList.stream()
                        .filter(AdPriceAnalyzer::isNonZeroNetworkHit)
                        .max(Comparator.comparingDouble(AdSource::getPrice))
                        .orElse(null);

                if (nonCsjHitSource != null) {
                    double nonCsjPrice = nonCsjHitSource.getPrice();
                    // The stored value defaults to "0"; Double.parseDouble throws
                    // NumberFormatException if a non-numeric string was saved for this key.
                    double price = Double.parseDouble(SPUtils.getString(placementId + "_csj_skip_ecpm", "0"));
                    HashMap<String, Object> adExtra = new HashMap<>();
                    adExtra.put("", price);
                    reportAnalysisData("", nonCsjPrice, reqId, adExtra, placementId);
                }
            }

            // The winning source for the rest of the method; when nothing has status "hit", no
            // load_completion or competitive_pressure event is sent.
            AdSource bestHitSource = ad.getSortedAdSourceListByPrice().stream()
                    .filter(AdPriceAnalyzer::isHit)
                    .max(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);

            if (bestHitSource != null) {
                int networkType = bestHitSource.getNetworkType();
                double hitPrice = bestHitSource.getPrice();

                // Lowest price among hits from a different network priced at or below the winner.
                // Example: winner 10 on network 1, other hits 8 on network 2 and 5 on network 3
                // gives 5; no such hit gives 0.0.
                double priceForClosestOtherNetwork = ad.getSortedAdSourceListByPrice().stream()
                        .filter(adSource -> isHitOtherNetworkBelowPrice(networkType, hitPrice, adSource))
                        .mapToDouble(AdSource::getPrice)
                        .min()
                        .orElse(0.0);

                // A pending source above the winner means loading had not finished; e.g. pending
                // 12 and hit 10 report interval 2.
                AdSource pendingAdSource = ad.getSortedAdSourceListByPrice().stream()
                        .filter(adSource -> isPendingAbovePrice(hitPrice, adSource))
                        .max(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);

                if (pendingAdSource != null) {
                    EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("load_completion")
                            .putExtraPair("status", "not_finished")
                            .putExtraPair("interval", pendingAdSource.getPrice() - hitPrice)
                            .putExtraPair("", hitPrice)
                            .putExtraPair("pending_ecpm", pendingAdSource.getPrice()).build());
                } else {
                    EventReporter.getInstance().reportEvent(new CustomEvent.Builder().setEventType("load_completion")
                            .putExtraPair("status", "finished")
                            .putExtraPair("", hitPrice).build());
                }

                // 没有找到竞争价格时保持为命中价格
                double competitivePrice = hitPrice;

                // Candidates are tried in order: another network's hit, then the cheapest miss or
                // failed source from another network at or below the hit price, then the cheapest
                // timeout or pending one; a price of exactly 0 counts as not found.
                if (priceForClosestOtherNetwork != 0) {
                    competitivePrice = priceForClosestOtherNetwork;
                } else {
                    AdSource failSource = ad.getSortedAdSourceListByPrice().stream()
                            .filter(adSource -> isMissOrFailedBelowPrice(networkType, hitPrice, adSource))
                            .min(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);

                    // Takes the highest price on the failed source's network that is strictly
                    // cheaper than it. Example: failed at 6 on network 2, with sources on network
                    // 2 at 4 and 3, gives 4; with none, the failed price 6 itself is used.
                    if (failSource != null) {
                        //查找同渠道中比失败广告源更便宜的最高价格
                        competitivePrice = ad.getSortedAdSourceListByPrice().stream()
                                .filter(adSource -> isCheaperSameNetwork(failSource, adSource))
                                .mapToDouble(AdSource::getPrice)
                                .max()
                                .orElse(0.0);

                        if (competitivePrice == 0) {
                            competitivePrice = failSource.getPrice();
                        }
                    } else {
                        AdSource timeOutAdSource = ad.getSortedAdSourceListByPrice().stream()
                                .filter(adSource -> isTimeoutOrPendingBelowPrice(networkType, hitPrice, adSource))
                                .min(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);
                        if (timeOutAdSource != null) {
                            competitivePrice = timeOutAdSource.getPrice();
                        }
                    }
                }

                // If no candidate was found, competitivePrice still equals the hit price, giving
                // interval 0 and ratio 1. Example: best 10, competitor 5 gives interval 5 and
                // ratio 0.5, rounded half up to four decimals.
                if (competitivePrice != 0) {
                    BigDecimal decimal = new BigDecimal(competitivePrice / bestHitSource.getPrice());
                    EventReporter.getInstance().reportEvent(new CustomEvent.Builder()
                            .setEventType("competitive_pressure")
                            .putExtraPair("interval", bestHitSource.getPrice() - competitivePrice)
                            .putExtraPair("", bestHitSource.getPrice())
                            .putExtraPair("second_ecpm", competitivePrice)
                            .putExtraPair("second_high_ratio", decimal.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue())
                            .build());
                }

            }
        }
    }

    /**
     * Network type 0 is excluded here only; the status is compared with equals on getStatus(), so
     * a null status throws NullPointerException in every predicate.
     */
    private static boolean isNonZeroNetworkHit(AdSource adSource) {
        return adSource.getNetworkType() != 0 && adSource.getStatus().equals("hit");
    }

    private static boolean isHit(AdSource adSource) {
        return adSource.getStatus().equals("hit");
    }

    /**
     * Another network, status "miss" or "failed", and price not above the hit price.
     */
    private static boolean isMissOrFailedBelowPrice(int networkType, double hitPrice, AdSource adSource) {
        return adSource.getNetworkType() != networkType
                && (adSource.getStatus().equals("miss") || adSource.getStatus().equals("failed"))
                && adSource.getPrice() <= hitPrice;
    }

    /**
     * Same shape as the miss/failed check but for "timeout" or "pending" sources.
     */
    private static boolean isTimeoutOrPendingBelowPrice(int networkType, double hitPrice, AdSource adSource) {
        return adSource.getNetworkType() != networkType
                && (adSource.getStatus().equals("timeout") || adSource.getStatus().equals("pending"))
                && adSource.getPrice() <= hitPrice;
    }

    private static boolean isHitStatus(AdSource adSource) {
        return adSource.getStatus().equals("hit");
    }

    /**
     * Used for the closest-other-network search; the price bound is inclusive, so an equal price
     * from another network counts.
     */
    private static boolean isHitOtherNetworkBelowPrice(int networkType, double hitPrice, AdSource adSource) {
        return adSource.getNetworkType() != networkType
                && adSource.getStatus().equals("hit")
                && adSource.getPrice() <= hitPrice;
    }

    /**
     * Strictly above the hit price, so a pending source at the same price does not mark loading as
     * unfinished.
     */
    private static boolean isPendingAbovePrice(double hitPrice, AdSource adSource) {
        return adSource.getPrice() > hitPrice
                && adSource.getStatus().equals("pending");
    }

    /**
     * Same network as the failed source and strictly cheaper; the failed source itself never
     * matches.
     */
    private static boolean isCheaperSameNetwork(AdSource failSource, AdSource adSource) {
        return adSource.getNetworkType() == failSource.getNetworkType()
                && adSource.getPrice() < failSource.getPrice();
    }

    /**
     * Fixed pairs are added first, with ad_style taken from AdCache (-2 when the placement has no
     * cached ad), then each adExtra entry is appended before the event is built and sent.
     */
    private static void reportAnalysisData(String policyName, double hideValue, String reqId, HashMap<String, Object> adExtra, String placementId) {
        CustomEvent.Builder builder = new CustomEvent.Builder()
                .setEventType("analysis_data")
                .putExtraPair("policy_name", policyName)
                .putExtraPair("hide_value", hideValue)
                .putExtraPair("ad_style", AdCache.getAdType(placementId))
                .putExtraPair("req_id", reqId);

        for (Map.Entry<String, Object> objectEntry : adExtra.entrySet()) {
            builder.putExtraPair(objectEntry.getKey(), objectEntry.getValue());
        }

        CustomEvent customEvent = builder.build();
        EventReporter.getInstance().reportEvent(customEvent);
    }
}
