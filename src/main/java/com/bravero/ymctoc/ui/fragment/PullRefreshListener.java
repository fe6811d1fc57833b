package com.bravero.ymctoc.ui.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the message list down reloads the first page of the current tab; pulling it up loads
 * the next page.
 */
class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final MessagesFragment fragment;

    PullRefreshListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.onListPullDown(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.onListPullUp(refreshView);
    }
}
