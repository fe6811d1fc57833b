/*
 * Reads, sends and deletes comments on goods and topics. Each method fills a fresh
 * BaseRequestParams under its server method name and posts it to getBaseUrl() with the caller's
 * callback. List calls page with last_id and count, and sendTopicComment also adds the current
 * user's id from LoginUserManager.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.GoodsCommentResult;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymctoc.net.http.response.TopicCommentResult;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.net.model.TopicComment;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class GoodsCommentApis extends HttpApiBase {

    /**
     * 获取猎群评论
     */
    public static void getGoodsCommentList(String mGoodsId, int mIndex, int count,
            ResponseCallbackImpl<GoodsCommentResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_goods_comment_list");
        params.put("product_id", mGoodsId);
        // mIndex is the paging cursor sent as last_id, and count is the page size.
        params.put("last_id", mIndex);
        params.put("count", count);

        post(getBaseUrl(), params, callback);
    }

    public static void deleteComment(String commentId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("delete_comment");
        params.put("comment_id", commentId);
        post(getBaseUrl(), params, callback);
    }
    
    public static void getTopicCommentList(String topicId,int index,int count,ResponseCallbackImpl<TopicCommentResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_topic_comment");
        params.put("topic_id", topicId);
        params.put("last_id", index);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }
    
    
    public static void deleteTopicComment(String commentId,ResponseCallbackImpl<BaseResponse> callback) {
        // Topic comments are deleted through del_topic_comment, separate from the delete_comment
        // call used for goods comments, though both send comment_id.
        BaseRequestParams params = new BaseRequestParams("del_topic_comment");
        params.put("comment_id", commentId);
        post(getBaseUrl(), params, callback);
    }


    public static void sendGoodsComment(String friendId,
                                        String tokenId,
                                        String mParentId,
                                        String productId,
                                        ResponseCallbackImpl<BaseResponse> callback) {
        // The arguments are remapped: tokenId becomes the content field and mParentId becomes
        // comment_id, under the send_message_lq method.
        BaseRequestParams params = new BaseRequestParams("send_message_lq");
        params.put("friend_id", friendId);
        params.put("comment_id", mParentId);
        params.put("content", tokenId);
        params.put("product_id", productId);
        post(getBaseUrl(), params, callback);
    }
    
    public static void sendTopicComment(TopicComment comment,String topicId,ProductPicToken picToken,
            ResponseCallbackImpl<IdResult> callback) {
        BaseRequestParams params = new BaseRequestParams("send_topic_comment");
        // The sender id comes from the logged-in user held by LoginUserManager rather than from
        // the comment.
        params.put("user_id", LoginUserManager.getInstance().getCurrentUserId());
        // receive_id is null when the comment has no receiver. The comment itself must be
        // non-null, since its fields are read without checks.
        params.put("receive_id", comment.receiver!=null?comment.receiver.id:null);
        params.put("comment_id", comment.id);
        params.put("topic_id", topicId);
        params.put("content_txt", comment.contentTxt);
        // The picture token is sent as one Gson JSON string rather than as separate fields.
        params.put("content_pic", GsonManager.getGson().toJson(picToken));

        params.put("topic_comment_type", comment.topicCommentType);
        post(getBaseUrl(), params, callback);
    }
}
