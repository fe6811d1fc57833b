/*
 * Static request builders for another user's public data: their published goods, their published
 * topics and their profile. Each call posts to getBaseUrl with the other user's id under
 * friend_id, and the callback's type selects the result class.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.GoodsToUserResult;
import com.bravero.ymctoc.net.http.response.StoreInfoResult;
import com.bravero.ymctoc.net.http.response.TopicToUserResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class UserOtherApis extends HttpApiBase {
    public static void requestPublishedGoods(int pageSize,int lastGoodsId, String otherId, ResponseCallbackImpl<GoodsToUserResult> callback){
        BaseRequestParams params = new BaseRequestParams("published_goods");
        // Both list calls page the same way, sending the last id as last_id and pageSize as count;
        // in the method signatures pageSize comes before the last id.
        params.put("last_id",lastGoodsId);
        params.put("friend_id",otherId);
        params.put("count",pageSize);
        post(getBaseUrl(),params,callback);
    }

    public static void requestPublishedTopic(int pageSize,int lastTopicId,String otherId,ResponseCallbackImpl<TopicToUserResult> callback){
        BaseRequestParams params=new BaseRequestParams("published_topic");
        params.put("last_id",lastTopicId);
        params.put("friend_id",otherId);
        params.put("count",pageSize);
        post(getBaseUrl(),params,callback);
    }

    public static void requestUserById(String userId, ResponseCallbackImpl<StoreInfoResult> callback){
        BaseRequestParams params=new BaseRequestParams("get_other_user_info");
        params.put("friend_id",userId);
        post(getBaseUrl(),params,callback);
    }
}
