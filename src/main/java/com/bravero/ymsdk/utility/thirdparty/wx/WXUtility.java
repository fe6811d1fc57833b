/*
 * Keeps one WeChat API object, made by registerToWeiXin or on first use with the stored app id,
 * and sends web page messages through it. sendMessage checks in turn that WeChat is installed,
 * that it supports the API and that the param is a web page. It then builds the message, shrinks
 * the picture into thumbnail bytes and picks chat or moments. Every refusal ends in a toast posted
 * to the main looper, and nothing is sent.
 */
package com.bravero.ymsdk.utility.thirdparty.wx;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bravero.ymsdk.R;
import com.bravero.ymsdk.utility.YmLog;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares to WeChat through its open SDK. Without WeChat on the device, or with one too old, it
 * says so in a toast and sends nothing. Toasts are shown on the main thread, since messages may
 * be sent from an image loader's thread.
 */
public class WXUtility {

    private static final String TAG = "WXUtility";
    /** Longest side of the thumbnail, in pixels; WeChat takes small thumbnails only. */
    private static final int THUMB_SIZE = 150;

    private static final WXUtility INSTANCE = new WXUtility();

    /**
     * Bound to the main looper, so toasts run on the UI thread whichever thread calls sendMessage.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IWXAPI api;
    private String appId;

    private WXUtility() {
    }

    public static WXUtility getInstance() {
        return INSTANCE;
    }

    public void registerToWeiXin(Context context, String appId) {
        this.appId = appId;
        // Made on the application context; a failed registration is only logged, and the API
        // object is kept.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        if (!api.registerApp(appId)) {
            YmLog.d(TAG, context.getString(R.string.Weixin_register_fail));
        }
    }

    public static boolean isInstallWeixin(Context context) {
        // Goes through the singleton, so the same API object is used as for sharing.
        return getInstance().api(context).isWXAppInstalled();
    }

    private IWXAPI api(Context context) {
        // Made lazily when registerToWeiXin has not run, with whatever app id is stored.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        }
        return api;
    }

    /** Shares the web page message to a chat or to moments, as the param says. */
    public void sendMessage(Context context, WXSendParam param) {
        IWXAPI wxApi = api(context);
        if (!wxApi.isWXAppInstalled()) {
            toast(context, R.string.Weixin_not_install_notify);
            return;
        }
        if (!wxApi.isWXAppSupportAPI()) {
            toast(context, R.string.Weixin_not_support_API);
            return;
        }
        if (param.getType() != WXSendParam.TYPE_WEB) {
            toast(context, R.string.Weixin_share_fail);
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = param.getWebUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = param.getTitle();
        message.description = param.getDescription();
        if (param.getBitmap() != null) {
            message.thumbData = thumbnail(param.getBitmap());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix and the time in milliseconds form the transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = param.isToTimeline() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!wxApi.sendReq(req)) {
            toast(context, R.string.Weixin_share_fail);
        }
    }

    private static byte[] thumbnail(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pictures are only ever shrunk: a 600 by 300 picture gets scale 150/600 = 0.25 and
        // becomes 150 by 75, while a 100 by 80 picture keeps scale 1 and its size.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(width, height));
        // Each side is at least one pixel, so a very thin picture still yields a valid bitmap.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85 keeps the byte array small.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    private void toast(final Context context, final int stringRes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                YmToastUtils.showToast(context, stringRes);
            }
        });
    }
}
