/*
 * Requests the current user's notification and comment pages, and removes one entry. Each method
 * builds params for its command, adds its fields and posts them to the base url, so the answer
 * reaches the callback as the callback's type. The two list calls share the same paging pair and
 * both answer with NotificationsResult.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.NotificationsResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Notifications of the current user: system notices and comments on the user's products.
 */
public class YMNotificationApis extends HttpApiBase {

    /** The notifications, a page of count from lastId. */
    public static void getNotificationList(int lastId, int count, ResponseCallbackImpl<NotificationsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_NOTIFICATION_LIST);
        // lastId and count are sent as given, with no bounds check, so a count of 0 or a negative
        // id goes to the server unchanged.
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    /** The comments, a page of count from lastId. */
    public static void getCommentList(int lastId, int count, ResponseCallbackImpl<NotificationsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_COMMENT_LIST);
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    /** Removes a notification or a comment from the current user's list. */
    public static void delTransactionRemind(String notificationId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REMOVE_NOTIFICATION);
        // The same notification_id field serves notifications and comments, because one command
        // removes either kind.
        params.put("notification_id", notificationId);
        post(getBaseUrl(), params, callback);
    }
}
