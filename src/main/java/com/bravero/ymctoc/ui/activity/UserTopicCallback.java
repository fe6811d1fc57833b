/*
 * Receives one page of a user's topics for the profile screen and updates the shared loader and
 * the footer.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.TopicToUserResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Pages of the topics a user has published, for the profile screen: a refresh replaces the list,
 * later pages are appended; a page shorter than pageSize ends the list and the footer says so.
 */
class UserTopicCallback extends ResponseCallbackImpl<TopicToUserResult> {

    private final UserTopicLoader loader;
    /**
     * Fixed when the request is made: true makes the adapter replace its rows, false makes it
     * append.
     */
    private final boolean refresh;

    UserTopicCallback(UserTopicLoader loader, boolean refresh) {
        this.loader = loader;
        this.refresh = refresh;
    }

    @Override
    public Object getContextOrFragment() {
        // The loader's context is returned as the owner of the request.
        return loader.context;
    }

    @Override
    public void onSuccess(TopicToUserResult result) {
        if (result == null || !result.isSucceeded() || result.topics == null) {
            return;
        }
        // Short or failed answers never set hasMore to true; only the loader or its caller resets
        // it.
        loader.adapter.addList(result.topics, refresh);
        // With a pageSize of 10, a page of 7 topics marks the end and switches the footer to its
        // end state; a page of 10 changes nothing.
        if (result.topics.size() < loader.pageSize) {
            loader.hasMore = false;
            ((UserProfileActivity) loader.context).updateFooterViewState(true);
        }
    }

    @Override
    public void onFinish() {
        // isLoading is cleared and the pull indicator stopped whatever the answer was.
        loader.isLoading = false;
        loader.listView.onRefreshComplete();
    }
}
