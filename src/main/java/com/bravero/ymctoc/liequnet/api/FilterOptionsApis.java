/*
 * One request serves every list source: type and key are put unchanged under a single action, and
 * the FilterOptionsResult callback is handed to post.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class FilterOptionsApis extends HttpApiBase {

    /**
     * The categories, brands and other filters offered for a result list. type tells where the
     * list comes from (the filter popups send their own codes); key is the search keyword or the
     * category id.
     */
    public static void getFilterOptions(int type, String key, ResponseCallbackImpl<FilterOptionsResult> callback) {
        BaseRequestParams params = new BaseRequestParams(FILTER_OPTIONS);
        params.put("type", type);
        // key is put without a null check.
        params.put("key", key);
        post(getBaseUrl(), params, callback);
    }
}
