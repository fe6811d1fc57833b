/*
 * Sends one feedback entry: its type, text and contact are read from the FeedBack object and
 * posted to the ordinary base URL, so feedBack itself must not be null.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.FeedBack;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class FeedBackApis extends HttpApiBase {

    /**
     * The feed type goes as its constant name (app, service, report, complaint, Other).
     */
    public static void addFeedBack(FeedBack feedBack, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(ADD_FEEDBACK);
        params.put("type", feedBack.getFeedType());
        params.put("content", feedBack.getContent());
        params.put("contact", feedBack.getContact());
        post(getBaseUrl(), params, callback);
    }
}
