/*
 * The usual base for callbacks: subclasses override only the hooks they need. getClazz is where
 * HttpManager learns how to parse the answer, so a callback with neither a constructor type nor a
 * concrete type argument receives the raw string.
 */
package com.bravero.ymsdk.net.callback;

import com.bravero.ymsdk.net.model.RestRequestInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A callback with every hook a no-op. The answer is parsed into the type given to the constructor,
 * else into the type argument that a subclass gives (new ResponseCallbackImpl&lt;XResult&gt;(){}).
 * A failure also reaches the older hooks onFailure and onCompleted.
 */
public class ResponseCallbackImpl<T> implements ResponseCallback<T> {

    /**
     * Null unless the Type constructor was used; then getClazz falls back to reflection.
     */
    private Type clazz;

    public ResponseCallbackImpl() {
    }

    /** The type to parse the answer into, for a callback that names no type argument. */
    public ResponseCallbackImpl(Type clazz) {
        this.clazz = clazz;
    }

    /** The older form, which took two flags that the network layer does not use. */
    public ResponseCallbackImpl(boolean refresh, boolean empty) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(T result) {
        // A fresh RestRequestInfo has isCancelled false; a subclass that overrides onSuccess
        // without calling super never reaches onCompleted.
        onCompleted(new RestRequestInfo(), result, null);
    }

    @Override
    public void onFailed(Throwable t, int httpStatusCode) {
        // Each older hook gets its own Error wrapping t; with a null t the message is null as
        // well.
        onFailure(t, t == null ? null : t.getMessage());
        onFailure(httpStatusCode, new Error(t == null ? null : t.getMessage(), t));
        onCompleted(new RestRequestInfo(), null, new Error(t == null ? null : t.getMessage(), t));
    }

    public void onFailure(Throwable t, String message) {
    }

    public void onFailure(int statusCode, Error error) {
    }

    public void onCompleted(RestRequestInfo info, T result, Error error) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCacheLoaded(T result, long lastModifyInMillis) {
    }

    @Override
    public String getCacheFileName() {
        return null;
    }

    @Override
    public Type getClazz() {
        if (clazz != null) {
            return clazz;
        }
        // Walks up from the runtime class. For new ResponseCallbackImpl<User>(){} the anonymous
        // class's generic superclass is ResponseCallbackImpl<User>, so User is returned; a plain
        // new ResponseCallbackImpl<User>() reaches Object and yields null.
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                // Only the first type argument is read, and a parameterized argument such as
                // List<User> is returned whole, which Gson can parse into.
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // A subclass that passes its own type variable on, as in Base<T> extends
                // ResponseCallbackImpl<T>, is skipped so the search goes on to a concrete argument
                // further down.
                if (!(argument instanceof java.lang.reflect.TypeVariable)) {
                    return argument;
                }
            }
        }
        return null;
    }

    @Override
    public Object getContextOrFragment() {
        // Null means cancelRequests can never match this request.
        return null;
    }

    @Override
    public boolean isShowErrorToast() {
        // True unless a subclass overrides it.
        return true;
    }
}
