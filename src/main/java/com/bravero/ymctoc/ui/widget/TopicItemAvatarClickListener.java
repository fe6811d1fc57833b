/*
 * Holds the card rather than a topic and reads view.topic at click time, so a single listener can
 * stay on the avatar while the card is rebound.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Avatar of the topic card: opens the poster's profile of the topic bound last.
 */
class TopicItemAvatarClickListener extends NoDoubleClickListener {

    private final TopicItemView view;

    TopicItemAvatarClickListener(TopicItemView view) {
        this.view = view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // With no topic, post or poster, the click does nothing.
        if (view.topic != null && view.topic.post != null && view.topic.post.publicer != null) {
            UserProfileActivity.startActivity(view.getContext(), view.topic.post.publicer.getId());
        }
    }
}
