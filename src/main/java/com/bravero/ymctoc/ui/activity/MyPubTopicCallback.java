/*
 * Loads pages of published topics into MyPubTopicActivity's shared topics list, raising its
 * loading flag at start and lowering it, together with the refresh spinner, at finish.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.TopicsResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Pages of the user's published topics, appended to the screen's list (a refresh empties it
 * before asking). A page shorter than pageSize is the last one.
 */
class MyPubTopicCallback extends ResponseCallbackImpl<TopicsResult> {

    private final MyPubTopicActivity activity;

    MyPubTopicCallback(MyPubTopicActivity activity) {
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
    public void onSuccess(TopicsResult result) {
        if (result == null || !result.isSucceeded() || result.topics == null) {
            return;
        }
        activity.topics.addAll(result.topics);
        activity.adapter.setData(activity.topics);
        // A full page means there may be more: with pageSize 10, a page of 10 sets hasMore and a
        // page of 7 clears it. A rejected result or one without topics leaves hasMore as it was.
        activity.hasMore = result.topics.size() >= activity.pageSize;
    }

    @Override
    public void onFinish() {
        activity.loading = false;
        activity.listView.onRefreshComplete();
    }
}
