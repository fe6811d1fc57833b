/*
 * Each method builds a BaseRequestParams for one action on the current user's data and posts it to
 * getBaseUrl with the caller's callback. The actions cover friends, groupons, home page, published
 * items and topics, topic deletion and product refresh. The class keeps no state and checks no
 * arguments, so results and errors are handled only by the callback passed in. Paged requests pass
 * last_id and count through unchanged, so the caller tracks which page comes next.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.FriendsResult;
import com.bravero.ymctoc.net.http.response.GrouponsResult;
import com.bravero.ymctoc.net.http.response.MypubResult;
import com.bravero.ymctoc.net.http.response.ProductRefreshResult;
import com.bravero.ymctoc.net.http.response.SelfResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class MyApis extends HttpApiBase {
    /**
     * 我的好友
     *
     * @param last_id  最后Id
     * @param count    每页记录数
     * @param callback
     */
    public static void requestMyFriend(int last_id, int count, ResponseCallbackImpl<FriendsResult> callback) {
        BaseRequestParams param = new BaseRequestParams("get_my_friend");
        // The paging pair is sent as given, with no bounds check.
        param.put("last_id", last_id);
        param.put("count", count);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 我的拼单
     *
     * @param callback
     */
    public static void requestMyGroupon(ResponseCallbackImpl<GrouponsResult> callback) {
        BaseRequestParams param = new BaseRequestParams("get_my_groupons");
        HttpApiBase.post(getBaseUrl(), param, callback);
    }


    /**
     * 我的个人主页信息
     *
     * @param callback
     */
    public static void requestMyHome(ResponseCallbackImpl<SelfResult> callback) {
        BaseRequestParams param = new BaseRequestParams("get_my_home");
        HttpApiBase.post(getBaseUrl(), param, callback);
    }


    /**
     * 我发布的内容
     *
     * @param last_id  最后Id
     * @param type     发布类型
     * @param count    每页记录数
     * @param callback
     */
    public static void requestMyPub(int last_id, int type, int count, ResponseCallbackImpl<MypubResult> callback) {
        // type is sent alongside the paging pair, and the caller picks its value.
        BaseRequestParams param = new BaseRequestParams("get_my_pub_two");
        param.put("last_id", last_id);
        param.put("count", count);
        param.put("type", type);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 我发布的话题
     *
     * @param last_id  最后Id
     * @param count    每页记录数
     * @param callback
     */
    public static void requestMyPubTopic(int last_id, int count, ResponseCallbackImpl<? extends BaseResponse> callback) {
        // The action name comes from the GET_MY_PUB_TOPIC constant in the HttpApiBase hierarchy.
        // The wildcard callback lets any BaseResponse subtype parse the reply.
        BaseRequestParams param = new BaseRequestParams(GET_MY_PUB_TOPIC);
        param.put("last_id", last_id);
        param.put("count", count);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 删除我发布的全部话题
     *
     * @param callback
     */
    public static void deleteAllTopic(ResponseCallbackImpl<? extends BaseResponse> callback) {
        // Sends no id, so which topics are deleted is decided by the server for the current
        // session.
        BaseRequestParams param = new BaseRequestParams(DELETE_ALL_TOPIC);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 删除我发布的一个话题
     *
     * @param topicId  话题id
     * @param callback
     */
    public static void deleteMyPubTopic(String topicId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams param = new BaseRequestParams(DELETE_MYPUB_TOPIC);
        // topicId is sent as given under "topic_id".
        param.put("topic_id", topicId);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 商品刷新
     *
     * @param id       产品id
     * @param callback
     */
    public static void productRefresh(String id, ResponseCallbackImpl<ProductRefreshResult> callback) {
        BaseRequestParams params = new BaseRequestParams("product_refresh");
        // The product id goes under the key "id".
        params.put("id", id);
        HttpApiBase.post(getBaseUrl(), params, callback);
    }
}
