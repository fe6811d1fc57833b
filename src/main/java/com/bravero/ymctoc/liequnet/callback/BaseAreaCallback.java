/*
 * Forwards every network event of an area request to a wrapped callback, and gives the network
 * layer a cache file name made from the params. The cache path ends in onCacheLoaded, which also
 * feeds a succeeded cached copy into the wrapped onSuccess. A later network answer therefore
 * reaches that onSuccess a second time.
 */
package com.bravero.ymctoc.liequnet.callback;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.utility.StorageUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.http.RequestParams;

/**
 * Wraps the callback of an area request: the answer is parsed as the subclass's result type and
 * kept in a disk cache named from the request params. A cached copy goes to onCacheLoaded and, when it succeeded,
 * to onSuccess as well, so the list shows before the network answers. A null callback drops every
 * event.
 */
abstract class BaseAreaCallback<T extends BaseResponse> extends ResponseCallbackImpl<T> {
    private final RequestParams params;
    private final ResponseCallbackImpl callback;

    BaseAreaCallback(RequestParams params, ResponseCallbackImpl callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    public String getCacheFileName() {
        // Only BaseRequestParams carries what StorageUtils needs to build a name; any other params
        // give null, so no cache name is offered.
        if (params instanceof BaseRequestParams) {
            return StorageUtils.getHttpCacheName((BaseRequestParams) params);
        }
        return null;
    }

    @Override
    public Object getContextOrFragment() {
        return callback == null ? null : callback.getContextOrFragment();
    }

    @Override
    public boolean isShowErrorToast() {
        // With no wrapped callback, error toasts stay on; otherwise the wrapped callback decides.
        return callback == null || callback.isShowErrorToast();
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * callback is a raw ResponseCallbackImpl, so handing it T is an unchecked call, and its real
     * type parameter is never compared with T.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCacheLoaded(T result, long lastModifyInMillis) {
        if (callback != null) {
            callback.onCacheLoaded(result, lastModifyInMillis);
            // Only a cached copy with errorCode 0 goes on to onSuccess; a cached failure reaches
            // only onCacheLoaded.
            if (result != null && result.isSucceeded()) {
                callback.onSuccess(result);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onFailed(Throwable t, int httpStatusCode) {
        if (callback != null) {
            callback.onFailed(t, httpStatusCode);
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
