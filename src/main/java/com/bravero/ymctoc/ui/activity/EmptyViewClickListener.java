/*
 * Handler on the empty view of the comments screen. It opens MainActivity on TAB_HOME and finishes
 * this activity, so going back does not return to the missing topic.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * "Go to the home page" on the page of a topic that no longer exists.
 */
class EmptyViewClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    EmptyViewClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        MainActivity.startActivity(activity, MainActivity.TAB_HOME);
        activity.finish();
    }
}
