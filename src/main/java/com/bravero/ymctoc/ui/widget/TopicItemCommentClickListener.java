/*
 * Reads view.topic at click time, so the listener follows the card as it is rebound; with no topic
 * bound, the click is ignored.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.ui.activity.TopicCommentActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Comment count of the topic card: opens the topic with the comment input ready.
 */
class TopicItemCommentClickListener extends NoDoubleClickListener {

    private final TopicItemView view;

    TopicItemCommentClickListener(TopicItemView view) {
        this.view = view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (view.topic != null) {
            // TOPIC_COMMENT is the mode with the input ready, unlike the TOPIC_DETAIL used by the
            // row listeners.
            TopicCommentActivity.startActivity(view.getContext(), view.topic.getId(), TopicCommentActivity.TOPIC_COMMENT);
        }
    }
}
