/*
 * Handles the exchange conversation requests: paging through a conversation, loading exchange
 * detail from a conversation, seller reject or accept, and sending a chat message. Every method
 * builds its params and posts to getBaseUrl() with the caller's callback. Reject and accept send
 * the same three keys and differ only in their action string.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymctoc.net.http.response.PermuteResult;
import com.bravero.ymctoc.net.http.response.PermuteTalkResult;
import com.bravero.ymctoc.net.model.CTOCMessage;
import com.bravero.ymctoc.net.model.PermuteTalk;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class PermuteTalkApis extends HttpApiBase {

    /**
     * 交换对话列表
     * @param permuteId
     * @param count
     * @param changeTalkId
     * @param callback
     */
    public static void getPermuteTalk(String permuteId,int count, int changeTalkId,ResponseCallbackImpl<PermuteTalkResult> callback){
        BaseRequestParams params = new BaseRequestParams("permute_talk");

        // The int changeTalkId is the paging cursor, sent as last_id.
        params.put("last_id", changeTalkId);
        params.put("count", count);
        params.put("permute_id", permuteId);

        post(getBaseUrl(), params, callback);
    }

    /**
     * 交换详情
     * @param changeTalkId
     * @param callback
     */
    public static void getPermuteDetail(String changeTalkId,ResponseCallbackImpl<PermuteResult> callback){
        BaseRequestParams params = new BaseRequestParams("change_detail_from_talk");

        // The conversation id is sent under the key "change_id".
        params.put("change_id", changeTalkId);

        post(getBaseUrl(), params, callback);
    }

    /**
     *拒绝交换
     * @param permuteId
     * @param permuteBuyId
     * @param changeTalkId
     * @param callback
     */
    public static void sellerReject(String permuteId,String permuteBuyId, String changeTalkId,ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("permute_seller_reject");

        // The argument order (permuteId, permuteBuyId, changeTalkId) differs from the order the
        // keys are set here. Callers must follow the signature order.
        params.put("permute_id", permuteId);
        params.put("permute_talk_id", changeTalkId);
        params.put("permute_buy_id", permuteBuyId);

        post(getBaseUrl(), params, callback);
    }

    /**
     *同意交换
     * @param permuteId
     * @param permuteBuyId
     * @param changeTalkId
     * @param callback
     */
    public static void sellerAccept(String permuteId,String permuteBuyId, String changeTalkId,ResponseCallbackImpl<BaseResponse> callback){
        BaseRequestParams params = new BaseRequestParams("permute_seller_agree");

        // Same keys as sellerReject; only the action differs.
        params.put("permute_id", permuteId);
        params.put("permute_talk_id", changeTalkId);
        params.put("permute_buy_id", permuteBuyId);

        post(getBaseUrl(), params, callback);
    }

    /**
     *发送交换文字聊天
     * @param permuteId
     * @param permuteState
     * @param ctocMessage
     * @param callback
     */
    public static void sendPermuteTalk(String permuteId,
                                       PermuteTalk.PermuteState permuteState,
                                       CTOCMessage ctocMessage,
                                       ResponseCallbackImpl<IdResult> callback){

        BaseRequestParams params = new BaseRequestParams("send_permute_message");

        params.put("permute_id", permuteId);
        // The message's own id is sent as permute_talk_id. ctocMessage and its receiver must be
        // non-null or this throws.
        params.put("permute_talk_id", ctocMessage.id);
        params.put("receiver_id", ctocMessage.receiver.id);
        params.put("chat_content", ctocMessage.content);
        // The audio and picture data are sent as JSON strings.
        params.put("audio_token", GsonManager.getGson().toJson(ctocMessage.getPrivateMsgAudio()));
        params.put("permute_image_token", GsonManager.getGson().toJson(ctocMessage.getPrivateMsgPic()));
        // The permute state enum object is handed to params as is.
        params.put("permute_type", permuteState);

        post(getBaseUrl(), params, callback);
    }

}
