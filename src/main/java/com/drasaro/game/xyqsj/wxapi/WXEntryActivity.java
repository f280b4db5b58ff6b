/*
 * Connects the game's native layer to the WeChat Open SDK for login and image sharing. A lazily
 * created static IWXAPI is shared by the static entry points and by every activity instance; it is
 * built from the app id that WXBridge supplies and the main context that SDKWrapper supplies.
 * wechatAuthorization and ShareWX send requests. When this activity is launched, onCreate or
 * onNewIntent hands its intent to handleIntent, which calls back onResp. onResp turns the response
 * into a result code, passes it to onWechatAuthorizationResult to evaluate a JavaScript callback,
 * and then finishes the activity.
 */
package com.drasaro.game.xyqsj.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.cocos2dx.javascript.NativeUtils;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.WXBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    private static final String LOG_TAG = WXEntryActivity.class.getSimpleName();

    /**
     * Shared by every static method and every activity instance; it is null until getIwxapi first
     * runs and is never set back to null.
     */
    static private IWXAPI iwxapi = null;

    /**
     * isSupportWX allows a share only when the client's reported API level is at least this value.
     */
    static private final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private static Context getMainContext() {
        return SDKWrapper.getInstance().getContext();
    }

    /**
     * Creates the API only on the first call, so the SDKWrapper context and the WXBridge app id
     * must be ready before any caller reaches here; later calls return the cached instance.
     */
    private static IWXAPI getIwxapi()
    {
        Log.d(LOG_TAG, "" + iwxapi);
        if (iwxapi == null) {
            String appId = WXBridge.getWXAppId();
            Context context = getMainContext();

            iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
            // Registers the app id on the new instance before it is returned to any caller.
            iwxapi.registerApp(appId);
            Log.e(LOG_TAG, "init iwx api: " + appId);

            // 将该app注册到微信

            context.registerReceiver(new BroadcastReceiver() {
                                         @Override
                                         public void onReceive(Context context, Intent intent) {
                                             // Runs on each refresh broadcast and registers the
                                             // same app id again on the shared instance.
                                             iwxapi.registerApp(appId);
                                         }
                                     }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
            );
        }

        return iwxapi;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // handleIntent reads the launch intent and calls back onReq or onResp on this
            // activity; any exception is only printed, and the activity is left open without
            // finishing.
            getIwxapi().handleIntent(getIntent(), this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before that intent is handled.
        setIntent(intent);
        try
        {
            getIwxapi().handleIntent(intent, this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Creates the API if needed and reports whether the client is installed; it returns false when
     * the API is null.
     */
    public static boolean isWechatInstalled()
    {
        IWXAPI api = getIwxapi();

        return (null != api && api.isWXAppInstalled());
    }

    /**
     * Two result codes are reported before any request is sent: 1 when the API is null and 2 when
     * the client is missing. Otherwise the result only arrives later through onResp.
     */
    public static void wechatAuthorization()
    {
        IWXAPI api = getIwxapi();
        if (null == api) {
            onWechatAuthorizationResult(1, ""); // 尚未初始化api
            return;
        }
        if (!api.isWXAppInstalled()) {
            onWechatAuthorizationResult(2, ""); // 未安装客户端
            return;
        }

        // Builds a login request with a fixed scope and state string and sends it; this method
        // returns nothing to its caller.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "com.fwz.candy.bfxtg.xianxia.wxapi";
        api.sendReq(req);
    }

    /**
     * scene selects the chat-session or timeline target. Any other value skips both log lines but
     * is still checked and sent unchanged.
     */
    public static void ShareWX(String path, int scene)
    {
        if (scene == SendMessageToWX.Req.WXSceneSession)
        {
            Log.i(LOG_TAG, "分享到微信好友");
        }
        else if (scene == SendMessageToWX.Req.WXSceneTimeline)
        {
            Log.i(LOG_TAG, "分享到微信朋友圈");
        }
        // isSupportWX reads the field directly, so the shared API must exist before that check
        // runs.
        if (iwxapi == null)
        {
            iwxapi = getIwxapi();
        }

        // When the client's API level is too low, a toast on the main activity names the refused
        // target and nothing is sent.
        if (!isSupportWX()) {
            if (scene == SendMessageToWX.Req.WXSceneSession)
            {
                Toast.makeText(getMainActivity(), "手机上微信版本不支持分享到微信好友", Toast.LENGTH_SHORT).show();
            }
            else if (scene == SendMessageToWX.Req.WXSceneTimeline)
            {
                Toast.makeText(getMainActivity(), "手机上微信版本不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Bitmap thumb;
        // An IOException while opening or reading the file at path prints the trace and ends the
        // share.
        try (FileInputStream in = new FileInputStream(path)) {
            thumb = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        WXImageObject imageObject = new WXImageObject(thumb);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        // The 50x50 preview is scaled from the full bitmap, so it must be created before
        // thumb.recycle() releases the source.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);

        thumb.recycle();
        // bmpToByteArray recycles thumbBmp after encoding it, so neither bitmap can be used after
        // this call.
        message.thumbData = bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        iwxapi.sendReq(req);
    }

    /**
     * 将图片压缩为 PNG 字节数组
     */
    private static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        // PNG is lossless, so the quality value of 100 does not change the output. When
        // needRecycle is true, the bitmap is recycled right after encoding. The bytes are copied
        // out before the stream is closed, so a failure on close only prints a trace.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Activity mainActivity = null;

    /**
     * Caches the SDKWrapper context cast to Activity on the first call, so that context must be an
     * Activity. It serves only as the context for the unsupported-version toasts.
     */
    private static Activity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = (Activity) SDKWrapper.getInstance().getContext();
        }
        return mainActivity;
    }

    private static boolean isSupportWX() {
        return iwxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * Maps the SDK error code to the result passed to JavaScript: ERR_OK gives 0, user cancel
     * gives 4, auth denied gives 3 and anything else gives 5. Every response, including a share
     * response, is reported through the same login callback, and the activity finishes after
     * reporting in every case.
     */
    @Override
    public void onResp(BaseResp resp)
    {
        Log.d(LOG_TAG,"微信响应 Code: "+resp.errCode);
        int result = 0;
        int errCode = resp.errCode;
        String code = "";
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d(LOG_TAG,"授权成功");
                // Only a successful response of type 1 is cast to SendAuth.Resp and carries a
                // login code; every other response reports an empty code.
                if (resp.getType() == 1) { // SendAuth 响应
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                    code = sendAuthResp.code;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(LOG_TAG,"取消授权");
                result = 4;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d(LOG_TAG,"拒绝授权: " + resp.openId);
                result = 3;
                break;
            default:
                result = 5;
                Log.d(LOG_TAG,"未知错误");
                break;
        }

        onWechatAuthorizationResult(result, code);
        Log.i(LOG_TAG, "登录完成 退出WXEntryActivity");
        finish();
    }


    /**
     * Builds a JSON payload and evaluates it as script. For example, result 4 with an empty code
     * becomes window.wechat.native_onLoginResult({"result":4,"code":""}); A JSONException is only
     * logged, and in that case no script runs.
     */
    private static void onWechatAuthorizationResult(int result, String code)
    {
        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("result", result);
            jsonobj.put("code", code);

            Log.d(LOG_TAG, "WechatLogin result: " + jsonobj.toString());
            String js = "window." + "wechat" + ".native_onLoginResult(" + jsonobj.toString() + ");";
            NativeUtils.evalJavaScriptString(js);
        } catch(JSONException e) {
            Log.e(LOG_TAG, "json encode error: " + e.toString());
        }
    }
}
