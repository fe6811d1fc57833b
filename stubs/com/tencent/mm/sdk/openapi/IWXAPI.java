package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK: the handle to the WeChat app.
 */
public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat is not there. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /**
     * Hands a request (a sign-in, a message to share, a payment) to WeChat; false when nothing
     * was sent. WeChat answers by starting the app's entry screen (wxapi.WXEntryActivity, or
     * wxapi.WXPayEntryActivity for a payment), which passes its intent to {@link #handleIntent}.
     */
    boolean sendReq(BaseReq req);

    /** Passes WeChat's answer in the intent to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
