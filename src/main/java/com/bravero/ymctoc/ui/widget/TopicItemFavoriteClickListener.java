/*
 * Picks the request by the post's current favorite flag; the matching callback flips that flag
 * only on success, so the next click sends the opposite request.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Favorite count of the topic card: adds or cancels the favorite by the topic's current state; a
 * logged-out user is sent to log in.
 */
class TopicItemFavoriteClickListener extends NoDoubleClickListener {

    private final TopicItemView view;

    TopicItemFavoriteClickListener(TopicItemView view) {
        this.view = view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Nothing is sent unless a topic and its post are bound.
        if (view.topic == null || view.topic.post == null) {
            return;
        }
        // Login is checked before the flag, so a tap while logged out never sends a request.
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivity(view.getContext());
            return;
        }
        if (view.topic.post.isFav()) {
            view.cancleFavoriteTopic();
        } else {
            view.addFavoriteTopic();
        }
    }
}
