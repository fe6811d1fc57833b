/*
 * Holds the topic fixed at construction and reads its isFav field at click time. The add or cancel
 * callback flips that field only on success, so repeated taps alternate between the two requests.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Favorite button of a topic row: a logged-out user is sent to log in; otherwise the topic's
 * favorite is added or cancelled by its current state.
 */
class TopicListFavoriteClickListener extends NoDoubleClickListener {

    private final TopicListItemView view;
    private final Topic topic;

    TopicListFavoriteClickListener(TopicListItemView view, Topic topic) {
        this.view = view;
        this.topic = topic;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Login comes first, so a tap while logged out sends no request.
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivity(view.getContext());
            return;
        }
        if (topic.post.isFav) {
            view.cancelFavorite(topic);
        } else {
            view.addFavorite(topic);
        }
    }
}
