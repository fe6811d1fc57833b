package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Weibo SDK: makes the handle to the Weibo client. The client of this device is
 * a plain stand-in: a post is kept in {@link #posts} (what Weibo would have published) and
 * answered as sent. The answer comes back as the client's does: the sharing activity gets a new
 * intent whose extras {@link #EXTRA_ERR_CODE} (0), {@link #EXTRA_ERR_MSG} and
 * {@link #EXTRA_TRANSACTION} hold it, and hands it to handleWeiboResponse.
 */
public class WeiboShareSDK {

    public static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
    public static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";
    public static final String EXTRA_TRANSACTION = "weibo_transaction";

    /** Whether the Weibo client is on this device (a setting of the stand-in). */
    public static volatile boolean installed = true;

    /** The posts sent so far, newest last. */
    public static final List<SendMessageToWeiboRequest> posts = new ArrayList<SendMessageToWeiboRequest>();

    /**
     * The context and app key are ignored here; the real SDK uses them to reach the client and
     * register the app.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Weibo();
    }

    private static class Weibo implements IWeiboShareAPI {

        @Override
        public boolean isWeiboAppInstalled() {
            return installed;
        }

        @Override
        public boolean registerApp() {
            return installed;
        }

        @Override
        public boolean sendRequest(final Activity activity, SendMessageToWeiboRequest request) {
            if (!installed || activity == null || request == null) {
                return false;
            }
            synchronized (posts) {
                posts.add(request);
            }
            final Intent answer = new Intent(activity, activity.getClass())
                    .putExtra(EXTRA_ERR_CODE, 0)
                    .putExtra(EXTRA_TRANSACTION, request.transaction);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new Instrumentation().callActivityOnNewIntent(activity, answer);
                }
            });
            return true;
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
