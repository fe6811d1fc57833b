/*
 * Turns the chosen row of the publish-type list into the matching screen, both opened with the tag
 * of TopicTagActivity.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * The choice of what to publish under a tag: 0 a post (text and pictures), 1 one of the user's
 * products.
 */
class PublishTypeDialogListener implements AdapterView.OnItemClickListener {

    private final TopicTagActivity activity;

    PublishTypeDialogListener(TopicTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions other than 0 and 1 do nothing.
        if (position == 0) {
            PublicTopicActivity.startActivity(activity, activity.tag);
        } else if (position == 1) {
            // No topic and no text are handed over, so the product list starts empty.
            PublicTopicMuPub.startActivity(activity, activity.tag, null, null);
        }
    }
}
