/*
 * Click handler for the avatar in a UserTopicAdapter row. It keeps the row position it was built
 * with, and on a click that NoDoubleClickListener lets through it reads that topic from the
 * adapter's list and opens the poster's profile with the adapter's context.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;

import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Avatar of a UserTopicAdapter row: opens the poster's profile.
 */
class AvatarClickListener extends NoDoubleClickListener {

    private final UserTopicAdapter adapter;
    private final int position;

    AvatarClickListener(UserTopicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The position was fixed when the listener was made, so if the list has shrunk since then
        // the click does nothing instead of throwing.
        if (position >= adapter.topics.size()) {
            return;
        }
        Topic topic = adapter.topics.get(position);
        // A topic with no post or no publisher opens nothing.
        if (topic.post != null && topic.post.publicer != null) {
            UserProfileActivity.startActivity(adapter.context, topic.post.publicer.getId());
        }
    }
}
