/*
 * Builds and posts the chat requests to the ordinary base URL: listing sessions, loading one page
 * of a chat, sending, calling in customer service, and removing a session. getMessageTalking and
 * sendMessage read the chat's identity from a CTOCMessage, so message must not be null, while its
 * receiver may be. sendMessage carries the text and any media in one request.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymctoc.net.http.response.PrivateMessagesTalkingResult;
import com.bravero.ymctoc.net.model.AudioToken;
import com.bravero.ymctoc.net.model.CTOCMessage;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Private chats between two users. A chat is found by the other user (the message's receiver) and
 * the session id (the message's id, empty for a new chat). The order, product and refund a chat is
 * about go along as ids; an empty id means none.
 */
public class PrivateMessageApis extends HttpApiBase {

    /**
     * The chat sessions of the current user, a page of count from lastId.
     */
    public static void getMessageList(int lastId, int count, ResponseCallbackImpl<? extends BaseResponse> callback) {
        // Paging is by last id and count, as in getMessageTalking.
        BaseRequestParams params = new BaseRequestParams(GET_PRIVATE_MESSAGE_LIST);
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    public static void getMessageTalking(CTOCMessage message, String orderId, String productId, String refundId,
            int lastId, int count, ResponseCallbackImpl<PrivateMessagesTalkingResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_PRIVATE_MESSAGES_TALK);
        params.put("message_id", message.id);
        // friend_id is the same receiver id that sendMessage sends as receiver_id; a null receiver
        // puts null instead of throwing.
        params.put("friend_id", message.receiver == null ? null : message.receiver.id);
        params.put("order_id", orderId);
        params.put("product_id", productId);
        params.put("refund_id", refundId);
        params.put("last_id", lastId);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Sends the message's text, or a picture or a voice already uploaded (their tokens go as JSON,
     * only when given). productIds may hold several ids joined by commas (products shared into the
     * chat).
     */
    public static void sendMessage(CTOCMessage message, String orderId, String productIds, String refundId,
            ProductPicToken imageToken, AudioToken audioToken, ResponseCallbackImpl<IdResult> callback) {
        BaseRequestParams params = new BaseRequestParams(SEND_MESSAGE);
        params.put("message_id", message.id);
        params.put("receiver_id", message.receiver == null ? null : message.receiver.id);
        // Text and media are independent: content is always put, and each token is added only when
        // non-null, so one request may carry text and media together.
        params.put("content", message.content);
        params.put("order_id", orderId);
        params.put("product_id", productIds);
        params.put("refund_id", refundId);
        if (imageToken != null) {
            // Each token becomes its own Gson JSON string under its own key.
            params.put("image_token", GsonManager.getGson().toJson(imageToken));
        }
        if (audioToken != null) {
            params.put("audio_token", GsonManager.getGson().toJson(audioToken));
        }
        post(getBaseUrl(), params, callback);
    }

    /**
     * Asks for a person of the customer service to take over the chat with buddyId.
     */
    public static void requestCustomerService(String buddyId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REQUEST_CUSTOMER_SERVICE);
        // The parameter is named buddyId but goes under friend_id, the same key that the chat and
        // delete requests use.
        params.put("friend_id", buddyId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Removes the chat session with friendId from the current user's list.
     */
    public static void delPrivateMessage(String friendId, String messageId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(REMOVE_SESSION);
        params.put("friend_id", friendId);
        // Both the friend id and the message id are sent for the session being removed.
        params.put("message_id", messageId);
        post(getBaseUrl(), params, callback);
    }
}
