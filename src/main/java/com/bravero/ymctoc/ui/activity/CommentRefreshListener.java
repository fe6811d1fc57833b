/*
 * Bridge from the pull-to-refresh list to the activity that forwards each pull direction with its
 * view; all paging state lives in the activity's onListPullDown and onListPullUp.
 */
package com.bravero.ymctoc.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the comments down reloads the first page; pulling up loads the next.
 */
class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final TopicCommentActivity activity;

    CommentRefreshListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.onListPullDown(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.onListPullUp(refreshView);
    }
}
