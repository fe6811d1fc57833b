/*
 * Click handler for the tag in a UserTopicAdapter row. It keeps the row position it was built with
 * and opens the topics of that topic's tag.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;

import com.bravero.ymctoc.ui.activity.TopicTagActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Tag of a UserTopicAdapter row: opens the topics of that tag.
 */
class TopicTagClickListener extends NoDoubleClickListener {

    private final UserTopicAdapter adapter;
    private final int position;

    TopicTagClickListener(UserTopicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // If the list has shrunk since the listener was made, the click does nothing. The tag
        // itself is passed on without a null check.
        if (position < adapter.topics.size()) {
            TopicTagActivity.startActivity(adapter.context, adapter.topics.get(position).tag);
        }
    }
}
