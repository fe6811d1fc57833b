/*
 * Receives one page of a tag's topics and merges it into the activity's list, adapter and paging
 * state.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.TopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Pages of a tag's topics: the page from offset 0 replaces the list, later pages are appended. A
 * page shorter than pageSize is the last one.
 */
class TopicTagCallback extends ResponseCallbackImpl<TopicResult> {

    private final TopicTagActivity activity;

    TopicTagCallback(TopicTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onStart() {
        // isLoading stays true from the start of the request until onFinish, whatever the outcome.
        activity.isLoading = true;
    }

    @Override
    public void onSuccess(TopicResult result) {
        if (result == null || !result.isSucceeded() || result.topics == null) {
            return;
        }
        // The request's offset is read back from the activity; 0 marks the first page, and only
        // that page clears the old topics.
        boolean refresh = activity.offset == 0;
        if (refresh) {
            activity.topics.clear();
        }
        // The activity's own topics list and the adapter both get the page; the refresh flag tells
        // the adapter whether to replace or append.
        activity.topics.addAll(result.topics);
        activity.adapter.addList(result.topics, refresh);
        // With a pageSize of 20, a page of 20 topics leaves hasMore true and a page of 12 sets it
        // false. A full last page is followed by one empty request.
        activity.hasMore = result.topics.size() >= activity.pageSize;
    }

    @Override
    public void onFinish() {
        // Completing the refresh here stops the pull indicator on success, failure or an ignored
        // answer alike.
        activity.isLoading = false;
        activity.listView.onRefreshComplete();
    }
}
