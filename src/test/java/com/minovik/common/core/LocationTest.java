/*
 * Tests LocationHelper's two ways of finding a position. Without location permission, it looks up
 * the public IP in the StandInServer's table; once permission is granted, it uses the device's own
 * fix. Each test starts its own server and points OkHttpClientUtil at it through the system
 * property, and stopServer shuts it down after every test.
 */
package com.minovik.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.minovik.common.core.utils.OkHttpClientUtil;
import com.minovik.common.core.utils.location.LocationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import host.HostRunner;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Set by startServer and stopped by stopServer, so every test must start a server.
     */
    private StandInServer server;

    private void startServer(JsonObject data) throws Exception {
        server = new StandInServer(data);
        System.setProperty(OkHttpClientUtil.SERVER_SETTING, server.start("127.0.0.1", 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void deviceFixWinsElseTheIpLookupGivesTheRectanglesMidpoint() throws Exception {
        startServer(StandInServer.readData());
        Application app = RuntimeEnvironment.getApplication();
        LocationHelper helper = LocationHelper.get();
        helper.init(app);
        AtomicInteger updates = new AtomicInteger();

        // No location permission: the place comes from the public IP.
        helper.startLocating(updates::incrementAndGet);
        HostRunner.settle(null);
        // One callback comes for the one IP lookup, and the coordinates come back as strings.
        assertEquals(1, updates.get());
        assertEquals("深圳市", helper.getCurrentLocationResponse().getCity());
        assertEquals("22.5", helper.getLatitude());
        assertEquals("114.0", helper.getLongitude());
        assertTrue(server.log.contains("GET /"));

        // With permission, the device's own fix answers and wins.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is switched off, so the simulated GPS fix is the one the helper
        // receives.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).simulateLocation(fix);
        helper.startLocating(updates::incrementAndGet);
        // The count rises without a settle, so the fix reaches the callback during startLocating.
        assertEquals(2, updates.get());
        assertEquals("39.9", helper.getLatitude());
        helper.stopLocating();
    }

    @Test
    public void anIpTheTableLacksGivesNoLocation() throws Exception {
        JsonObject data = StandInServer.readData();
        data.add("ip_places", new JsonObject());
        startServer(data);
        // A new helper is used instead of LocationHelper.get(), so no place from the other test
        // carries over.
        LocationHelper helper = new LocationHelper();
        helper.init(RuntimeEnvironment.getApplication());
        helper.refreshCurrentLocationByIp();
        HostRunner.settle(null);
        assertNull(helper.getCurrentLocationResponse().getCity());
        // With no matching entry, the city is null and the latitude is an empty string.
        assertEquals("", helper.getLatitude());
    }
}
