package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK: the Weibo client's answer to a share; errCode 0 is success, 1
 * cancelled, 2 failed.
 */
public class BaseResponse {

    public static final int ERR_FAIL = 2;

    public int errCode;
    public String errMsg;
    public String transaction;
}
