/*
 * Tests the shared core utilities one at a time against Robolectric's shadows. The set covers a
 * notification with its custom view and click intent, a text countdown on the main looper, and the
 * file manager's choice of storage root and cleanup. It also covers shell command output,
 * preferences, app info, random ids, hashing, SIM operators, a toast context that swallows
 * window-token errors, and one device-info request answered by a StandInServer. The tests share
 * only the application context; the server test sets the system property OkHttpClientUtil reads
 * and stops the server in a finally block.
 */
package com.minovik.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.minovik.common.core.api.DeviceInfoApiRetrofit;
import com.minovik.common.core.api.beans.ResultResponse;
import com.minovik.common.core.utils.ApkUtils;
import com.minovik.common.core.utils.DigestUtils;
import com.minovik.common.core.utils.NotificationHelper;
import com.minovik.common.core.utils.OkHttpClientUtil;
import com.minovik.common.core.utils.PhoneUtils;
import com.minovik.common.core.utils.Processes;
import com.minovik.common.core.utils.RandomString;
import com.minovik.common.core.utils.SPUtils;
import com.minovik.common.core.utils.StringUtil;
import com.minovik.common.core.utils.TimeCountDownUtils;
import com.minovik.common.core.utils.io.FileManager;
import com.minovik.common.core.utils.widget.popup.toast.safe.SafeToastContext;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationIsPostedWithItsViewAndClickIntent() {
        RemoteViews view = new RemoteViews(app.getPackageName(), R.layout.toast_layout);
        // The checks below look for the channel id reward and the click intent to AppActivity.
        NotificationHelper.INSTANCE.show(app, new Intent(app, AppActivity.class), "reward", "奖励", view,
                R.drawable.toast_success, true);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The lookup uses id 1, so the helper must post under that id.
        assertSame(view, shadowOf(manager).getNotification(1).contentView);
        Intent click = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        // The click intent carries a message of a colon and three two-digit groups joined by
        // colons, such as :12:34:56.
        assertTrue(click.getStringExtra("message").matches(":\\d\\d:\\d\\d:\\d\\d"));
        assertNotNull(manager.getNotificationChannel("reward"));
    }

    @Test
    public void countdownShowsSecondsThenCallsBackAtTheEnd() {
        TextView text = new TextView(app);
        AtomicBoolean finished = new AtomicBoolean();
        TimeCountDownUtils.startCountdown(text, 3000, () -> finished.set(true));
        // Idling runs the first tick at once, which shows the full 3000 ms as 3s.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3s", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("2s", text.getText().toString());
        assertFalse(finished.get());
        // Three more seconds pass the end of the countdown, so the callback has run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(finished.get());
    }

    @Test
    public void fileManagerMakesItsFoldersUnderTheFirstUsableRootAndCleansTheOthers() throws Exception {
        // With external storage mounted, the external cache directory becomes the first usable
        // root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File stale = new File(app.getCacheDir(), ".cache");
        assertTrue(stale.mkdirs());

        File images = FileManager.getInstance().getDirInCache("images");
        assertTrue(images.isDirectory());
        assertEquals(new File(app.getExternalCacheDir(), "images"), images);
        assertEquals(new File(app.getExternalCacheDir(), ".files/share"), FileManager.getInstance().getDirInTmp("share"));
        // The other root's .cache is removed in the background, so the test polls up to 100 times
        // at 20 ms, two seconds in all, before failing.
        for (int i = 0; i < 100 && stale.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse("the internal cache's .cache is cleaned", stale.exists());
    }

    @Test
    public void processesReadTheCommandsOutput() {
        // The backslashes are escaped in Java, so printf itself receives \n and prints two lines.
        assertEquals(Arrays.asList("one", "two"), Processes.readAllLines("printf one\\ntwo\\n"));
        assertEquals("hello", Processes.readFirstLine("echo hello"));
    }

    @Test
    public void prefsAppInfoIdsAndOperators() {
        SPUtils.putString("k", "v");
        assertEquals("v", SPUtils.getString("k", null));
        assertEquals(app.getPackageName(), ApkUtils.get().getPackageName());
        // Both flags hold in the test build, and the channel reads as base.
        assertTrue(ApkUtils.isRelease());
        assertTrue(ApkUtils.isMaster());
        assertEquals("base", ApkUtils.get().getChannelName());
        // The platform's own (adaptive) icon, drawn into a bitmap.
        assertNotNull(ApkUtils.get().getBitmap(app));

        String id = new RandomString(11).nextString();
        assertTrue(id.matches("[A-Za-z0-9]{11}"));
        // handleMac hashes the address with colons dropped and letters uppercased, so aa:bb:cc is
        // hashed as AABBCC.
        assertEquals(DigestUtils.md5Hex("AABBCC"), StringUtil.handleMac("aa:bb:cc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.md5Hex("abc"));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46002");
        // The operator code set on the shadow comes back unchanged and passes isChinaMobile.
        assertEquals("46002", PhoneUtils.getTelephoneOperator(app));
        assertTrue(PhoneUtils.isChinaMobile(PhoneUtils.getTelephoneOperator(app)));
        assertTrue(PhoneUtils.isUnicom("46001"));
    }

    @Test
    public void safeToastContextSwallowsABadWindowToken() {
        // Every call on this proxy throws BadTokenException, as adding a view for a vanished
        // activity can.
        WindowManager throwing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    throw new WindowManager.BadTokenException("activity gone");
                });
        // The throwing manager is reachable only through getApplicationContext, which is the path
        // the check below takes.
        Context base = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override
                    public Object getSystemService(String name) {
                        return WINDOW_SERVICE.equals(name) ? throwing : super.getSystemService(name);
                    }
                };
            }
        };
        Toast toast = Toast.makeText(app, "x", Toast.LENGTH_SHORT);
        SafeToastContext safe = new SafeToastContext(base, toast);
        // A one-element array lets the lambda record which toast was reported.
        Toast[] caught = new Toast[1];
        safe.setBadTokenListener(t -> caught[0] = t);

        WindowManager manager = (WindowManager) safe.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The addView call must return normally, and the listener must receive the toast given to
        // SafeToastContext.
        manager.addView(new View(app), new WindowManager.LayoutParams());
        assertSame(toast, caught[0]);
    }

    @Test
    public void deviceInfoUpdateIsAnsweredByTheServer() throws Exception {
        StandInServer server = new StandInServer(StandInServer.readData());
        // Port 0 lets the server pick a free port. The returned setting goes into the system
        // property that OkHttpClientUtil reads, so the API client reaches this server.
        System.setProperty(OkHttpClientUtil.SERVER_SETTING, server.start("127.0.0.1", 0));
        try {
            ResultResponse<Void> reply = DeviceInfoApiRetrofit.getInstance().getApiService()
                    .collectDeviceInfo("u1", "{\"os\":1}").blockingFirst();
            assertEquals(0, reply.code);
            // The log records the form body URL-encoded, so {"os":1} appears as
            // %7B%22os%22%3A1%7D.
            assertTrue(server.log.contains("POST /api/v1/user/updatedevice/?user_id=u1 body=%7B%22os%22%3A1%7D"));
        } finally {
            server.stop();
        }
    }
}
