/*
 * Checks the waterfall rules a rewarded load follows, using a config built here in place of the
 * server's default placements. Each test loads a placement and reads from the engine which source
 * ids ended in each status (init, hit, failed, miss), so the asserts show which sources were asked
 * and in what order. Shows reveal the winner through the server's reward records. Skip and
 * target-pressure modes are driven by AMJSBridge flags plus counters and price bars stored in
 * SPUtils under keys prefixed with the placement id.
 */
package com.minovik.common.admore;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minovik.common.admore.beans.Ad;
import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.bridge.cocos.AMJSBridge;
import com.minovik.common.admore.bridge.cocos.AMRewardVideoJSBridge;
import com.minovik.common.core.utils.GsonHelper;
import com.minovik.common.core.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WaterfallRulesTest extends AdTestBase {

    /** A source: id, network (0 CSJ, 1 GDT, 2 KS, 3 Mint), price, order, slot id (KS: a number) and app key. */
    private static JsonObject source(int id, int network, double price, int order, String slot, String appKey) {
        // The fields follow the server's source JSON; name, platform_app_id and unit_id are
        // derived from the id and network, so every source is distinct.
        JsonObject source = new JsonObject();
        source.addProperty("id", id);
        source.addProperty("name", "source-" + id);
        source.addProperty("platform_app_id", "app-" + network);
        source.addProperty("platform_app_key", appKey);
        source.addProperty("slot_id", slot);
        source.addProperty("unit_id", "unit-" + id);
        source.addProperty("network_type", network);
        source.addProperty("price", price);
        source.addProperty("order", order);
        return source;
    }

    private static JsonObject source(int id, int network, double price, int order) {
        // The default slot is numeric, 880000 plus the id, so source 11 gets 880011 and is a valid
        // KS slot.
        return source(id, network, price, order, String.valueOf(880000 + id), "key");
    }

    /** A rewarded placement; extra is its config's extra JSON. */
    private static JsonObject placement(String id, int threads, String extra, JsonObject... sources) {
        JsonObject ad = new JsonObject();
        ad.addProperty("placement_uuid", id);
        ad.addProperty("type", 0);
        ad.addProperty("is_enabled", true);
        ad.addProperty("load_thread_number", threads);
        ad.addProperty("extra", extra);
        JsonArray list = new JsonArray();
        for (JsonObject source : sources) {
            list.add(source);
        }
        ad.add("ad_source_list", list);
        return ad;
    }

    /**
     * Ties in price are broken by network in this order: GDT, KS, Mint, then CSJ.
     */
    private static final String EXTRA = "{\"same_layer_bid_order\":[1,2,3,0]}";

    /** The placements every test here uses (the SDK keeps the first config it gets). */
    private void start(JsonObject... placements) throws Exception {
        JsonObject data = StandInServer.readData();
        JsonArray list = new JsonArray();
        for (JsonObject placement : placements) {
            list.add(placement);
        }
        // Only the first app's ad_list is replaced; the rest of the server data stays as read.
        data.getAsJsonArray("admore_apps").get(0).getAsJsonObject().add("ad_list", list);
        start(data, APP_KEY);
        // The scripts left by startup are read and dropped, so tests start from an empty list.
        scripts();
    }

    /**
     * Each placement below is shaped for one rule, and the tests pick a placement by its id.
     */
    @Override
    protected void start() throws Exception {
        start(
                // Listed out of order: order 1 is asked first, and one at a time.
                placement("by_order", 1, EXTRA, source(13, 1, 100, 3), source(11, 1, 100, 1), source(12, 1, 100, 2)),
                placement("two_at_once", 2, EXTRA, source(21, 1, 100, 1), source(22, 2, 100, 2), source(23, 0, 100, 3)),
                // An empty slot id, a KS slot id that is no number and a Mint source without an app key
                // fail, an unknown KS position is a miss: all move on.
                placement("moves_on", 1, EXTRA, source(31, 0, 100, 1, "", "key"), source(32, 2, 100, 2, "0", "key"),
                        source(34, 2, 100, 3, "slot-34", "key"), source(35, 3, 100, 4, "880035", ""), source(33, 1, 100, 5)),
                placement("by_price", 2, EXTRA, source(51, 1, 100, 1), source(52, 2, 200, 2)),
                // Equal prices: GDT (1) comes before KS (2) in same_layer_bid_order.
                placement("tie", 2, EXTRA, source(61, 2, 200, 1), source(62, 1, 200, 2)),
                placement("skip", 1, EXTRA, source(71, 0, 300, 1), source(72, 1, 250, 2), source(73, 2, 100, 3)),
                // The config's extra can switch skipping off for a placement.
                placement("skip_off", 1, "{\"skip_mode\":1,\"same_layer_bid_order\":[1,2,3,0]}",
                        source(81, 0, 300, 1), source(82, 1, 250, 2)),
                placement("pressure", 1, EXTRA, source(91, 2, 100, 1), source(92, 0, 300, 2)));
    }

    private List<Integer> ids(String placementId, String status) {
        List<Integer> ids = new ArrayList<>();
        for (AdSource source : EngineWrapperHelper.getEngine().getPlacementIdListByStatus(placementId, status)) {
            ids.add(source.getId());
        }
        // Sorted so the checks do not depend on the order in which the engine lists sources.
        Collections.sort(ids);
        return ids;
    }

    private void load(String placementId) throws InterruptedException {
        AMRewardVideoJSBridge.load(placementId, "{}");
        settle();
    }

    @Test
    public void sourcesAreRequestedByOrderAsManyAtATimeAsConfiguredAndFailuresMoveOn() throws Exception {
        start();

        load("by_order");
        // With one thread, order 1 (source 11) is asked first and hits, so 12 and 13 are never
        // asked and stay init.
        assertEquals(Collections.singletonList(11), ids("by_order", "hit"));
        assertEquals(List.of(12, 13), ids("by_order", "init"));

        load("two_at_once");
        // Two threads ask orders 1 and 2 together; both hit, so order 3 stays init.
        assertEquals(List.of(21, 22), ids("two_at_once", "hit"));
        assertEquals(Collections.singletonList(23), ids("two_at_once", "init"));

        load("moves_on");
        // Sources 31, 34 and 35 fail and 32 misses. Each of these sends the single thread on to
        // the next order, so 33 at order 5 is asked and hits.
        assertEquals(List.of(31, 34, 35), ids("moves_on", "failed"));
        assertEquals(Collections.singletonList(32), ids("moves_on", "miss"));
        assertEquals(Collections.singletonList(33), ids("moves_on", "hit"));
    }

    @Test
    public void theWinnerOnShowIsTheHighestPriceThenTheSameLayerBidOrder() throws Exception {
        start();
        AMRewardVideoJSBridge.setAdListener("{\"RewardedVideoReward\":\"R.reward\"}");
        load("by_price");
        load("tie");

        AMRewardVideoJSBridge.show("by_price");
        settle();
        AMRewardVideoJSBridge.show("tie");
        settle();
        // In by_price, 52 (200) beats 51 (100). In tie, both cost 200, and GDT source 62 beats KS
        // source 61 through same_layer_bid_order, although 61 has the lower order.
        assertEquals(List.of("u1 by_price 52", "u1 tie 62"), server.stimulates);
    }

    @Test
    public void skipAndTargetPressureModesNarrowTheFirstStage() throws Exception {
        start();

        // Skip mode: while its counter lasts, CSJ sit out and only sources at or above the price
        // bar are asked.
        AMJSBridge.internalSetup(true, true, false);
        // The counter and the bar are read under keys made from the placement id, here
        // skip_csj_skip_times and skip_csj_skip_ecpm.
        SPUtils.putInt("skip_csj_skip_times", 2);
        SPUtils.putString("skip_csj_skip_ecpm", "200");
        load("skip");
        // CSJ source 71 sits out despite its price of 300, and KS source 73 is under the bar of
        // 200, so only 72 (250) is asked. One load uses up one of the two skips.
        assertEquals(Collections.singletonList(72), ids("skip", "hit"));
        assertEquals(List.of(71, 73), ids("skip", "init"));
        assertEquals(1, SPUtils.getInt("skip_csj_skip_times", 0));

        SPUtils.putInt("skip_off_csj_skip_times", 2);
        SPUtils.putString("skip_off_csj_skip_ecpm", "200");
        load("skip_off");
        // skip_mode 1 in the extra turns skipping off, so CSJ source 81 at order 1 is asked and
        // hits despite the counter.
        assertEquals(Collections.singletonList(81), ids("skip_off", "hit"));

        // Target pressure: only sources at or above its price bar, CSJ included.
        AMJSBridge.internalSetup(true, false, true);
        SPUtils.putInt("pressure_pressure_times", 1);
        SPUtils.putString("pressure_pressure_ecpm", "250");
        load("pressure");
        // With a bar of 250, KS source 91 at 100 is passed over and CSJ source 92 at 300 is asked,
        // although its order is 2.
        assertEquals(Collections.singletonList(92), ids("pressure", "hit"));
        assertEquals(Collections.singletonList(91), ids("pressure", "init"));
    }

    @Test
    public void aPlacementListsItsSourcesByOrderAndByPriceEachAsAsked() {
        Ad ad = GsonHelper.get().getObjectFromString(placement("both", 1, EXTRA,
                source(1, 1, 200, 1), source(2, 2, 300, 2), source(3, 1, 100, 3)).toString(), Ad.class);
        List<Integer> byOrder = new ArrayList<>();
        ad.getSortedAdSourceList().forEach(source -> byOrder.add(source.getId()));
        List<Integer> byPrice = new ArrayList<>();
        ad.getSortedAdSourceListByPrice().forEach(source -> byPrice.add(source.getId()));
        assertEquals(List.of(1, 2, 3), byOrder);
        // By order the list is 1, 2, 3; by price it is ascending, so 3 (100), 1 (200), 2 (300).
        assertEquals(List.of(3, 1, 2), byPrice);
    }
}
