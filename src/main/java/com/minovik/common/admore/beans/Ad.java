/*
 * Holds one placement's configuration as mapped by Gson, and derives ordered views of its ordinary
 * ad sources for the loading code. Getters sort or filter adSourceList by order, price or network
 * type. Six of them cache their result in transient fields on first call and return that same list
 * object afterwards. The threshold filters, the min/max price lookups, getMaxDigLevel and
 * getAdExtra recompute on each call. The extra string is parsed into AdExtra on demand, and the
 * thread count depends on the global AMSDK mode together with the placement type.
 */
package com.minovik.common.admore.beans;

import com.google.gson.annotations.SerializedName;
import com.minovik.common.admore.AMSDK;
import com.minovik.common.core.utils.GsonHelper;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Every derived view below reads only adSourceList; biddingAdSourceList is just stored and
 * returned.
 */
public class Ad implements Serializable {
    @SerializedName("ad_source_list")
    private List<AdSource> adSourceList;//普通源

    @SerializedName("bidding_ad_source_list")
    private List<AdSource> biddingAdSourceList;//竞价源

    private String extra;
    private int id;

    @SerializedName("is_enabled")
    private boolean isEnabled;

    @SerializedName("load_thread_number")
    private int loadThreadNumber;

    private String name;
    @SerializedName("placement_uuid")
    private String placementId;//平台配置ID
    /**
     * These lazily filled caches are transient, so neither Java serialization nor Gson carries
     * them, and they start out null again after either. Nothing resets them, so once filled they
     * keep reflecting the list as it was at that first call, even after setAdSourceList.
     */
    private transient List<AdSource> sortedAdSourceList;//按顺序列表
    private transient List<AdSource> sortedAdSourceListByPrice;//按价格列表
    private transient List<AdSource> sortedCsjAdSourceList;//按顺序列表csj
    private transient List<AdSource> sortedCsjAdSourceListWithCsjLast;//按顺序列表csj 穿山甲单独放在最后
    private transient List<AdSource> sortedKsOrGdtAdSourceList;//按顺序列表ks or gdt
    private transient List<AdSource> sortedNonCsjAdSourceList;//按顺序列表nonCsj 非穿山甲单独排序
    private int type;

    /**
     * Parses extra on every call and returns a new AdExtra each time. When GsonHelper does not
     * accept the string as JSON, the createDefault values are used instead.
     */
    public AdExtra getAdExtra() {
        if(GsonHelper.get().isGoodJson(getExtra())){
            return GsonHelper.get().getObjectFromString(getExtra(), AdExtra.class);
        } else {
            return AdExtra.createDefault();
        }
    }

    public List<AdSource> getAdSourceList() {
        return this.adSourceList;
    }

    public List<AdSource> getBiddingAdSourceList() {
        return this.biddingAdSourceList;
    }

    public String getExtra() {
        return this.extra;
    }

    public int getId() {
        return this.id;
    }

    /**
     * 获取线程数
     */
    public int getLoadThreadNumber() {
        // Reward placements get a fixed 3 loading threads when AMSDK reports more-thread mode,
        // overriding load_thread_number. Every other case returns the configured value, which
        // stays 0 if the JSON omitted the key.
        if(AMSDK.isMoreThreadMode() && type == AdStyleType.REWARD){
            return 3;
        } else {
            return loadThreadNumber;
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * 获取广告平台配置ID
     */
    public String getPlacementId() {
        return this.placementId;
    }

    public List<AdSource> getSortedAdSourceList() {
        if (this.sortedAdSourceList == null) {
            // Stream.sorted is stable on this ordered list, so sources sharing an order keep their
            // JSON position. Orders [2,1,2] come out as the 1, then the two 2s in input order.
            this.sortedAdSourceList = getAdSourceList().stream().sorted(Comparator.comparingInt(AdSource::getOrder)).collect(Collectors.toList());
        }
        return this.sortedAdSourceList;
    }

    public List<AdSource> getSortedCsjAdSourceList() {
        if(this.sortedCsjAdSourceList == null) {
            // Keeps only CSJ sources and drops null entries, then sorts by order as in
            // getSortedAdSourceList.
            this.sortedCsjAdSourceList = getAdSourceList().stream().filter(new Predicate<AdSource>() {
                @Override
                public boolean test(AdSource adSource) {
                    if (adSource == null || adSource.getNetworkType() != AdnType.CSJ) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }).sorted(Comparator.comparingInt(AdSource::getOrder)).collect(Collectors.toList());
        }
        return this.sortedCsjAdSourceList;
    }

    public List<AdSource> getSortedAdSourceListByPrice() {
        if (this.sortedAdSourceListByPrice == null) {
            // Sorts cheapest first. Every source needs a non-null price, because comparingDouble
            // unboxes the Double.
            this.sortedAdSourceListByPrice = getAdSourceList().stream().sorted(Comparator.comparingDouble(AdSource::getPrice)).collect(Collectors.toList());
        }
        return this.sortedAdSourceListByPrice;
    }

    public AdSource getMostExpensiveCsjAdSource() {
        // Returns the highest-priced CSJ source, or null when the list has no CSJ entry.
        return getAdSourceList().stream().filter(new Predicate<AdSource>() {
            @Override
            public boolean test(AdSource adSource) {
                if (adSource == null || adSource.getNetworkType() != AdnType.CSJ) {
                    return false;
                } else {
                    return true;
                }
            }
        }).max(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);
    }

    public AdSource getMostCheaperAdSource() {
        // Looks across all networks for the lowest price and returns null only when the list is
        // empty.
        return getAdSourceList().stream().min(Comparator.comparingDouble(AdSource::getPrice)).orElse(null);
    }

    public List<AdSource> getSortedKsOrGdtAdSourceList() {
        if (this.sortedKsOrGdtAdSourceList == null) {
            // Keeps KS and GDT sources together in one order-sorted list, skipping null entries
            // and every other network.
            this.sortedKsOrGdtAdSourceList = getAdSourceList().stream().filter(new Predicate<AdSource>() {
                @Override
                public boolean test(AdSource adSource) {
                    if (adSource != null && (adSource.getNetworkType() == AdnType.KS || adSource.getNetworkType() == AdnType.GDT)) {
                        return true;
                    }
                    return false;
                }
            }).sorted(Comparator.comparingInt(AdSource::getOrder)).collect(Collectors.toList());
        }
        return this.sortedKsOrGdtAdSourceList;
    }

    public List<AdSource> getSortedNonCsjAdSourceList() {
        if (this.sortedNonCsjAdSourceList == null) {
            // Complement of getSortedCsjAdSourceList: every non-null source whose network is not
            // CSJ, sorted by order.
            this.sortedNonCsjAdSourceList = getAdSourceList().stream().filter(new Predicate<AdSource>() {
                @Override
                public boolean test(AdSource adSource) {
                    if (adSource == null || adSource.getNetworkType() == AdnType.CSJ) {
                        return false;
                    }
                    return true;
                }
            }).sorted(Comparator.comparingInt(AdSource::getOrder)).collect(Collectors.toList());
        }
        return this.sortedNonCsjAdSourceList;
    }

    public List<AdSource> getSortedAdSourceListBySkip(final Double skipCsjWinEcpm) {
        // Built fresh on each call, since the threshold varies. It keeps non-CSJ sources priced at
        // or above skipCsjWinEcpm. With 50, a GDT at 60 and a KS at 50 stay, while a KS at 40 and
        // any CSJ are dropped. The threshold must be non-null because it is unboxed, and entries
        // are not null-checked here.
        return getAdSourceList().stream().filter(new Predicate<AdSource>() {
            @Override
            public boolean test(AdSource adSource) {
                return adSource.getNetworkType() != AdnType.CSJ && adSource.getPrice() >= skipCsjWinEcpm.doubleValue();
            }
        }).sorted(Comparator.comparingInt(AdSource::getOrder)).collect(Collectors.toList());
    }

    public List<AdSource> getSortedAdSourceListTargetPressure(final Double pressureEcpm) {
        // Same threshold rule as getSortedAdSourceListBySkip but CSJ sources are kept too. With
        // 30, prices [20,30,45] leave the 30 and 45 sources, sorted by order.
        return getAdSourceList().stream().filter(new Predicate<AdSource>() {
            @Override
            public boolean test(AdSource adSource) {
                return adSource.getPrice() >= pressureEcpm.doubleValue();
            }
        }).sorted(Comparator.comparingInt(AdSource::getOrder)).collect(Collectors.toList());
    }

    public List<AdSource> getSortedAdSourceListWithCsjLast() {
        if (this.sortedCsjAdSourceListWithCsjLast == null) {
            // Non-CSJ sources come first and CSJ sources last, each group sorted by order. For
            // CSJ@1, KS@2, GDT@3 the result is KS, GDT, CSJ, even though CSJ has the lowest order.
            this.sortedCsjAdSourceListWithCsjLast = getAdSourceList().stream().sorted(new Comparator<AdSource>() {
                @Override
                public int compare(AdSource adSource, AdSource adSource1) {
                    int networkType = adSource.getNetworkType();
                    int networkType2 = adSource1.getNetworkType();
                    if ((networkType != AdnType.CSJ && networkType2 != AdnType.CSJ) || (networkType == AdnType.CSJ && networkType2 == AdnType.CSJ)) {
                        return Integer.compare(adSource.getOrder(), adSource1.getOrder());
                    }
                    return networkType == AdnType.CSJ ? 1 : -1;
                }
            }).collect(Collectors.toList());
        }
        return this.sortedCsjAdSourceListWithCsjLast;
    }

    /** How many layers (distinct orders) the waterfall has to dig through. */
    public int getMaxDigLevel() {
        // Counts distinct order values, so orders [1,1,2,5] give 3 layers. A null list yields 0
        // instead of failing.
        return adSourceList == null ? 0 : (int) adSourceList.stream().map(AdSource::getOrder).distinct().count();
    }

    public int getType() {
        return this.type;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    public void setAdSourceList(List<AdSource> adSourceList) {
        this.adSourceList = adSourceList;
    }

    public void setBiddingAdSourceList(List<AdSource> biddingAdSourceList) {
        this.biddingAdSourceList = biddingAdSourceList;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoadThreadNumber(int loadThreadNumber) {
        this.loadThreadNumber = loadThreadNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String toString() {
        return "Ad{id=" + this.id + ", name='" + this.name + "', placementId='" + this.placementId + "', type=" + this.type + ", isEnabled=" + this.isEnabled + ", loadThreadNumber=" + this.loadThreadNumber + ", adSourceList=" + this.adSourceList + ", biddingAdSourceList=" + this.biddingAdSourceList + ", extra=" + this.extra + '}';
    }
}
