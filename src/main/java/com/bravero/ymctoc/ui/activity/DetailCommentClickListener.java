/*
 * Starts TopicCommentActivity for the current topic's id in mode TOPIC_COMMENT. The detail screen
 * is not finished, so going back returns to it.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * The comment entry of the topic detail: opens the comments with the input ready.
 */
class DetailCommentClickListener extends NoDoubleClickListener {

    private final TopicDetailActivity activity;

    DetailCommentClickListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        TopicCommentActivity.startActivity(activity, activity.topic.getId(), TopicCommentActivity.TOPIC_COMMENT);
    }
}
