/*
 * Starts the same comments screen as the comment entry, but in mode TOPIC_DETAIL. The detail
 * screen stays open underneath.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * The bottom panel of the topic detail: opens the topic's comments, without the input.
 */
class DetailCommentPanelClickListener extends NoDoubleClickListener {

    private final TopicDetailActivity activity;

    DetailCommentPanelClickListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        TopicCommentActivity.startActivity(activity, activity.topic.getId(), TopicCommentActivity.TOPIC_DETAIL);
    }
}
