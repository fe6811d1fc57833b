/*
 * Requests goods feeds, label searches, home-page floors and the home float layer. Each method
 * posts a fresh BaseRequestParams to getBaseUrl() with the caller's callback. Optional inputs such
 * as a label name or FilterOptions are added only when present. The home feed and label search
 * attach AdPosition codes under ad_position_code.
 */
package com.bravero.ymctoc.liequnet.api;

import android.text.TextUtils;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.http.response.GoodsToUserResult;
import com.bravero.ymctoc.net.http.response.HomeFloatLayerResult;
import com.bravero.ymctoc.net.http.response.HomeFloorResult;
import com.bravero.ymctoc.net.http.response.HomeResult;
import com.bravero.ymctoc.net.http.response.IdleResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class IdleApis extends HttpApiBase {

    public static void requestGetIdleHotGoodsList(int count,
                                                  int last_id,
                                                  String labelname,
                                                  FilterOptions options,
                                                  ResponseCallbackImpl<IdleResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_idle_hot_goods_list");
        params.put("count", count);
        params.put("last_id", last_id);
        // label_name is left out for a null or empty label, and filter_options is added only when
        // options is non-null, in which case the whole FilterOptions object is sent as Gson JSON.
        if (!TextUtils.isEmpty(labelname)) {
            params.put("label_name", labelname);
        }
        if(options != null){
            params.put("filter_options", GsonManager.getGson().toJson(options));
        }
        
        post(getBaseUrl(), params, callback);
    }

    public static void requestGetIdleGoodsList(final int count,
                                               final int last_id,
                                               long time,
                                               ResponseCallbackImpl<HomeResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_idle_goods_list");
        // The two ad position codes are joined into one comma-separated string, HOME_HEADER first
        // and HOME_GOODS_FEED second, and sent as ad_position_code.
        String position_code = AdPosition.AdPositionCode.HOME_HEADER + "," + AdPosition.AdPositionCode.HOME_GOODS_FEED;
        params.put("count", count);
        params.put("time", time);
        params.put("last_id", last_id);
        params.put("ad_position_code", position_code);
        post(getBaseUrl(), params, callback);
    }

    @Deprecated
    public static void requestGetIdleFriendsGoodsList(final int count,
                                               final int last_id,
                                               long time,
                                               ResponseCallbackImpl<GoodsToUserResult> callback) {
        // Sends the same paging fields as requestGetIdleGoodsList but with no ad_position_code,
        // and the reply is parsed as GoodsToUserResult.
        BaseRequestParams params = new BaseRequestParams("get_idle_friends_goods_list");
        params.put("last_id", last_id);
        params.put("time", time);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }

    public static void requestGetSearchLabelList(String label_id,
                                                 final int count,
                                                 final int last_id,
                                                 long last_time,
                                                 String key,
                                                 int type,
                                                 FilterOptions options,
                                                 ResponseCallbackImpl<GoodsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_search_label_list");
        // label_id is sent as tag_id, last_time as time and type as search_type. key is added
        // without an emptiness check, unlike label_name in requestGetIdleHotGoodsList.
        params.put("tag_id", label_id);
        params.put("count", count);
        params.put("time", last_time);
        params.put("last_id", last_id);
        params.put("key", key);
        params.put("search_type", type);
        // Only the single CATEGORY_TAG_LIST_HEADER code is sent here, not a comma-separated list.
        params.put("ad_position_code", AdPosition.AdPositionCode.CATEGORY_TAG_LIST_HEADER);
        if(options != null){
            params.put("filter_options", GsonManager.getGson().toJson(options));
        }
        post(getBaseUrl(), params, callback);
    }

    public static void requestGetHomeFloors(ResponseCallbackImpl<HomeFloorResult> callback) {
        // The home floors and float layer requests carry no fields beyond the server method name.
        BaseRequestParams params = new BaseRequestParams("get_home_floor");
        post(getBaseUrl(), params, callback);
    }
    public static void getHomeFloatLayer(ResponseCallbackImpl<HomeFloatLayerResult> callback){
    	BaseRequestParams params =new BaseRequestParams("get_home_float_layer");
    	post(getBaseUrl(), params, callback);
    }
}
