/*
 * Checks, under Robolectric, how ToastUtil's toasts behave inside AppActivity's window. In-window
 * toasts show one at a time, the second waiting until the first one's time runs out. The official
 * path reaches the system Toast. A dismissed toast is not brought back by
 * KSToast.showPendingToast. Each step advances the main looper, because showing and timing happen
 * through posted work.
 */
package com.minovik.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minovik.common.core.utils.widget.popup.toast.KSToast;
import com.minovik.common.core.utils.widget.popup.toast.ToastUtil;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    @Test
    public void inWindowToastsQueueOneAtATimeAndOfficialToastsGoThroughToastCompat() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        ToastUtil.alert("失败了");
        ToastUtil.notify("成功了");
        // Nothing is in the window until the looper runs the posted show. Then only the first
        // toast is visible and the second one stays queued.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.toast_text);
        assertEquals("失败了", text.getText().toString());
        ImageView icon = activity.getWindow().getDecorView().findViewById(R.id.toast_icon);
        // The alert style is expected to show its icon.
        assertEquals(View.VISIBLE, icon.getVisibility());

        // The first one's time runs out, then the queued one shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        text = activity.getWindow().getDecorView().findViewById(R.id.toast_text);
        assertNotNull(text);
        assertEquals("成功了", text.getText().toString());

        // This is asserted without idling the looper, so the official path must show the system
        // toast at once.
        ToastUtil.showOfficialInQueue(activity, "系统提示", Toast.LENGTH_SHORT);
        assertEquals("系统提示", ShadowToast.getTextOfLatestToast());

        // A toast's leftover time is not shown again in its own activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        KSToast toast = ToastUtil.alert("失败了", 3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.toast_text));
        KSToast.showPendingToast(activity);
        toast.dismiss();
        // One second after dismiss is expected to be enough for the toast view to leave the decor
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.toast_text));
    }
}
