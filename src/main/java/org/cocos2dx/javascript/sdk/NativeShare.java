/*
 * Handles sharing and photo saving for the game. The two share methods only log, while saveAtPhoto
 * checks that the file exists, inserts it into the system image store, asks the media scanner to
 * index it, and shows a success or failure toast through NativeUtils on the main activity.
 * shareData holds a shared string that getShareData hands back.
 */
package org.cocos2dx.javascript.sdk;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

import org.cocos2dx.javascript.NativeUtils;

public class NativeShare {
    private static final String TAG = "NativeShare_Log";
    /**
     * Starts empty and is public, so any code can assign it; getShareData returns whatever value
     * was last set.
     */
    public static String shareData = "";

    public static void shareWX(String shareUrl, int scene) {
        Log.i(TAG, "分享到微信");
    }

    public static void shareQ_Q(String shareUrl) {
        Log.i(TAG, "分享到QQ");
    }

    public static void saveAtPhoto(String filePath) {
        File fileQR = new File(filePath);
        if (!fileQR.exists()) {
            NativeUtils.showToast("把图片保存到相册失败！");
            return;
        }

        try {
            // A FileNotFoundException from this insert lands in the catch and reports failure, and
            // so does an insert that stores nothing.
            if (MediaStore.Images.Media.insertImage(NativeUtils.getMainActivity().getContentResolver(), filePath, "share_QRcode", "分享下载二维码") == null) {
                throw new FileNotFoundException(filePath);
            }
            Uri uri = Uri.fromFile(fileQR);
            NativeUtils.getMainActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            NativeUtils.showToast("把图片保存到相册成功！");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            NativeUtils.showToast("把图片保存到相册失败！");
        }
    }

    public static String getShareData() {
        return shareData;
    }
}
