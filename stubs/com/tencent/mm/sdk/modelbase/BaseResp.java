package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK: WeChat's answer to a request, tagged by the request's
 * transaction text; errCode 0 is success.
 */
public abstract class BaseResp {

    /** The answer's codes. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    /** The user's id for this app, as WeChat knows them. */
    public String openId;
}
