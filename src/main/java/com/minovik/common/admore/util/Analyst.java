/*
 * Computes post-auction analytics for one placement's ad request and sends them through
 * EventReporter. compute logs the stored skip and pressure values read from SPUtils. Given a
 * non-null Ad and source list, it then checks whether the best filled non-CSJ source beat the most
 * expensive CSJ source, and reports the skip-CSJ gain when the placement holder has isSkipCSJ set.
 * It also reports whether higher-priced sources were still pending, and derives a second price for
 * the winning source to report its gap and ratio. report builds the analysis_data events used by
 * the first two checks.
 */
package com.minovik.common.admore.util;

import com.minovik.common.admore.backend.EventReporter;
import com.minovik.common.admore.beans.Ad;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.beans.AdnType;
import com.minovik.common.admore.beans.CustomEvent;
import com.minovik.common.admore.v2.PlacementHolder;
import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.SPUtils;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Analyst {
    private static final String TAG = "Analyst";

    public static void compute(Ad currentAd, String reqId, List<AdSource> currentAdSourceList, String placementId) {
        // The skip flag comes from the placement's holder, not from currentAd, and is read before
        // the null checks below.
        boolean isSkip = PlacementHolder.getHolderById(placementId).isSkipCSJ;

        AdmoreLogWarp.d(TAG, "Analyst is computing");
        AdmoreLogWarp.d(TAG, "isSkip: "+isSkip+" reqId: "+reqId);
        AdmoreLogWarp.d(TAG, "item holder "+PlacementHolder.getHolderById(placementId));
        // These four SPUtils reads only feed the log; the -1 defaults show up when a key is
        // missing.
        AdmoreLogWarp.d(TAG, "ADMORE_SKIP_CSJ_TIMES_KEY "+SPUtils.getInt(placementId+ "_csj_skip_times", -1));
        AdmoreLogWarp.d(TAG, "ADMORE_SKIP_CSJ_ECPM_KEY "+SPUtils.getString(placementId+ "_csj_skip_ecpm", "-1"));
        AdmoreLogWarp.d(TAG, "ADMORE_TARGET_PRESSURE_TIMES_KEY "+SPUtils.getInt(placementId+ "_pressure_times", -1));
        AdmoreLogWarp.d(TAG, "ADMORE_TARGET_PRESSURE_ECPM_KEY "+SPUtils.getString(placementId+ "_pressure_ecpm", "-1"));

        if (currentAdSourceList != null && currentAd != null) {
            AdmoreLogWarp.d(TAG, "status list "+(currentAdSourceList.stream().map((s) -> s.getStatus()).collect(Collectors.toList())));

            // "hit" and "survival_hit" both count as filled. Statuses are compared by calling
            // equals on them, so a source with a null status throws NullPointerException.
            AdSource maxNonCsjHitAs = currentAd.getSortedNonCsjAdSourceList().stream().filter(s -> {
                String status = s.getStatus();
                return status.equals("hit") || status.equals("survival_hit");
            }).max(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);

            AdSource maxCsjAdSource = currentAd.getMostExpensiveCsjAdSource();

            // Both sources must exist, and only a strictly higher non-CSJ price counts. Example: a
            // non-CSJ hit at 12.0 against a top CSJ source at 10.0 reports hide_value 12.0 with
            // adn_name; at 10.0 it only logs a failure.
            if (maxCsjAdSource != null && maxNonCsjHitAs != null) {
                if (maxNonCsjHitAs.getPrice() > maxCsjAdSource.getPrice()) {
                    // 高层截断成功，并且价格高于穿山甲最高广告源
                    AdmoreLogWarp.d(TAG, "高层截断成功，收益 "+maxNonCsjHitAs.getPrice());

                    HashMap<String, Object> extraMap = new HashMap<>();
                    extraMap.put("adn_name", maxNonCsjHitAs.getNetworkName());
                    report("高层截断", maxNonCsjHitAs.getPrice(), reqId, extraMap, placementId);
                } else {
                    AdmoreLogWarp.d(TAG, "高层截断失败，价格低于穿山甲顶层广告位 "+maxCsjAdSource.getPrice());
                }
            } else {
                AdmoreLogWarp.d(TAG, "高层截断失败，非穿山甲广告可能没有填充");
            }

            // CSJ sources are excluded from the skip result.
            if (isSkip) {
                // 成功的情况下
                AdSource maxSkipCsjHitAs = currentAdSourceList.stream().filter(s -> s.getNetworkType() != AdnType.CSJ && (s.getStatus().equals("hit") || s.getStatus().equals("survival_hit")))
                        .max(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);


                // Unlike the check above, this scans the whole currentAdSourceList and removes CSJ
                // by network type rather than using currentAd's non-CSJ list.
                if (maxSkipCsjHitAs != null) {
                    double price = maxSkipCsjHitAs.getPrice();

                    // A missing key yields 0 here, unlike the "-1" default in the log above; a
                    // stored string that is not a number throws NumberFormatException. Example:
                    // stored "8.5" and price 11.0 log a difference of -2.5 and send skip_csj_ecpm
                    // 8.5.
                    double maxCsjPriceWhenSkip = Double.parseDouble(SPUtils.getString(placementId+ "_csj_skip_ecpm", "0"));

                    AdmoreLogWarp.d(TAG, "穿山甲跳过成功，收益 "+price+" 触发跳过时最高非穿山甲平台ecpm "+maxCsjPriceWhenSkip+" 差值 "+(maxCsjPriceWhenSkip - price));
                    HashMap<String, Object> extraMap = new HashMap<>();
                    extraMap.put("skip_csj_ecpm", maxCsjPriceWhenSkip);
                    report("穿山甲跳过", price, reqId, extraMap, placementId);
                } else {
                    AdmoreLogWarp.d(TAG, "穿山甲跳过开启了，但是失败了，所以没有隐藏收益");
                }


            }

            AdmoreLogWarp.d(TAG, "开始分析次高间隔");
            // 接下去需要寻找次高和最高
            AdSource currentWinner = currentAd.getSortedAdSourceListByPrice().stream().filter(s -> s.getStatus().equals("hit")).max(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);
            // The winner needs exactly "hit"; if only "survival_hit" sources filled it stays null
            // and the whole second-price analysis is skipped.
            if (currentWinner != null) {
                // 必须把最高赢家摘出来分析才行。
                int highNetworkType = currentWinner.getNetworkType();
                final double finalCurrentWinnerPrice = currentWinner.getPrice();

                // 0 also means "not found" in the lookups below, so a real source priced 0 cannot
                // be told apart from no source.
                double fallbackPrice = 0;
                // 先找和最高的家网络类型不相同的成功状态的广告源，然后取这些广告源里面最低的ecpm
                double highestNotSameHitPrice = currentAd.getSortedAdSourceListByPrice().stream()
                        .filter(s -> s.getNetworkType() != highNetworkType &&
                                (s.getStatus().equals("hit") || s.getStatus().equals("survival_hit")) &&
                                s.getPrice() <= finalCurrentWinnerPrice).mapToDouble(AdSource::getPrice).min().orElse(fallbackPrice);

                // A "pending" source priced above the winner means higher tiers had not answered.
                // Example: winner at 10 and a pending source at 15 give a not_finished event with
                // interval 5.
                AdSource pendingHighTierAdSource = currentAd.getSortedAdSourceListByPrice().stream().filter(s -> s.getPrice() > finalCurrentWinnerPrice && s.getStatus().equals("pending")).max(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);


                // Second price, in order: the cheapest filled source of another network type at or
                // below the winner; otherwise, for the cheapest other-type "miss" or "failed"
                // source at or below the winner, the highest price of its network type below it,
                // or its own price if there is none; otherwise the cheapest other-type "timeout"
                // or "pending" source; otherwise the winner's price. Example: winner network A at
                // 10 with network B hits at 8 and 6 gives 6.
                double currentUseSecondPrice;

                if (pendingHighTierAdSource != null) {
                    EventReporter.get().reportCustomEvent(
                            new CustomEvent.Builder()
                                    .setEventType("load_completion")
                                    .putExtraPair("status", "not_finished")
                                    .putExtraPair("interval", (pendingHighTierAdSource.getPrice() - finalCurrentWinnerPrice))
                                    .putExtraPair("win_ecpm", finalCurrentWinnerPrice)
                                    .putExtraPair("pending_ecpm", pendingHighTierAdSource.getPrice())
                                    .build()
                    );
                } else {
                    EventReporter.get().reportCustomEvent(
                            new CustomEvent.Builder()
                                    .setEventType("load_completion")
                                    .putExtraPair("status", "finished")
                                    .putExtraPair("win_ecpm", finalCurrentWinnerPrice)
                                    .build()
                    );
                }

                // 次高依次取：非同类填充的当前层 > 非同类失败广告源的下一层 > 非同类超时或pending的当前层
                if (highestNotSameHitPrice != 0) {
                    AdmoreLogWarp.d(TAG, "次高有明确填充，取当前层");
                    currentUseSecondPrice = highestNotSameHitPrice;
                } else {
                    // 如果有非同类的失败广告源
                    AdSource highIsBefore = currentAd.getSortedAdSourceListByPrice().stream().filter(s -> (s.getNetworkType() != highNetworkType &&
                            (s.getStatus().equals("miss") || s.getStatus().equals("failed")) && s.getPrice() <= finalCurrentWinnerPrice)).min(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);

                    if (highIsBefore != null) {
                        // Any status counts here. Example: a B "miss" at 8 with B sources also at
                        // 5 and 3 gives 5; with no cheaper B source the 8 itself is used.
                        double highIsBeforePrice = currentAd.getSortedAdSourceListByPrice().stream()
                                .filter(s -> s.getNetworkType() == highIsBefore.getNetworkType() && s.getPrice() < highIsBefore.getPrice())
                                .mapToDouble(AdSource::getPrice).max().orElse(fallbackPrice);
                        if (highIsBeforePrice != 0) {
                            // 有这一类，可以变次高 到这家公司为止的最高
                            AdmoreLogWarp.d(TAG, "次高有明确不填充，取下一层");
                            currentUseSecondPrice = highIsBeforePrice;
                        } else {
                            // 上升阶段到底了。。。。
                            AdmoreLogWarp.d(TAG, "次高有明确不填充，但是已经到底，取当前层");
                            currentUseSecondPrice = highIsBefore.getPrice();
                        }

                    } else {
                        AdSource highIsBeforeOfTimeoutAndPending = currentAd.getSortedAdSourceListByPrice().stream().filter(s -> s.getNetworkType() != highNetworkType &&
                                        (s.getStatus().equals("timeout") || s.getStatus().equals("pending")) && s.getPrice() <= finalCurrentWinnerPrice)
                                .min(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);
                        if (highIsBeforeOfTimeoutAndPending != null) {
                            currentUseSecondPrice = highIsBeforeOfTimeoutAndPending.getPrice();
                            AdmoreLogWarp.d(TAG, "次高没有明确结果，取当前层");
                        } else {
                            // With nothing to compare, the reported interval is 0 and the ratio is
                            // 1.
                            currentUseSecondPrice = finalCurrentWinnerPrice;
                            AdmoreLogWarp.d(TAG, "有点奇怪，本次统计次高价与最高价相等");
                        }
                    }
                }

                // A zero second price sends no competitive_pressure event. Example: winner 10 and
                // second 6 send interval 4 and second_high_ratio 0.6.
                if (currentUseSecondPrice != 0) {
                    AdmoreLogWarp.d(TAG, "上报次高间隔 "+currentWinner.getPrice()+" - "+currentUseSecondPrice+" = "+(currentWinner.getPrice() - currentUseSecondPrice));

                    // The quotient is kept as its exact binary expansion until setScale rounds it
                    // half-up to four decimal places.
                    BigDecimal bigDecimal = new BigDecimal(currentUseSecondPrice / currentWinner.getPrice());

                    EventReporter.get().reportCustomEvent(
                            new CustomEvent.Builder()
                                    .setEventType("competitive_pressure")
                                    .putExtraPair("interval", currentWinner.getPrice() - currentUseSecondPrice)
                                    .putExtraPair("win_ecpm", currentWinner.getPrice())
                                    .putExtraPair("second_ecpm", currentUseSecondPrice)
                                    .putExtraPair("second_high_ratio", bigDecimal.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue())
                                    .build()
                    );

                } else {
                    AdmoreLogWarp.d(TAG, "次高为0");
                }
            } else {
                AdmoreLogWarp.d(TAG, "没有填充，可能是由于有survival hit");
            }
        } else {
            // Null inputs are only logged; no event is sent.
            AdmoreLogWarp.e(TAG, "compute error, currentAdSourceList or currentAd is null");
        }
    }

    /**
     * hide_value carries the price credited to the named policy; ad_style comes from AdBeanHelper
     * and is -2 for an unknown placement.
     */
    private static void report(String policyName, double hideValue, String reqId, HashMap<String, Object> other, String placementId) {
        CustomEvent.Builder builder = new CustomEvent.Builder()
                .setEventType("analysis_data")
                .putExtraPair("policy_name", policyName)
                .putExtraPair("hide_value", hideValue)
                .putExtraPair("ad_style", AdBeanHelper.getAdStyleTypeByPlacementId(placementId))
                .putExtraPair("req_id", reqId);

        // Entries of other are added after the fixed keys; other must not be null.
        for (Map.Entry<String, Object> item : other.entrySet()) {
            builder.putExtraPair(item.getKey(), item.getValue());
        }

        CustomEvent customEvent = builder.build();
        // The JSON dump is written only when debug logging is on; the event is sent either way.
        AdmoreLogWarp.json(TAG, GsonHelper.get().toJsonString(customEvent));
        EventReporter.get().reportCustomEvent(customEvent);

    }
}
