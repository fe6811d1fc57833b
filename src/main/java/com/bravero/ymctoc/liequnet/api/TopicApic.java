/*
 * Builds form posts to the plain base url for the topic endpoints, each passing its typed callback
 * straight on. The lists page by count and last_id. getTopicDetail and publicTopic take a callback
 * of any BaseResponse subtype, so the caller picks the answer type.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.request.PublicTopicRequest;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.TopicResult;
import com.bravero.ymctoc.net.http.response.TopicsResult;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Topics (community posts): lists, one topic, publishing.
 */
public class TopicApic extends HttpApiBase {

    /** The topics list with the tag shortcuts, a page of count from lastId. */
    public static void getTopics(int count, int lastId, ResponseCallbackImpl<TopicsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_TOPICS);
        params.put("count", count);
        params.put("last_id", lastId);
        post(getBaseUrl(), params, callback);
    }

    /** The topics of one tag, a page of count from lastId. */
    public static void getTtopicTag(int count, int lastId, String tagId, ResponseCallbackImpl<TopicResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_TOPICS_BY_TAG);
        params.put("count", count);
        params.put("last_id", lastId);
        params.put("tag_id", tagId);
        post(getBaseUrl(), params, callback);
    }

    public static void getTopicDetail(String topicId, ResponseCallbackImpl<? extends BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_TOPIC_DETAIL);
        params.put("topic_id", topicId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Publishes a topic (type 1 text with pictures, 2 about a product), or saves an edit when the
     * request has a topicId. The picture tokens go as JSON, only when given.
     */
    public static void publicTopic(PublicTopicRequest request, ResponseCallbackImpl<? extends BaseResponse> callback) {
        // request must not be null, because its fields are read at once.
        BaseRequestParams params = new BaseRequestParams(PUBLIC_TOPIC);
        params.put("content", request.content);
        params.put("tag_id", request.tagId);
        // With no tokens the field is left out instead of being sent as the JSON text null.
        if (request.tokens != null) {
            params.put("tokens", GsonManager.getGson().toJson(request.tokens));
        }
        params.put("type", request.type);
        // topic_id and product_id are always put, even when null, as for a new topic or a topic
        // not about a product.
        params.put("topic_id", request.topicId);
        params.put("product_id", request.productId);
        post(getBaseUrl(), params, callback);
    }
}
