/*
 * Opens TopicTagActivity for the tag of the shown topic. While the topic has not loaded, or when
 * it has no tag, the tap does nothing.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Right button of the topic detail title bar: opens the other topics of the topic's tag.
 */
class DetailTitleRightListener extends NoDoubleClickListener {

    private final TopicDetailActivity activity;

    DetailTitleRightListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (activity.topic != null && activity.topic.tag != null) {
            TopicTagActivity.startActivity(activity, activity.topic.tag);
        }
    }
}
