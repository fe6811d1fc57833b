/*
 * Paging callback for the favorite topics list. It shares loading, offset, pageSize, hasMore and
 * the adapter with MyFavoritesTopicActivity. onStart sets loading, and onFinish clears it and ends
 * the pull animation on every outcome, so loading is true exactly while a request is in flight.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.MyFavoriteTopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Pages of favorite topics: the page from offset 0 replaces the list, later pages are appended. A
 * page shorter than pageSize is the last one.
 */
class FavoriteTopicCallback extends ResponseCallbackImpl<MyFavoriteTopicResult> {

    private final MyFavoritesTopicActivity activity;

    FavoriteTopicCallback(MyFavoritesTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onStart() {
        activity.loading = true;
    }

    @Override
    public void onSuccess(MyFavoriteTopicResult result) {
        if (result == null || !result.isSucceeded() || result.topics == null) {
            return;
        }
        // offset is read when the response arrives, so it must still hold this request's offset at
        // that point.
        activity.adapter.addList(result.topics, activity.offset == 0);
        // With a pageSize of 20, a page of 20 topics keeps hasMore true, while a page of 13 sets
        // it to false. A failed response leaves hasMore unchanged.
        activity.hasMore = result.topics.size() >= activity.pageSize;
    }

    @Override
    public void onFinish() {
        activity.loading = false;
        activity.listView.onRefreshComplete();
    }
}
