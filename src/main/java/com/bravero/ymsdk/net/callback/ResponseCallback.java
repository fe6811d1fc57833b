/*
 * HttpManager calls these hooks on the main thread, and a cancelled request gets none of them, not
 * even onFinish.
 */
package com.bravero.ymsdk.net.callback;

import java.lang.reflect.Type;

/**
 * What HttpManager tells about a request: onStart, then onSuccess or onFailed, then onFinish; a
 * cached copy first through onCacheLoaded when getCacheFileName names one.
 */
public interface ResponseCallback<T> {

    void onStart();

    void onSuccess(T result);

    /**
     * httpStatusCode is 0 when no response code was read, and always 0 for downloads.
     */
    void onFailed(Throwable t, int httpStatusCode);

    void onFinish();

    void onCacheLoaded(T result, long lastModifyInMillis);

    /** The name of the file that caches the answer, or null for no cache. */
    String getCacheFileName();

    /** The type that the answer is parsed into. */
    Type getClazz();

    /** The activity, fragment or other owner that cancelRequests groups requests by. */
    Object getContextOrFragment();

    boolean isShowErrorToast();
}
