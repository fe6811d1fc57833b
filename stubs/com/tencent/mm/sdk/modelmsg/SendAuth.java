package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK: the request that asks WeChat to let the user sign in to the
 * app. WeChat answers with a code; on this device no WeChat takes the request.
 */
public class SendAuth {

    public static class Req extends BaseReq {

        /** The rights asked for, e.g. "snsapi_userinfo". */
        public String scope;
        /** Sent back unchanged with the answer. */
        public String state;
    }
}
