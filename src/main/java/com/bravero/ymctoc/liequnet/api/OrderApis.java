/*
 * Builds and sends the order requests: coupon-linked order lookups, paged buy and sell lists,
 * freight queries, order confirmation, price changes, cancellation, deletion, shipping, logistics,
 * settlement and payment refresh. Each static method creates a BaseRequestParams from an action
 * string and puts its arguments under fixed keys. Model objects and lists are turned into JSON
 * strings with GsonManager.getGson(). The params go to post together with the caller's callback.
 * The two order-list queries use getBaseUrl() and every other method uses getSecureBaseUrl(). The
 * class holds no fields, and only confirmOrder wraps the callback to change the result before the
 * caller sees it.
 */
package com.bravero.ymctoc.liequnet.api;

import android.text.TextUtils;

import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.CancelOrderTipsResult;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.http.response.FreightQueryResult;
import com.bravero.ymctoc.net.http.response.LogisticInformationResult;
import com.bravero.ymctoc.net.http.response.OrderCancelReasonResult;
import com.bravero.ymctoc.net.http.response.OrderDetailResult;
import com.bravero.ymctoc.net.http.response.OrdersResult;
import com.bravero.ymctoc.net.http.response.PaymentResult;
import com.bravero.ymctoc.net.http.response.SettlementResult;
import com.bravero.ymctoc.net.model.CTOCSubmitOrder;
import com.bravero.ymctoc.net.model.Coupon;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.ArrayList;

public class OrderApis extends HttpApiBase {

	/**
	 * The constant is sent through its default toString(), which is its name, so the server
	 * receives "pay" or "cancel"; renaming a constant changes the request.
	 */
	public enum CouponAction {
		pay,
		cancel
	}

    /**
     * 券相关订单的查询
     */
    public static void getOrdersAboutCoupon(String couponId, String couponOrderId, CouponAction action, ResponseCallbackImpl<OrdersResult> callback) {
        BaseRequestParams params = new BaseRequestParams("query_coupon_order_info");
        params.put("coupon_id", couponId);
        params.put("order_id", couponOrderId);
        // action is dereferenced here, so a null action throws before any request is made.
        params.put("action", action.toString());
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 获取购买的订单列表
     */
    public static void getBuyOrderList(Order.OrderState orderState, String lastId, int count, ResponseCallbackImpl<OrdersResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_buy_order_list");
        // A null state is sent as the number -1 instead of an enum. Otherwise the OrderState
        // object itself is handed to params.
        params.put("type", orderState == null ? (Object) Integer.valueOf(-1) : (Object) orderState);
        // lastId and count act as a cursor and page size, so a caller pages by passing the last id
        // it already holds.
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    /**
     * 获取出售的订单列表
     */
    public static void getSellOrderList(Order.OrderState orderState, String lastId, int count, ResponseCallbackImpl<OrdersResult> callback) {
        // Same shape as getBuyOrderList, including -1 for a null state; only the action string
        // differs.
        BaseRequestParams params = new BaseRequestParams("get_sell_order_list");
        params.put("type", orderState == null ? (Object) Integer.valueOf(-1) : (Object) orderState);
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    /**
     * 查询运费
     * @param productId
     * @param specId
     * @param productNum
     * @param province
     * @param callback
     */
    public static void queryFright(String productId, String specId, int productNum, String province,ResponseCallbackImpl<FreightQueryResult> callback) {
        BaseRequestParams params = new BaseRequestParams("query_freight");
        params.put("product_id", productId);
        params.put("spec_id", specId);
        params.put("product_num", productNum);
        // The province key is left out only when province is null, so an empty string is still
        // sent as a value.
        if (province != null){
            params.put("province", province);
        }
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 提交确认订单
     */
    public static void confirmOrder(String address, String type, String bargainId, int bargainTalkId, String permuteId,
                                    ArrayList<CTOCSubmitOrder> orders, Coupon coupon, final ResponseCallbackImpl<PaymentResult> callback){

        BaseRequestParams params = new BaseRequestParams("confirm_order");

        // The address argument is sent under the key "nickname", not "address".
        params.put("nickname", address);
        params.put("bargain_id", bargainId);
        params.put("permute_id", permuteId);
        // bargainTalkId is an int, while bargainId and permuteId are strings that may be passed as
        // null.
        params.put("bargain_talk_id", bargainTalkId);
        params.put("type", type);

        // Only types "0" and "2" read the check-service flag. For those types, orders must hold at
        // least one order with at least one cart item, and that item must be a ShoppingCartItem.
        // Otherwise the get(0) calls or the cast throw before the request is sent.
        if ("0".equals(type) || "2".equals(type)) {
            //检查是否选择质检服务，质检就传用户选择的value为1，不质检传value为0
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) orders.get(0).getShoppingcart_items().get(0);
            // Only the first cart item of the first order decides the flag for the whole request,
            // sent as 1 or 0.
            params.put("is_support_check_service", shoppingCartItem.isSupportCheckService() ? 1 : 0);
        }
        // The whole order list is sent as a single JSON string, not as separate fields.
        params.put("orders", GsonManager.getGson().toJson(orders));

        // The coupon is sent only when it exists and has a non-empty id, so a coupon object with a
        // blank id is treated the same as no coupon.
        if(coupon != null && !TextUtils.isEmpty(coupon.id)) {
            params.put("coupon", GsonManager.getGson().toJson(coupon));
        }

        // The wrapper changes only the success path. Failures and getContextOrFragment pass
        // straight through to the caller's callback.
        ResponseCallbackImpl<PaymentResult> impl = new ResponseCallbackImpl<PaymentResult>() {
            @Override
            public void onSuccess(PaymentResult result) {
                // handlePaymentResult must run before the caller's onSuccess, so the caller
                // already sees the rewritten error code.
                handlePaymentResult(result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable throwable, int errorCode) {
                callback.onFailed(throwable,errorCode);
            }

            @Override
            public Object getContextOrFragment() {
                return callback.getContextOrFragment();
            }

            // 错误码111时提示服务端消息，并按成功处理
            private void handlePaymentResult(PaymentResult result) {
                // For example, a result with code 111 shows its serverMsg as a toast with the
                // application instance as context and reaches the caller with code 0. After that,
                // the caller can no longer tell it apart from a plain success. Any other code is
                // forwarded unchanged.
                if (result.getErrorCode() == 111) {
                    YmToastUtils.showToast(YmApp.getInstance(), result.serverMsg);
                    result.setErrorCode(0);
                }
            }
        };

        post(getSecureBaseUrl(), params, impl);
    }

    /**
     * 延长收货时间
     * @param orderId
     * @param callback
     */
    public static void buyProlongOrder(String orderId,ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("buy_prolong_order");

        params.put("order_id", orderId);

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 卖家修改订单
     * @param order
     * @param callback
     */
    public static void modifyOrderPrice(Order order,ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("modify_price_order");

        // The full Order is serialized, so every field set on it at call time is sent along with
        // the price.
        params.put("order", GsonManager.getGson().toJson(order));

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 接受取消订单
     * @param orderId
     * @param callback
     */
    public static void acceptCancelOrder(String orderId,ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("accept_cancel_order");

        params.put("order_id", orderId);

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 删除订单
     * @param orderId
     * @param callback
     */
    public static void delOrder(String orderId,ResponseCallbackImpl<BaseResponse> callback){
        // Uses the action "del_order". deleteOrder below sends "delete_order" with the same key,
        // so the two methods reach different server actions and can't be swapped.
        BaseRequestParams params = new BaseRequestParams("del_order");

        params.put("order_id", orderId);

        post(getSecureBaseUrl(), params, callback);
    }
    
    
    /**
     * 删除订单
     * @param orderId
     * @param callback
     */
    public static void deleteOrder(String orderId,ResponseCallbackImpl<BaseResponse> callback){
        // Same request shape as delOrder, with the action string "delete_order".
        BaseRequestParams params = new BaseRequestParams("delete_order");

        params.put("order_id", orderId);

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 取消订单
     * @param orderId
     * @param reason
     * @param callback
     */
    public static void cancelOrder(String orderId,String reason,ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("cancel_order");

        params.put("order_id", orderId);
        // reason is passed as given, with no check for null or empty.
        params.put("reason", reason);

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 获取订单详情
     * @param orderId
     * @param callback
     */
    public static void getOrderInfo(String orderId, ResponseCallbackImpl<OrderDetailResult> callback){
        BaseRequestParams params = new BaseRequestParams("get_order_info");

        params.put("order_id", orderId);

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 获取订单结算信息
     * @param orderId
     * @param callback
     */
    public static void getOrderSettlement(String orderId, ResponseCallbackImpl<SettlementResult> callback){
        BaseRequestParams params = new BaseRequestParams("get_order_settlement_info");

        params.put("order_id", orderId);

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 取消订单提示
     * @param callback
     */
    public static void getCancelOrderTips(ResponseCallbackImpl<CancelOrderTipsResult> callback){
        // Sends only the action, with no arguments.
        BaseRequestParams params = new BaseRequestParams("get_cancel_order_tips");

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 取消订单理由列表
     * @param callback
     */
    public static void getCancelReasonList(ResponseCallbackImpl<OrderCancelReasonResult> callback){
        BaseRequestParams params = new BaseRequestParams("get_cancel_order_reason_list");

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 批量确认订单
     * @param orders
     * @param returnAddress
     * @param callback
     */
    public static void updateConfirmOrderList(ArrayList<Order> orders, YMCtoCAddress returnAddress, ResponseCallbackImpl<CheckoutResult> callback){
        BaseRequestParams params = new BaseRequestParams("update_confirm_order");

        // Both the order list and the return address are sent as JSON strings.
        params.put("orders", GsonManager.getGson().toJson(orders));
        params.put("address", GsonManager.getGson().toJson(returnAddress));

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 确认收货
     * @param order_id
     * @param callback
     */
    public static void confirmReceivedGoods(String order_id,ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("confirm_received_goods");

        params.put("order_id", order_id);

        post(getSecureBaseUrl(), params, callback);
    }




    /**
     * 确定寄送寄存库
     * @param orderId
     * @param courierName
     * @param serialNumber
     * @param receiveAddress
     * @param callback
     */
    public static void sendGoods(String orderId, String courierName, String serialNumber, YMCtoCAddress receiveAddress, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("send_goods");

        params.put("order_id", orderId);
        // courierName is sent under "company_name" and serialNumber under "courier_id"; the
        // parameter names don't match the keys.
        params.put("company_name", courierName);
        params.put("courier_id", serialNumber);
        // The address goes under "return_address" here, while sendGoodsByBravero sends its address
        // under "address".
        params.put("return_address", GsonManager.getGson().toJson(receiveAddress));

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 刷新订单支付信息
     * @param orders
     * @param callback
     */
    public static void refreshOrderPayment(ArrayList<Order> orders, ResponseCallbackImpl<PaymentResult> callback) {
        BaseRequestParams params = new BaseRequestParams("refresh_order_payment");

        // Sends the orders as given, unlike PayApis.getOrderPayInfo, which clears address and cart
        // items first.
        params.put("orders", GsonManager.getGson().toJson(orders));

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 卖家通知平台寄存
     * @param orderId
     * @param returnAddresss
     * @param callback
     */
    public static void sendGoodsByBravero(String orderId,YMCtoCAddress returnAddresss, ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("send_goods_by_bravero");

        params.put("order_id", orderId);
        // The address is sent under the key "address", not "return_address".
        params.put("address", GsonManager.getGson().toJson(returnAddresss));

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 获取物流信息
     */
    public static void getLogisticInformation(String orderId,ResponseCallbackImpl<LogisticInformationResult> callback){
        BaseRequestParams params = new BaseRequestParams("get_logistic_info");

        params.put("order_id", orderId);

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 获取退款物流信息
     */
    public static void getLogisticInformationRefund(String refundId, ResponseCallbackImpl<LogisticInformationResult> callback){
        BaseRequestParams params = new BaseRequestParams("get_logistic_info_refund");

        // Keyed by refund id, while getLogisticInformation is keyed by order id; both expect the
        // same result type.
        params.put("refund_id", refundId);

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 场景下发货
     * @param orderId
     * @param returnAddress
     * @param callback
     */
    public static void sendGoodsScene(String orderId,YMCtoCAddress returnAddress, ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("scene_trade_goods");

        params.put("order_id", orderId);
        // Uses "return_address", the same key as sendGoods.
        params.put("return_address", GsonManager.getGson().toJson(returnAddress));

        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * 买家同意或拒绝场景交易
     */
    public static void acceptScene(String orderId,String status, ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("scene_trade_confirm");

        params.put("order_id", orderId);
        // status is sent as the action value exactly as the caller passes it.
        params.put("action", status);

        post(getSecureBaseUrl(), params, callback);
    }
    /*
    * 买家确认已校验
    *
    * */
    public static void comfirmCheckReport(String orderId, ResponseCallbackImpl<BaseResponse> callback){
        // Sends only the order id with the check-report confirm action.
        BaseRequestParams params = new BaseRequestParams("confirm_check_service_report");

        params.put("order_id", orderId);

        post(getSecureBaseUrl(), params, callback);
    }
}
