/*
 * Builds and posts every refund request, all to the secure base URL. A buyer first fetches the
 * initial refund info and then applies. Before editing, editRefundInstant asks whether an edit is
 * still allowed, and editRefund answers with the same RefundReasonResult type as the initial info.
 * The seller then accepts, rejects or confirms returned goods; either side can call in customer
 * service, and both sides list their refunds by page.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.RefundDetailResult;
import com.bravero.ymctoc.net.http.response.RefundInstantResult;
import com.bravero.ymctoc.net.http.response.RefundListResult;
import com.bravero.ymctoc.net.http.response.RefundReasonResult;
import com.bravero.ymctoc.net.model.BaseRefund;
import com.bravero.ymctoc.net.model.RefundDetail;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Refunds of bought products. The actions on a refund send the state and the sum the screen shows.
 * Refund types and sources go as their codes (RefundType 0 with goods / 1 refund only,
 * RefundSource 100 / 200).
 */
public class RefundApis extends HttpApiBase {

    /**
     * The reasons, the highest sum and what may be changed, before a refund is applied for.
     */
    public static void applyRefundReson(String orderId, String productId, String specId,
            ResponseCallbackImpl<RefundReasonResult> callback) {
        // The order, product and spec ids together name the bought item; the same three ids go
        // with applyRefund.
        BaseRequestParams params = new BaseRequestParams(GET_INIT_REFUND_INFO);
        params.put("order_id", orderId);
        params.put("product_id", productId);
        params.put("spec_id", specId);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * @param images the picture tokens as JSON ({"tokens":[...]}), or null
     */
    public static void applyRefund(String orderId, String productId, String specId, double refundSum, String reason,
            String explain, String images, RefundDetail.RefundType refundType, RefundDetail.RefundSource refundSource,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(APPLY_REFUND);
        params.put("order_id", orderId);
        params.put("product_id", productId);
        params.put("spec_id", specId);
        // refund_sum is a double here, while checkReceiveGoods sends the sum as formatted text.
        params.put("refund_sum", refundSum);
        params.put("reason", reason);
        params.put("explain", explain);
        // images is already a JSON string built by the caller and is put unchanged, unlike the
        // address in acceptRefund, which is serialized here.
        params.put("images", images);
        params.put("refund_type", refundType);
        params.put("refund_source", refundSource);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * Changes the sum and the type of a refund not yet handled by the seller.
     */
    public static void editRefund(String refundId, double refundSum, String reason, RefundDetail.RefundType refundType,
            ResponseCallbackImpl<RefundReasonResult> callback) {
        // Only refund_id, refund_sum, reason and refund_type are sent; pictures and the
        // explanation are not part of an edit.
        BaseRequestParams params = new BaseRequestParams(EDIT_REFUND);
        params.put("refund_id", refundId);
        params.put("refund_sum", refundSum);
        params.put("reason", reason);
        params.put("refund_type", refundType);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * Asks whether the refund may still be changed now.
     */
    public static void editRefundInstant(String refundId, ResponseCallbackImpl<RefundInstantResult> callback) {
        BaseRequestParams params = new BaseRequestParams(EDIT_REFUND_INSTANT);
        // Only refund_id is sent; the answer decides whether editRefund is offered.
        params.put("refund_id", refundId);
        post(getSecureBaseUrl(), params, callback);
    }

    public static void refundDetail(String refundId, ResponseCallbackImpl<RefundDetailResult> callback) {
        // Reads one refund by id only; no state is sent, unlike the seller and service actions.
        BaseRequestParams params = new BaseRequestParams(GET_REFUND_DETAIL);
        params.put("refund_id", refundId);
        post(getSecureBaseUrl(), params, callback);
    }

    public static void cancelRefund(String refundId, ResponseCallbackImpl<BaseResponse> callback) {
        // Cancels by refund id alone; unlike accept, reject and the service requests, no state or
        // sum goes along.
        BaseRequestParams params = new BaseRequestParams(CANCEL_REFUND);
        params.put("refund_id", refundId);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * The seller agrees; for a refund with goods the buyer sends them back to address (as JSON,
     * only when given).
     */
    public static void acceptRefund(String refundId, BaseRefund.RefundState state, double refundSum,
            YMCtoCAddress address, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(ACCEPT_REFUND_V33);
        params.put("refund_id", refundId);
        params.put("state", state);
        params.put("refund_sum", refundSum);
        // A null address sends no address key at all, as for a refund only; a given address goes
        // as one Gson JSON string.
        if (address != null) {
            params.put("address", GsonManager.getGson().toJson(address));
        }
        post(getSecureBaseUrl(), params, callback);
    }

    public static void rejectRefund(String refundId, BaseRefund.RefundState state, String reason, double refundSum,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REJECT_REFUND_V33);
        params.put("refund_id", refundId);
        params.put("state", state);
        // reason carries the seller's text; state and refund_sum go along as in acceptRefund.
        params.put("reason", reason);
        params.put("refund_sum", refundSum);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * The buyer asks the platform's customer service to step in.
     */
    public static void applyServiceBuyer(String refundId, BaseRefund.RefundState state,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REFUND_NEED_SERVICE_BUYER_V33);
        params.put("refund_id", refundId);
        // The buyer's request sends only the id and the state, while applyServiceSeller also sends
        // refund_sum.
        params.put("state", state);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * The seller asks the platform's customer service to step in.
     */
    public static void applyServiceSeller(String refundId, BaseRefund.RefundState state, double refundSum,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REFUND_NEED_SERVICE_SELLER_V33);
        params.put("refund_id", refundId);
        params.put("state", state);
        params.put("refund_sum", refundSum);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * The seller confirms the goods sent back arrived; the sum is the formatted price text.
     */
    public static void checkReceiveGoods(String refundId, RefundDetail.RefundType refundType, String refundSum,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(APPLY_RECEIVE_GOODS);
        params.put("refund_id", refundId);
        // The refund type goes with the confirmation, and the sum goes as text rather than as the
        // double the other requests use.
        params.put("refund_type", refundType);
        params.put("refund_sum", refundSum);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * The refunds the current user applied for, a page from lastId ("0" the first page).
     */
    public static void buyerRefundList(String lastId, ResponseCallbackImpl<RefundListResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_BUYER_REFUND_LIST);
        // lastId is a String here, not an int as in the other paged requests, and no count is
        // sent, so the page size is up to the server.
        params.put("last_id", lastId);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * The refunds asked of the current user as a seller, a page from lastId ("0" the first page).
     */
    public static void sellerRefundList(String lastId, ResponseCallbackImpl<RefundListResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_SELLER_REFUND_LIST);
        // Same paging as buyerRefundList; only the action constant differs.
        params.put("last_id", lastId);
        post(getSecureBaseUrl(), params, callback);
    }

    /**
     * The buyer sends the goods of a refund back with a courier: the company and the tracking
     * number, as send_goods names them.
     */
    public static void sendRefundGoods(String refundId, String companyName, String courierId,
            ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(SEND_REFUND_GOODS);
        params.put("refund_id", refundId);
        // All three values are put as given with no checks, so an empty tracking number is still
        // sent.
        params.put("company_name", companyName);
        params.put("courier_id", courierId);
        post(getSecureBaseUrl(), params, callback);
    }
}
