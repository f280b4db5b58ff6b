/*
 * Checks NativeShare.saveAtPhoto end to end under Robolectric. A real PNG copied into the cache
 * folder is inserted into the external images collection and a success toast follows. A missing
 * path gives the failure toast and no second insert. The test then calls the share entry points
 * and expects empty share data and empty BFTrack ids.
 */
package org.cocos2dx.javascript.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NativeShareTest {

    @Test
    public void savedImageLandsInTheGalleryAndAMissingOneIsAFailure() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        String image = game.getCacheDir() + "/qr.png";
        // Copying from test resources gives saveAtPhoto a real file to read. Files.copy without a
        // replace option throws if qr.png is already in the cache.
        Files.copy(getClass().getResourceAsStream("/qr.png"), Paths.get(image));

        NativeShare.saveAtPhoto(image);
        // The result toast is only expected after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ContentValues inserted = shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(game.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("share_QRcode", inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("把图片保存到相册成功！", ShadowToast.getTextOfLatestToast());

        NativeShare.saveAtPhoto("/no/such.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("把图片保存到相册失败！", ShadowToast.getTextOfLatestToast());
        // There is still only one insert, because the missing file never reached the content
        // resolver.
        assertEquals(1, shadowOf(game.getContentResolver()).getInsertStatements().size());

        NativeShare.shareWX("https://share", 0);
        NativeShare.shareQ_Q("https://share");
        assertEquals("", NativeShare.getShareData());
        assertTrue(BFTrack.getAid().isEmpty() && BFTrack.getIMEI().isEmpty() && BFTrack.getADID().isEmpty());
    }
}
