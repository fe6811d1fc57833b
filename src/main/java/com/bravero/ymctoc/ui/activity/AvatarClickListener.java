/*
 * Opens UserProfileActivity for whoever posted the activity's current topic.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Avatar of the topic's poster: opens the poster's profile.
 */
class AvatarClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    AvatarClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // If the topic, its post or its poster is null, the tap does nothing instead of failing.
        if (activity.topic != null && activity.topic.post != null && activity.topic.post.publicer != null) {
            UserProfileActivity.startActivity(activity, activity.topic.post.publicer.getId());
        }
    }
}
