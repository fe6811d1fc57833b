package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK: the request that asks WeChat to let the user sign in to the
 * app, and WeChat's answer: a code that stands for the user's consent, with the user's open id.
 */
public class SendAuth {

    public static class Req extends BaseReq {

        /** The rights asked for, e.g. "snsapi_userinfo". */
        public String scope;
        /** Sent back unchanged with the answer. */
        public String state;
    }

    public static class Resp extends BaseResp {

        /** The sign-in code, which the app's server takes as the user's token. */
        public String code;
        /** The request's state. */
        public String state;
    }
}
