/*
 * Favorite toggle of the comments screen. A tap before the topic has loaded is ignored, because
 * isFav and the id come from the topic that the comments request stores on the activity. The
 * toggle goes through the activity's cancelFavorite or addFavorite with the topic id.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Adds or cancels the topic's favorite by its current state; a logged-out user logs in first
 * (request code 102, after which the favorite is added).
 */
class FavoriteTextClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    FavoriteTextClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (activity.topic == null) {
            return;
        }
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivityForResult(activity, 102);
            return;
        }
        if (activity.topic.post.isFav) {
            activity.cancelFavorite(activity.topic.getId());
        } else {
            activity.addFavorite(activity.topic.getId());
        }
    }
}
