/*
 * Fetches category lists from the server. getAllCategory and getUserCategory wrap the caller's
 * callback in an anonymous ResponseCallbackImpl that casts each Object result to CategoryResult
 * and forwards it, skipping the forward when the callback is null. getCategoryByTitle passes the
 * callback through unchanged. Only getAllCategory supplies a cache file name, built from its own
 * request params.
 */
package com.bravero.ymctoc.liequnet.api;

import android.content.Context;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.net.http.response.CategoryResult;
import com.bravero.ymctoc.net.http.response.CategroyByTitleResult;
import com.bravero.ymctoc.utility.StorageUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class CategoryApis extends HttpApiBase {
    public static void getAllCategory(final Context context, final int type, final ResponseCallbackImpl<CategoryResult> callback) {
        // params is final so the adapter can pass it to StorageUtils.getHttpCacheName, which
        // derives the cache name from the same params that were posted, including the type.
        final BaseRequestParams params = new BaseRequestParams("all_category");
        params.put("type", type);
        post(getBaseUrl(), params, new ResponseCallbackImpl(CategoryResult.class) {
            @Override
            public void onFailed(Throwable exception, int httpStatusCode) {
                if (callback != null) {
                    callback.onFailed(exception, httpStatusCode);
                }
            }

            public void handleSuccess(CategoryResult result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            // Forwards the cached result to onCacheLoaded, then also to onSuccess when it is
            // non-null and isSucceeded() is true, so a succeeded cache entry reaches the caller as
            // a normal success.
            public void handleCacheLoaded(CategoryResult localResult, long lastModifyInMillis) {
                if (callback != null) {
                    callback.onCacheLoaded(localResult, lastModifyInMillis);
                }
                if (localResult != null && localResult.isSucceeded()) {
                    if (callback != null) {
                        callback.onSuccess(localResult);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((CategoryResult) result);
            }

            @Override
            public void onCacheLoaded(Object localResult, long lastModifyInMillis) {
                handleCacheLoaded((CategoryResult) localResult, lastModifyInMillis);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }

            @Override
            public String getCacheFileName() {
                return StorageUtils.getHttpCacheName(params);
            }
        });
    }


    public static void getUserCategory(final Context context, final ResponseCallbackImpl<CategoryResult> callback) {
        final BaseRequestParams params = new BaseRequestParams("get_user_category");
        // This adapter overrides neither onCacheLoaded nor getCacheFileName, so those hooks keep
        // whatever ResponseCallbackImpl provides, and the caller's onCacheLoaded is never called
        // from here.
        post(getBaseUrl(), params, new ResponseCallbackImpl(CategoryResult.class) {
            @Override
            public void onFailed(Throwable exception, int httpStatusCode) {
                if (callback != null) {
                    callback.onFailed(exception, httpStatusCode);
                }
            }

            public void handleSuccess(CategoryResult result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((CategoryResult) result);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }

        });
    }

    public static void getCategoryByTitle(String title, ResponseCallbackImpl<CategroyByTitleResult> callback) {
        BaseRequestParams params = new BaseRequestParams("get_category_by_title");
        // The product title is sent under the camelCase key productTitle, and the caller's typed
        // callback parses the reply directly.
        params.put("productTitle", title);
        post(getBaseUrl(), params, callback);
    }
}
