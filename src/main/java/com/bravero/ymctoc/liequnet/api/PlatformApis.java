/*
 * Sends user feedback, a numeric type with content and contact text, to getBaseUrl() through the
 * caller's callback.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class PlatformApis extends HttpApiBase {

    /**
     * 提交意见反馈
     * @param selectId
     * @param content
     * @param contact
     * @param callback
     */
    public static void addSuggestion(int selectId, String content, String contact,ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams("send_suggestion");

        // selectId is sent as "type".
        params.put("type",selectId);
        params.put("content", content);
        params.put("contact", contact);
        post(getBaseUrl(), params, callback);
    }

}
