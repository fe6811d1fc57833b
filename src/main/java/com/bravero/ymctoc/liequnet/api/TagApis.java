/*
 * Fetches the tags a topic can be published under, with a form post to the plain base url.
 */
package com.bravero.ymctoc.liequnet.api;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.TagsResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class TagApis extends HttpApiBase {

    /** The tags a topic can be published under. */
    public static void getTags(ResponseCallbackImpl<TagsResult> callback) {
        // No fields of its own; the tags come back in a TagsResult.
        BaseRequestParams params = new BaseRequestParams(GET_TAGS);
        post(getBaseUrl(), params, callback);
    }
}
