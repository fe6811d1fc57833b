package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK: what an app implements to hear back from the Weibo client.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
