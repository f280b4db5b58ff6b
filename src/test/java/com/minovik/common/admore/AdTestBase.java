/*
 * Shared setup for the ad tests. start points the app at a new StandInServer through a system
 * property, launches AppActivity, calls AMJSBridge.initSDK and waits through settle. scripts and
 * calls read and then clear the JS scripts the bridge recorded. The server is stopped after each
 * test.
 */
package com.minovik.common.admore;

import com.google.gson.JsonObject;
import com.minovik.common.admore.bridge.cocos.AMJSBridge;
import com.minovik.common.core.utils.OkHttpClientUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import host.HostRunner;
import host.StandInServer;

/** The game started against a stand-in server, with the ad SDK initialised from JS. */
public abstract class AdTestBase {
    protected static final String APP_ID = "xyqsj-admore";
    protected static final String APP_KEY = "k3y-xyqsj";
    protected StandInServer server;
    protected AppActivity game;

    protected void start(JsonObject data, String appKey) throws Exception {
        server = new StandInServer(data);
        // The property is set before the activity and the init run, so both see this server's
        // address in the setting.
        System.setProperty(OkHttpClientUtil.SERVER_SETTING, server.start("127.0.0.1", 0));
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Scripts from the launch are dropped, so only the init's scripts are recorded.
        Cocos2dxJavascriptJavaBridge.EVALUATED.clear();
        AMJSBridge.initSDK(APP_ID, appKey, "u1");
        settle();
    }

    /** Started against the data file's app, with the init's own script read. */
    protected void start() throws Exception {
        start(StandInServer.readData(), APP_KEY);
        // Reading the scripts clears the init's result, so a test sees only what comes after it.
        scripts();
    }

    @After
    public void stopServer() {
        // The server is null when a test never reached start.
        if (server != null) {
            server.stop();
        }
    }

    protected void settle() throws InterruptedException {
        HostRunner.settle(game);
    }

    /** The scripts evaluated into JS since the last call. */
    protected List<String> scripts() {
        // The list is copied before it is cleared, so the returned list stays intact.
        List<String> scripts = new ArrayList<>(Cocos2dxJavascriptJavaBridge.EVALUATED);
        Cocos2dxJavascriptJavaBridge.EVALUATED.clear();
        return scripts;
    }

    /** The names of the JS functions called, in order. */
    protected List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (String script : scripts()) {
            // Keeps the text before the first '(', so AMJSSDK.AMSDKInitListener.onInitSuccess();
            // gives AMJSSDK.AMSDKInitListener.onInitSuccess; a script with no '(' makes substring
            // throw.
            calls.add(script.substring(0, script.indexOf('(')));
        }
        return calls;
    }
}
