/*
 * Lists, fetches and redeems coupons. Each method posts a fresh BaseRequestParams to getBaseUrl()
 * with the caller's callback.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.CouponItemResult;
import com.bravero.ymctoc.net.http.response.CouponsResult;
import com.bravero.ymctoc.net.model.Coupon;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class CouponApis extends HttpApiBase {

    public static void requestCoupons(String lastId, Coupon.CouponStatus couponStatus,
            ResponseCallbackImpl<CouponsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_coupons");
        // Both paging values are sent as strings. String concatenation turns a null lastId into
        // the text "null", and the page size is fixed at 20.
        params.put("last_id", "" + lastId);
        params.put("count", "" + 20); // 加一个分页
        params.put("coupon_status", couponStatus);
        post(getBaseUrl(), params, callback);
    }

    public static void getCoupon(String id, String token, ResponseCallbackImpl<CouponItemResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_coupon");
        params.put("coupon_id", id);
        // A coupon is addressed by its id together with its token.
        params.put("coupon_token", token);
        post(getBaseUrl(), params, callback);
    }

    public static void exchangeCoupons(String code, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("exchange_coupon");
        // The redeem code goes out unchanged under redeem_code, and the reply is read only as a
        // BaseResponse.
        params.put("redeem_code", code);
        post(getBaseUrl(), params, callback);

    }
}
