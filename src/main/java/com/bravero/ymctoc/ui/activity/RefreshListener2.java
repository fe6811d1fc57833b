/*
 * Hands every pull on MyPubTopicActivity to its static loadTopics with refresh true.
 */
package com.bravero.ymctoc.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the published topics down reloads them from the first page.
 */
class RefreshListener2 implements PullToRefreshBase.OnRefreshListener<ListView> {

    private final MyPubTopicActivity activity;

    RefreshListener2(MyPubTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Always refreshes from the first page, whichever end was pulled.
        MyPubTopicActivity.loadTopics(activity, true);
    }
}
