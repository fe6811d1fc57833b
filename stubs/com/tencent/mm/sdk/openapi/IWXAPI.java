package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK: the handle to the WeChat app, as on a device where WeChat is
 * not installed.
 */
public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat is not there. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Hands a request (a payment, a message to share) to WeChat; false when nothing was sent. */
    boolean sendReq(BaseReq req);
}
