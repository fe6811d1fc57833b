/*
 * Posts favorite-related requests to getBaseUrl. They add, cancel and list favorite products,
 * remove invalid products, add, list and cancel favorite topics, and list shopping-select items.
 * Every method is a one-shot call: it builds a BaseRequestParams from an action name and the
 * caller's values, then hands the caller's callback to HttpApiBase.post. Each add and cancel pair
 * shares a response type, ManagerFavResult or ManagerFavTopicResult, so one callback class can
 * serve both directions. No argument is validated.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.ManagerFavResult;
import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymctoc.net.http.response.MyFavoriteResult;
import com.bravero.ymctoc.net.http.response.MyFavoriteTopicResult;
import com.bravero.ymctoc.net.http.response.ShoppingCartGroupsResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

/**
 * 我的收藏相关接口
 */
public class MyFavoriteApis extends HttpApiBase {
    /**
     * 请求收藏
     *
     * @param productId
     * @param callback
     */
    public static void requestAddFavorite(
            String productId, ResponseCallbackImpl<ManagerFavResult> callback) {
        BaseRequestParams param = new BaseRequestParams("add_myfavorite");
        // Uses the same "product_id" key as the cancel request.
        param.put("product_id", productId);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 取消收藏
     *
     * @param productId
     * @param callback
     */
    public static void requestCancelFaorite(
            String productId, ResponseCallbackImpl<ManagerFavResult> callback) {
        BaseRequestParams param = new BaseRequestParams("cancel_myfavorite");
        // Only the action name differs from the add request.
        param.put("product_id", productId);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 获取我的收藏
     *
     * @param lastId
     * @param count
     * @param callback
     */
    public static void requestMyFavorite(
            int lastId, int count,
            ResponseCallbackImpl<MyFavoriteResult> callback) {
        BaseRequestParams param = new BaseRequestParams("get_myfavorite");
        // Paging values are passed through unchanged, and the caller keeps track of position.
        param.put("last_id", lastId);
        param.put("count", count);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 删除失效商品
     *
     * @param products
     * @param callback
     */
    public static void removeInvalidGoods(ArrayList<BaseProduct> products, ResponseCallbackImpl<BaseResponse> callback) {
        // The action string must match the server's name exactly as written.
        BaseRequestParams params = new BaseRequestParams("delet_myfavorite_invalid_goods");
        // Whole BaseProduct objects are serialized by Gson under "ids", so every field Gson writes
        // for them is sent, not just the ids.
        params.put("ids", GsonManager.getGson().toJson(products));
        HttpApiBase.post(getBaseUrl(), params, callback);
    }

    /**
     * 收藏话题
     *
     * @param topic_id 话题的id
     */
    public static void getAddMyFaoriteTopic(
            String topic_id,
            ResponseCallbackImpl<ManagerFavTopicResult> callback) {
        BaseRequestParams param = new BaseRequestParams("add_myfavorite_topic");
        // Uses the same "topic_id" key as the cancel-topic request.
        param.put("topic_id", topic_id);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }

    /**
     * 获取话题
     *
     * @param lastId
     * @param count
     * @param callback
     */
    public static void getMyFaoriteTopic(
            int lastId, int count,
            ResponseCallbackImpl<MyFavoriteTopicResult> callback) {
        BaseRequestParams param = new BaseRequestParams("get_myfavorite_topic");
        // Same paging pair as the product favorites list, but under a separate action.
        param.put("last_id", lastId);
        param.put("count", count);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }


    /**
     * 取消我收藏的话题
     * @param topic_id 话题的ID
     */
    public static void getCancelMyFaoriteTopic(
            String topic_id,
            ResponseCallbackImpl<ManagerFavTopicResult> callback){
        BaseRequestParams param = new BaseRequestParams("cancel_myfavorite_topic");
        // Only the action name differs from the add-topic request.
        param.put("topic_id", topic_id);
        HttpApiBase.post(getBaseUrl(), param, callback);
    }
    /**
     * 获取代买商品数据
     *
     * @param last_id
     * @param count
     * @Title: requestGetShoppingSelect
     */
    public static void requestGetShoppingSelect(
            int last_id,
            int count,
            ResponseCallbackImpl<ShoppingCartGroupsResult> callback){
        // Returns shopping-cart groups, paged by last_id and count.
        BaseRequestParams params = new BaseRequestParams("get_shopping_select");
        params.put("last_id", last_id);
        params.put("count", count);
        HttpApiBase.post(getBaseUrl(), params, callback);
    }
}
