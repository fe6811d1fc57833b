/*
 * Builds banner, activity-floor and exercise-list requests. Each static method creates a fresh
 * BaseRequestParams keyed by a server method name, adds its fields and posts it to getBaseUrl()
 * through the inherited post. Most methods hand the caller's callback straight to post, while
 * getActivityFloor wraps it in an adapter that forwards failures, successes and cached results. No
 * state is shared between calls, so the methods can be called in any order.
 */
package com.bravero.ymctoc.liequnet.api;

import android.content.Context;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.ActivityFloorResult;
import com.bravero.ymctoc.net.http.response.BannerDetailResult;
import com.bravero.ymctoc.net.http.response.BannerProductsResult;
import com.bravero.ymctoc.net.http.response.BannerResult;
import com.bravero.ymctoc.net.http.response.ExerciseProductResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class BannerAPi extends HttpApiBase {

    public static void getActivityFloor(final Context context, String activityId, boolean isReq,
            final ResponseCallbackImpl<ActivityFloorResult> callback) {
        final BaseRequestParams params = new BaseRequestParams("get_activity_info");
        params.put("id", activityId);
        // The anonymous adapter extends the raw ResponseCallbackImpl, so results arrive as Object
        // and are cast to ActivityFloorResult, the class given to its constructor. Every forward
        // checks for a null callback, so passing null still sends the request but drops the
        // outcome.
        post(getBaseUrl(), params, new ResponseCallbackImpl(ActivityFloorResult.class) {

            @Override
            public void onFailed(Throwable exception, int httpStatusCode) {
                if (callback != null) {
                    callback.onFailed(exception, httpStatusCode);
                }
            }

            public void handleSuccess(ActivityFloorResult result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            // A cached result is first reported through onCacheLoaded. If it is non-null and
            // isSucceeded() holds, it is also delivered through onSuccess, so screens that only
            // handle onSuccess still show cached data.
            public void handleCacheLoaded(ActivityFloorResult localResult, long lastModifyInMillis) {
                if (callback != null) {
                    callback.onCacheLoaded(localResult, lastModifyInMillis);
                }
                if (localResult != null && localResult.isSucceeded()) {
                    if (callback != null) {
                        callback.onSuccess(localResult);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((ActivityFloorResult) result);
            }

            @Override
            public void onCacheLoaded(Object localResult, long lastModifyInMillis) {
                handleCacheLoaded((ActivityFloorResult) localResult, lastModifyInMillis);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }

            // Returns null here, whereas CategoryApis.getAllCategory derives a cache name from its
            // params.
            @Override
            public String getCacheFileName() {
                return null;
            }
        });
    }

    public static void getBanner(ResponseCallbackImpl<BannerResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_idle_hot_goods_banner");
        post(getBaseUrl(), params, callback);
    }

    public static void getBannerById(String bannerId, ResponseCallbackImpl<BannerDetailResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_banner_info");
        params.put("banner_id", bannerId);
        post(getBaseUrl(), params, callback);
    }

    public static void getBannerProducts(String bannerId,int index ,int count, boolean isReq,
            ResponseCallbackImpl<BannerProductsResult> callback) {
        BaseRequestParams params = new BaseRequestParams("banner_products");
        params.put("banner_id", bannerId);
        // The caller's index is sent as last_id, the paging cursor, and isReq is sent as
        // isExercise.
        params.put("last_id", index);
        params.put("count", count);
        params.put("isExercise",isReq);
        post(getBaseUrl(), params, callback);
    }
    
    public static void getExerciseProducts(String bannerId,int index ,int count, ResponseCallbackImpl<ExerciseProductResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_exercise_list");
        // This endpoint takes camelCase keys (bannerId, lastId), unlike the snake_case keys of
        // banner_products above.
        params.put("bannerId", bannerId);
        params.put("lastId", index);
        params.put("count", count);
        post(getBaseUrl(), params, callback);
    }
}
