/*
 * Drives the tracking client, reached through YlTrack and Turbo, against a fresh StandInServer on
 * a free loopback port. It then checks what the server opened from each request. Before every test
 * the server starts, its address goes into the system property the HTTP client reads, registration
 * runs, and HostRunner.settle waits for the replies. Tests then read server.turboReceived, whose
 * first line is the registration and whose later lines are the token-carrying calls in arrival
 * order.
 */
package com.minovik.common.turbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.minovik.common.core.utils.OkHttpClientUtil;

import org.cocos2dx.javascript.sdk.YlTrack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import host.HostRunner;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TurboTest {
    private StandInServer server;

    @Before
    public void registerAgainstAFreshServer() throws Exception {
        server = new StandInServer(StandInServer.readData());
        System.setProperty(OkHttpClientUtil.SERVER_SETTING, server.start("127.0.0.1", 0));
        YlTrack.register("u1", "a1", "ch1");
        // With a null activity, settle only waits on the looper and on network replies and looks
        // for no in-window toasts.
        HostRunner.settle(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> received(String call) {
        return server.turboReceived.stream().filter(line -> line.startsWith(call)).collect(Collectors.toList());
    }

    private String token() {
        // The register line reads "register <client_id> <token>", so word 2 is the token that
        // later calls must carry.
        return server.turboReceived.get(0).split(" ")[2];
    }

    @Test
    public void registerGetsATokenThenActivatesWithIt() {
        assertTrue(Turbo.get().isRegisterSuccess());
        assertEquals("register", server.turboReceived.get(0).split(" ")[0]);
        // Activation is expected right after register, carrying the token that register returned.
        assertEquals("event/handle_event/ " + token() + " {\"type\":\"activate\"}", received("event/").get(0));
        // The first logged request is expected to be the registration, whose JSON body carries the
        // channel passed to register.
        assertTrue(server.log.get(0).contains("\"channel\":\"ch1\""));

        assertThrows(IllegalArgumentException.class, () -> YlTrack.register("u1", "a1", ""));
    }

    @Test
    public void gameEventsReachTheServer() throws Exception {
        YlTrack.handleEvent("level_up");
        HostRunner.settle(null);
        // Index 1 is used because index 0 is the activation.
        assertEquals("event/handle_event/ " + token() + " {\"type\":\"level_up\"}", received("event/").get(1));
    }

    @Test
    public void deviceInfoIsUploadedEncryptedOnce() throws Exception {
        YlTrack.collectDeviceInfo();
        HostRunner.settle(null);
        // The second collection must not upload again, so only one device_info request may arrive.
        YlTrack.collectDeviceInfo();
        HostRunner.settle(null);
        List<String> uploads = received("user/device_info/");
        assertEquals(1, uploads.size());
        // The server has already decrypted this body with its AES key, so the plain JSON is what
        // gets checked.
        assertTrue(uploads.get(0).contains("\"api_version\":35"));
    }

    @Test
    public void anAdShowSendsTheSignedEncryptedAdEvent() throws Exception {
        Turbo.get().ad(0, 1, "placement-1", "source-9", 300.0, 1);
        HostRunner.settle(null);
        assertEquals("event/ad/ " + token() + " {\"platform\":1,\"placement\":\"placement-1\",\"adsource\":\"source-9\","
                + "\"ad_through\":1,\"ecpm\":300.0}", received("event/ad/").get(0));
        // The first argument, 0, is expected as ad_type in the query. The server has already
        // checked the MD5 signature header on the encrypted body.
        assertTrue(server.log.stream().anyMatch(line -> line.contains("event/ad/?") && line.contains("ad_type=0")));
    }
}
