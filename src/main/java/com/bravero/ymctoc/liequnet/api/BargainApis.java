/*
 * Builds and posts the bargain requests: reading the offer history of one talk, posting a new
 * offer, and the seller's accept or reject of an offer. Every method fills a BaseRequestParams
 * under its action constant and posts it to the ordinary base URL with the caller's callback. The
 * accept and reject calls send the same two ids and differ only in the action constant.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BargainResult;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.BargainMessage;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Bargaining between a buyer and a seller over one product.
 */
public class BargainApis extends HttpApiBase {

    /**
     * The talk is found by product, seller and buyer of the message; a message built from a push
     * may lack the buyer, and an absent id is left out.
     */
    public static void getBarginTalk(BargainMessage message, int count, int lastId,
            ResponseCallbackImpl<BargainResult> callback) {
        BaseRequestParams params = new BaseRequestParams(BARGAIN_TALK);
        // message itself must not be null because its fields are read directly, but its nested
        // product and users may be; each ternary passes null instead of throwing a
        // NullPointerException.
        params.put("product_id", message.bargainProduct == null ? null : message.bargainProduct.id);
        params.put("seller_id", message.sellerUser == null ? null : message.sellerUser.id);
        params.put("buyer_id", message.buyUser == null ? null : message.buyUser.id);
        // The role is taken from the message itself and uses the same 1 and 2 codes as offerPrice.
        params.put("user_type", message.userType);
        // lastId and count page through the talk's offers.
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    /**
     * userType 1 offers as the buyer, 2 as the seller.
     */
    public static void offerPrice(String productId, String price, String cause, String buyerId, String sellerId,
            int userType, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(BARGAIN_CHAT);
        params.put("product_id", productId);
        params.put("price", price);
        params.put("cause", cause);
        params.put("buyer_id", buyerId);
        params.put("seller_id", sellerId);
        params.put("user_type", userType);
        post(getBaseUrl(), params, callback);
    }

    public static void sellerAccept(String bargainId, int bargainTalkId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(BARGAIN_SELLER_AGREE);
        params.put("bargain_id", bargainId);
        // bargainTalkId names the talk entry being answered within the bargain bargainId.
        params.put("bargain_talk_id", bargainTalkId);
        post(getBaseUrl(), params, callback);
    }

    public static void sellerReject(String bargainId, int bargainTalkId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(BARGAIN_SELLER_REJECT);
        params.put("bargain_id", bargainId);
        params.put("bargain_talk_id", bargainTalkId);
        post(getBaseUrl(), params, callback);
    }
}
