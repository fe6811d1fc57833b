/*
 * Reports this device's push binding to the server with one form post to the plain base url.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Holds only the static updatePushId and keeps no state.
 */
public class UpdatePushIdApis extends HttpApiBase {

    /**
     * Tells the server where to push to the current user: the push service's user and channel ids
     * of this device, with the time from the bind start to now. The push service's user id goes
     * as push_user_id, apart from the app's user_id.
     */
    public static void updatePushId(String pushUserId, String channelId, long startTime, long endTime,
            String requestId, ResponseCallbackImpl<BaseResponse> callback) {
        BaseRequestParams params = new BaseRequestParams(UPDATE_PUSH_ID);
        params.put("push_user_id", pushUserId);
        params.put("channel_id", channelId);
        // Both ends of the bind time go as given, so start 1000 and end 1500 send 1000 and 1500,
        // not the 500 between them.
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("request_id", requestId);
        post(getBaseUrl(), params, callback);
    }
}
