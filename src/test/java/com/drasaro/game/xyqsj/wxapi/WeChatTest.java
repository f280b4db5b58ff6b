/*
 * Robolectric tests of WXEntryActivity's WeChat login and sharing against a fake WeChat install.
 * Each test launches AppActivity and clears the recorded JS scripts. installWeChat registers a
 * package carrying the signature the SDK expects, read from the SDK by reflection. reply builds
 * the intent WeChat would send back, including the SDK's own checksum. lastScript drains the main
 * looper first, so scripts posted there are recorded before the newest one is read.
 */
package com.drasaro.game.xyqsj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private AppActivity game;

    @Before
    public void launchGame() {
        // The game activity is built first, so the checks below can read the intents it started.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Scripts from the launch are dropped so that lastScript sees only the test's own.
        Cocos2dxJavascriptJavaBridge.EVALUATED.clear();
    }

    /** Installs a WeChat whose signature and API level the SDK accepts. */
    private void installWeChat() throws Exception {
        // The signature is read from the SDK's own constant, so the fake install matches whatever
        // the SDK checks.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // The SDK reads this meta-data as WeChat's supported version, and this value is one it
        // accepts.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x21020001);
        shadowOf(game.getPackageManager()).installPackage(wechat);
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        // Throws when no script has been evaluated yet, because get(-1) is out of range.
        return Cocos2dxJavascriptJavaBridge.EVALUATED.get(Cocos2dxJavascriptJavaBridge.EVALUATED.size() - 1);
    }

    @Test
    public void installedAnswersFromTheDevicesPackages() throws Exception {
        // Before installWeChat runs, the package manager has no WeChat.
        assertFalse(WXEntryActivity.isWechatInstalled());
        installWeChat();
        assertTrue(WXEntryActivity.isWechatInstalled());
    }

    @Test
    public void loginWithoutWeChatFailsAtOnceAndWithItSendsTheAuthRequest() throws Exception {
        WXEntryActivity.wechatAuthorization();
        // With no WeChat installed, the failure script (result 2, empty code) arrives at once.
        assertEquals("window.wechat.native_onLoginResult({\"result\":2,\"code\":\"\"});", lastScript());

        installWeChat();
        WXEntryActivity.wechatAuthorization();
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Command type 1 marks the auth request the SDK sends.
        assertEquals(1, sent.getIntExtra("_wxapi_command_type", 0));
    }

    /** WeChat's reply intent, built the way the SDK checks it. */
    private Intent reply(BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        // The response fields are written as the SDK's own bundle, so the entry activity can parse
        // them back.
        resp.toBundle(bundle);
        Intent intent = new Intent().putExtras(bundle);
        String content = "weixin://sendresp?appid=" + org.cocos2dx.javascript.WXBridge.getWXAppId();
        // The checksum comes from the SDK's class a.a, method a, which takes the content, the
        // version and the package, so it matches the one the SDK recomputes.
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getMethod("a", String.class, int.class, String.class);
        return intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x21020001)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, 0x21020001, "com.tencent.mm"));
    }

    @Test
    public void weChatsReplyReachesJsAndTheActivityFinishes() throws Exception {
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "auth-code-1";
        // Building the entry activity with the reply runs its handling during setup.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply(ok)).setup().get();
        assertEquals("window.wechat.native_onLoginResult({\"result\":0,\"code\":\"auth-code-1\"});", lastScript());
        // The entry activity finishes itself after passing the result to JS.
        assertTrue(entry.isFinishing());

        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class, reply(cancel)).setup();
        // A cancelled login reaches JS as result 4 with an empty code.
        assertEquals("window.wechat.native_onLoginResult({\"result\":4,\"code\":\"\"});", lastScript());
    }

    @Test
    public void imageShareNeedsASupportingWeChat() throws Exception {
        String image = game.getCacheDir() + "/qr.png";
        java.nio.file.Files.copy(getClass().getResourceAsStream("/qr.png"), java.nio.file.Paths.get(image));

        // With no WeChat installed, a share with scene 1 ends in this toast.
        WXEntryActivity.ShareWX(image, 1);
        assertEquals("手机上微信版本不支持分享到朋友圈", ShadowToast.getTextOfLatestToast());

        installWeChat();
        WXEntryActivity.ShareWX(image, 0);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Command type 2 marks the share request.
        assertEquals(2, sent.getIntExtra("_wxapi_command_type", 0));
    }
}
