/*
 * Launches AppActivity from the manifest and checks what start-up leaves behind. That covers the
 * application class, the globals it fills, the SDK wrapper's context, today's log file under the
 * xlog external files folder, and the version and icon that ApkUtils reads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minovik.common.core.utils.ApkUtils;
import com.minovik.common.core.utils.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import host.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appLaunchesFromItsManifestAndWritesTheDatedLog() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof GameApplication);
        assertSame(activity.getApplicationContext(), GlobalConfig.CONTEXT);
        assertEquals("release", GlobalConfig.BUILD_TYPE);
        assertSame(activity, SDKWrapper.getInstance().getContext());

        // Locale.US keeps the yyyy-MM-dd file name in ASCII digits.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File log = new File(activity.getExternalFilesDir("xlog"), today + ".txt");
        assertTrue(log + " is written", log.isFile());
        // The first line of today's log is expected to hold the start marker.
        assertTrue(Files.readAllLines(log.toPath()).get(0).contains("新的一次启动"));
        assertNotNull(org.cocos2dx.lib.Cocos2dxActivity.getContext());

        assertEquals(1, ApkUtils.get().getVersionCode());
        assertEquals("1.0", ApkUtils.get().getVersionName());
        // This is needed before getBitmap, because Robolectric's package manager only returns
        // icons that were set on it.
        HostRunner.giveManifestIcon(activity);
        assertEquals(48, ApkUtils.get().getBitmap(activity).getWidth());
    }
}
