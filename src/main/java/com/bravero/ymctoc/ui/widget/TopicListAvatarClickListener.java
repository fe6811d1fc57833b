/*
 * The topic is fixed at construction, so each bound topic needs its own listener; the row supplies
 * only the context used to start the profile screen.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Avatar of a topic row: opens the poster's profile.
 */
class TopicListAvatarClickListener extends NoDoubleClickListener {

    private final TopicListItemView view;
    private final Topic topic;

    TopicListAvatarClickListener(TopicListItemView view, Topic topic) {
        this.view = view;
        this.topic = topic;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Without a post or a poster, the tap is ignored.
        if (topic.post != null && topic.post.publicer != null) {
            UserProfileActivity.startActivity(view.getContext(), topic.post.publicer.getId());
        }
    }
}
