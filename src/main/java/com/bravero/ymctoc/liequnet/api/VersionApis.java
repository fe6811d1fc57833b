/*
 * Sends the version check to the server: checkVersion builds params for the CHECK_VERSION command
 * and posts them to the base url, and the answer reaches the callback as a VersionResult.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.VersionResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class VersionApis extends HttpApiBase {

    /**
     * Whether a newer version is out (the request carries version and version_code): updateType
     * and the download url.
     */
    public static void checkVersion(ResponseCallbackImpl<VersionResult> callback) {
        BaseRequestParams params = new BaseRequestParams(CHECK_VERSION);
        post(getBaseUrl(), params, callback);
    }
}
