package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK: a request to WeChat, tagged by its transaction text.
 */
public abstract class BaseReq {

    public String transaction;
}
