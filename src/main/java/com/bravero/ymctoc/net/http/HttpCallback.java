/*
 * Maps the success and failure pair onto one onResponse hook. Success passes the result with a
 * null error, and failure wraps the Throwable in a VolleyError with a null response. path is
 * always null, and the HTTP status code is dropped.
 */
package com.bravero.ymctoc.net.http;

import com.android.volley.VolleyError;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The older callback shape: one hook that gets either the error or the answer.
 */
public abstract class HttpCallback<T> extends ResponseCallbackImpl<T> {

    public abstract void onResponse(String path, VolleyError error, T response);

    @Override
    public void onSuccess(T result) {
        onResponse(null, null, result);
    }

    @Override
    public void onFailed(Throwable t, int httpStatusCode) {
        onResponse(null, new VolleyError(t), null);
    }
}
