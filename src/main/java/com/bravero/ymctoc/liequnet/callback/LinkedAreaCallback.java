/*
 * Ties BaseAreaCallback to LinkedAreaResult, so a linked area answer is typed as a list of
 * LinkedArea and cached under a name made from the request.
 */
package com.bravero.ymctoc.liequnet.callback;

import com.bravero.ymctoc.net.http.response.LinkedAreaResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.http.RequestParams;

/** Wraps the callback of a linked area request (provinces with their cities and districts), parsed as LinkedAreaResult and cached (see BaseAreaCallback). */
public class LinkedAreaCallback extends BaseAreaCallback<LinkedAreaResult> {

    public LinkedAreaCallback(RequestParams params, ResponseCallbackImpl callback) {
        super(params, callback);
    }
}
