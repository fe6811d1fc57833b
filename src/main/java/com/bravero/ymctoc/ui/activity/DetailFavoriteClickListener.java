/*
 * Click handler that reads isFav from the activity's topic to choose between cancelFavorite and
 * addFavorite, both given the topic id. Login is started without a request code, so the tap is not
 * repeated after logging in.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Favorite button of the topic detail: adds or cancels the favorite by the topic's current state;
 * a logged-out user logs in first.
 */
class DetailFavoriteClickListener extends NoDoubleClickListener {

    private final TopicDetailActivity activity;

    DetailFavoriteClickListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivity(activity);
            return;
        }
        if (activity.topic.post.isFav) {
            activity.cancelFavorite(activity.topic.getId());
        } else {
            activity.addFavorite(activity.topic.getId());
        }
    }
}
