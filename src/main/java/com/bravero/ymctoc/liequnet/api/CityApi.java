/*
 * Fetches the selectable cities with a request that carries no parameters besides its action
 * constant; it is posted to the ordinary base URL and the callback expects a CityResult.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.CityResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class CityApi extends HttpApiBase {

    /**
     * The cities a user can pick for the nearby pages.
     */
    public static void requestCity(ResponseCallbackImpl<CityResult> callback) {
        BaseRequestParams params = new BaseRequestParams(GET_NEARBY_CITY);
        post(getBaseUrl(), params, callback);
    }
}
