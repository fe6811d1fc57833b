/*
 * Wraps the trade reminder endpoints as form posts to the plain base url. Both lists page by
 * last_id and count and answer the same TransactionRemindsResult type.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.TransactionRemindsResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Trade reminders of the current user (orders, refunds, bargains).
 */
public class TransactionRemindApis extends HttpApiBase {

    /** The trade reminders, a page of count from lastId. */
    public static void getTransactionRemindList(int lastId, int count,
            ResponseCallbackImpl<TransactionRemindsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_TRANSACTION_REMIND_LIST);
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    /** The bargain reminders, a page of count from lastId. */
    public static void getBarginRemindList(int lastId, int count,
            ResponseCallbackImpl<TransactionRemindsResult> callback) {
        // Same fields as getTransactionRemindList; only the endpoint differs.
        BaseRequestParams params = new BaseRequestParams(GET_TRADE_BARGAIN);
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    public static void delTransactionRemind(String remindId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REMOVE_TRANSACTION_REMIND);
        // Deletes a single reminder by remind_id, and the answer carries nothing besides success.
        params.put("remind_id", remindId);
        post(getBaseUrl(), params, callback);
    }
}
