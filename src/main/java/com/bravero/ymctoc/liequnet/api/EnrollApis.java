/*
 * Enrolls products in discount or banner activities, cancels enrollments and accepts modified
 * prices. Each method posts a fresh BaseRequestParams to getBaseUrl() with the caller's callback.
 * For the enroll calls, that callback may be a plain ResponseCallback rather than a
 * ResponseCallbackImpl.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallback;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class EnrollApis extends HttpApiBase {

    public static void requestCancelEnroll(String activityId, String productId,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("cancel_activity_enroll");
        params.put("activity_id", activityId);
        params.put("product_id", productId);
        post(getBaseUrl(), params, callback);
    }

    public static void requestEnrollDiscount(String activityId, String productId, double activityPrice, int count,
            String iplimit, ResponseCallback callback) {
        BaseRequestParams params = new BaseRequestParams("enroll_discount_activity");
        params.put("activity_id", activityId);
        params.put("product_id", productId);
        // activityPrice and count are sent as discount_price and product_num, and the iplimit
        // argument is sent under activity_date.
        params.put("discount_price", activityPrice);
        params.put("product_num", count);
        params.put("activity_date", iplimit);
        post(getBaseUrl(), params, callback);
    }

    public static void requestAgreeUpdatePrice(String activityId, String productId,
            ResponseCallbackImpl<BaseResponse> callback) {
        // Accepting a modified price sends the same activity_id and product_id pair as cancelling
        // an enrollment.
        BaseRequestParams params = new BaseRequestParams("accept_product_modified_price");
        params.put("activity_id", activityId);
        params.put("product_id", productId);
        post(getBaseUrl(), params, callback);
    }

    public static void requestEnroll(String bannerId, String bannerName, String productId, double activityPrice,
            int count, ResponseCallback<BaseResponse> callback) {
        // Both requestEnroll overloads call get_enroll with camelCase ids. This one adds
        // discount_price and product_num, which the shorter overload omits.
        BaseRequestParams params = new BaseRequestParams("get_enroll");
        params.put("bannerId", bannerId);
        params.put("bannerName", bannerName);
        params.put("productId", productId);
        params.put("discount_price", activityPrice);
        params.put("product_num", count);
        post(getBaseUrl(), params, callback);
    }

    public static void requestEnroll(String bannerId, String bannerName, String productId,
            ResponseCallback<BaseResponse> callback) {
        // Sends only the banner id, banner name and product id, leaving price and quantity out of
        // the request.
        BaseRequestParams params = new BaseRequestParams("get_enroll");
        params.put("bannerId", bannerId);
        params.put("bannerName", bannerName);
        params.put("productId", productId);
        post(getBaseUrl(), params, callback);
    }
}
