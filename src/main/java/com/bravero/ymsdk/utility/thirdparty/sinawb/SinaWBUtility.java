/*
 * Holds one Weibo share API per app key and uses it both to send posts and to decode the client's
 * reply. sendMessage builds a request from an SWBSendParam after checking that the client is
 * installed. handleWeiboMsgResponse hands a returned intent to the given response handler through
 * the same API object.
 */
package com.bravero.ymsdk.utility.thirdparty.sinawb;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bravero.ymsdk.utility.YmToastUtils;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Shares posts to Weibo through the Weibo client, and passes the client's answer back to the
 * sharing screen. Without the client on the device it says so and posts nothing.
 */
public class SinaWBUtility {

    private static final SinaWBUtility INSTANCE = new SinaWBUtility();

    private IWeiboShareAPI api;
    private String appKey;

    private SinaWBUtility() {
    }

    public static SinaWBUtility getInstance() {
        return INSTANCE;
    }

    private IWeiboShareAPI api(Activity activity, String appKey) {
        // The API is made again whenever the key differs from the one it was made with, and it is
        // registered each time it is made.
        if (api == null || !TextUtils.equals(this.appKey, appKey)) {
            this.appKey = appKey;
            api = WeiboShareSDK.createWeiboAPI(activity.getApplicationContext(), appKey);
            api.registerApp();
        }
        return api;
    }

    /** Hands the answer that came back in the intent to the response handler. */
    public void handleWeiboMsgResponse(Activity activity, String appKey, Intent intent,
                                       IWeiboHandler.Response response) {
        api(activity, appKey).handleWeiboResponse(intent, response);
    }

    /** Posts the text with its link appended, and the picture when there is one. */
    public void sendMessage(Activity activity, String appKey, SWBSendParam param) {
        IWeiboShareAPI weibo = api(activity, appKey);
        if (!weibo.isWeiboAppInstalled()) {
            YmToastUtils.showToast(activity, "未安装微博客户端");
            return;
        }
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The send time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        String text = param.getText() == null ? "" : param.getText();
        // The link is added only when the text does not already contain it: text "Hi" with link U
        // becomes "Hi U", while "Hi U" stays as it is.
        if (!TextUtils.isEmpty(param.getActionUrl()) && !text.contains(param.getActionUrl())) {
            text = text + " " + param.getActionUrl();
        }
        request.text = text;
        request.actionUrl = param.getActionUrl();
        request.image = param.getBitmap();
        // A refused request shows a failure toast; the post is not retried.
        if (!weibo.sendRequest(activity, request)) {
            YmToastUtils.showToast(activity, "分享失败");
        }
    }
}
