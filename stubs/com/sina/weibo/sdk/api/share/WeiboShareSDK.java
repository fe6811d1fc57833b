package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK: makes the handle to the Weibo client, as on a device without it.
 * Nothing is registered or posted. An answer is read from an intent's extras
 * {@link #EXTRA_ERR_CODE} (and {@link #EXTRA_ERR_MSG}, {@link #EXTRA_TRANSACTION}), which only a
 * Weibo client would send.
 */
public class WeiboShareSDK {

    public static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
    public static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";
    public static final String EXTRA_TRANSACTION = "weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NoWeibo();
    }

    private static class NoWeibo implements IWeiboShareAPI {

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResponse.ERR_FAIL);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
