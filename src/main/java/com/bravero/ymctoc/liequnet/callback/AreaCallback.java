/*
 * Ties BaseAreaCallback to AreaResult, so an area answer is typed as a flat YMCtoCArea list and
 * cached under a name made from the request.
 */
package com.bravero.ymctoc.liequnet.callback;

import com.bravero.ymctoc.net.http.response.AreaResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.http.RequestParams;

/** Wraps the callback of an area request, parsed as AreaResult and cached (see BaseAreaCallback). */
public class AreaCallback extends BaseAreaCallback<AreaResult> {

    public AreaCallback(RequestParams params, ResponseCallbackImpl callback) {
        super(params, callback);
    }
}
