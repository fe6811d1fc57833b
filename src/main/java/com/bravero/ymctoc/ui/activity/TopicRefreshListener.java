/*
 * Maps pull-to-refresh gestures on the topic search results to page requests on the activity.
 */
package com.bravero.ymctoc.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh of the topic search results: pulling down searches again, pulling up loads the
 * next page while there is one.
 */
class TopicRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    private final SearchTopicActivity activity;

    TopicRefreshListener(SearchTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // isFooterShown separates the two gestures: false means the header was pulled (down), true
        // means the footer was pulled (up).
        if (!refreshView.isFooterShown()) {
            activity.requestTopics(true);
        } else if (activity.hasMore) {
            activity.requestTopics(false);
        } else {
            // With no more pages the pull still has to be completed, or the footer would stay in
            // its refreshing state.
            refreshView.onRefreshComplete();
        }
    }
}
