package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK: the handle to the Weibo client.
 */
public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean registerApp();

    /** Hands the post to the Weibo client; false when nothing was sent. */
    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);

    /** Passes the client's answer in the intent to the handler; false when the intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
