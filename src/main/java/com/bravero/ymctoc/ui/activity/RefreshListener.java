/*
 * Serves both topic-list screens: whichever constructor was used sets one of the two activity
 * fields, and onRefresh passes the pull direction on as loadTopics(refresh), or ends the pull when
 * there is nothing more to load.
 */
package com.bravero.ymctoc.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh of the topic lists (favorite topics, topics of a tag): pulling down reloads the
 * first page, pulling up loads the next page while there is one.
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Exactly one of these two is non-null, depending on the constructor used.
     */
    private MyFavoritesTopicActivity favoritesActivity;
    private TopicTagActivity tagActivity;

    RefreshListener(MyFavoritesTopicActivity activity) {
        this.favoritesActivity = activity;
    }

    RefreshListener(TopicTagActivity activity) {
        this.tagActivity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A shown footer means the user pulled up for more; otherwise it is a pull-down refresh.
        boolean refresh = !refreshView.isFooterShown();
        if (favoritesActivity != null) {
            if (refresh || favoritesActivity.hasMore) {
                favoritesActivity.loadTopics(refresh);
            } else {
                refreshView.onRefreshComplete();
            }
        } else if (tagActivity != null) {
            if (refresh || tagActivity.hasMore) {
                tagActivity.loadTopics(refresh);
            } else {
                refreshView.onRefreshComplete();
            }
        }
    }
}
