/*
 * Sends the rating requests: paged rating lists by user or product, ratings for one order, rating
 * a seller and replying to a rating. Every method builds its params and posts to getBaseUrl() with
 * the caller's callback. The paged lists use an int last_id and a count.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.EvaluateResult;
import com.bravero.ymctoc.net.http.response.EvaluatesResult;
import com.bravero.ymctoc.net.model.Evaluate;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.TextUtils;

public class OrderRateApis extends HttpApiBase {

    /**
     * 获取评价列表
     */
    public static void getRateList(int lastId, int count, String userId, ResponseCallbackImpl<EvaluatesResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_evaluates");
        // This TextUtils comes from the ymsdk package, not android. An empty or null userId leaves
        // out evaluate_user_id.
        if (!TextUtils.isEmpty(userId)) {
            params.put("evaluate_user_id", userId);
        }
        params.put("last_id", lastId);
        params.put("count", count);

        post(getBaseUrl(), params, callback);
    }

    /**
     * 根据订单获取评价
     */
    public static void getRateListByProduct(String orderId,ResponseCallbackImpl<EvaluatesResult> callback){
        // This one-argument overload queries by order, sending order_id, while the three-argument
        // overload queries by product.
        BaseRequestParams params = new BaseRequestParams("get_evaluates_by_order_id");
        params.put("order_id", orderId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * 根据商品获取评价列表
     * @param lastId
     * @param count
     * @param productId
     * @param callback
     */
    public static void getRateListByProduct(int lastId, int count, String productId,ResponseCallbackImpl<EvaluatesResult> callback){
        BaseRequestParams params = new BaseRequestParams("get_evaluates_by_product_id");
        params.put("product_id", productId);
        params.put("last_id", lastId);
        params.put("count", count);

        post(getBaseUrl(), params, callback);
    }

    /**
     * 评价卖家
     */
    public static void rateSeller(String orderId, String context,ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("rate_seller");
        params.put("order_id", orderId);
        // The context parameter carries the rating text and is sent as rate_content.
        params.put("rate_content", context);
        post(getBaseUrl(), params, callback);
    }

    /**
     * 回复评价
     * @param rateId
     * @param status
     * @param content
     * @param callback
     */
    public static void replyRate(String rateId, Evaluate.EvaluateReplyStatus status, String content,ResponseCallbackImpl<EvaluateResult> callback){
        BaseRequestParams params = new BaseRequestParams("reply_rate");
        params.put("evaluate_id", rateId);
        // The reply status enum object is handed to params as is.
        params.put("action", status);
        params.put("content", content);
        post(getBaseUrl(), params, callback);
    }
}
