/*
 * Sends the payment requests: pay info for a set of orders, installment options for an amount, the
 * result of a payment, and the payment itself. All of them post to getSecureBaseUrl(). Order lists
 * go out as one JSON string from GsonManager. getOrderPayInfo changes the caller's Order objects
 * before sending.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.InstallmentResult;
import com.bravero.ymctoc.net.http.response.OrderPayInfoResult;
import com.bravero.ymctoc.net.http.response.PayResult;
import com.bravero.ymctoc.net.http.response.PaySuccessInfoResult;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

public class PayApis extends HttpApiBase {

    /**
     * 获取支付信息
     */
    public static void getOrderPayInfo(ArrayList<Order> orders, ResponseCallbackImpl<OrderPayInfoResult> callback) {
        //过滤掉多余的信息
        for (Order order : orders) {
            // The caller's Order objects are changed in place. After this call they no longer hold
            // their address or cart items, so a caller that still needs those fields must copy
            // them first.
            order.address = null;
            order.shoppingCartItems = null;
        }
        
        BaseRequestParams params = new BaseRequestParams("get_order_pay_info");
        params.put("orders", GsonManager.getGson().toJson(orders));

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     *分期支付 获取分期选项
     * @param callback
     */
    public static void getInstallmentList(double paySum, ResponseCallbackImpl<InstallmentResult> callback){
        BaseRequestParams params = new BaseRequestParams("get_installment_list");

        // The amount is sent as Double's string form. For example, 99.5 becomes "99.5" and
        // 10000000.0 becomes "1.0E7".
        params.put("pay_sum", ""+paySum);

        post(getSecureBaseUrl(),params,callback);
    }
    /**
     * 获取支付结果
     * @param paymentId 支付ID
     * @param callback
     */
    public static void getPaySuccessinfo(String paymentId, ResponseCallbackImpl<PaySuccessInfoResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_pay_success_info");
        // paymentId is sent under the key "order_id".
        params.put("order_id", paymentId);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 支付
     *
     * @param orders
     * @param payMode
     * @param callback
     */

    public static void payOrder(ArrayList<Order> orders, String payMode,int months,final ResponseCallbackImpl<PayResult> callback){
        BaseRequestParams params = new BaseRequestParams("pay_order");
        params.put("orders", GsonManager.getGson().toJson(orders));
        params.put("platform",payMode);
        // payMode must be non-null or this throws. installment_num is added only for "za_app_pay",
        // so months is ignored for every other mode.
        if(payMode.equals("za_app_pay")){
            params.put("installment_num",months);
        }

        post(getSecureBaseUrl(), params, callback);
    }
}
