/*
 * Fetches a category's top data with one request keyed by category id, posted to the ordinary base
 * URL; the callback, typed to CategoryInfoResult, is handed straight to post.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.CategoryInfoResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class AdPositionApis extends HttpApiBase {

    /**
     * The ad position and the brands shown at the top of a category.
     */
    public static void getCategoryAdPosition(String categoryId, ResponseCallbackImpl<CategoryInfoResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_CATEGORY_INFO);
        params.put("category_id", categoryId);
        post(getBaseUrl(), params, callback);
    }
}
