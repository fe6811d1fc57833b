/*
 * Adds or removes a friend by id: each method posts a fresh BaseRequestParams with friend_id to
 * getBaseUrl() and reports only a BaseResponse to the caller's callback.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class FriendApis extends HttpApiBase {

    public static void addFriend(String friendId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("add_friend");
        params.put("friend_id", friendId);
        post(getBaseUrl(), params, callback);
    }

    /**
     * Sends the same field as addFriend; only the server method name differs.
     */
    public static void deleteFriend(String friendId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("delete_friend");
        params.put("friend_id", friendId);
        post(getBaseUrl(), params, callback);
    }

}
