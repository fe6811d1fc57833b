/*
 * Jumps the topic comment list back to its first row when the title bar is tapped;
 * NoDoubleClickListener filters out taps that come too close together.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * A tap on the title bar goes back to the top of the topic.
 */
class TitleBarClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    TitleBarClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // getRefreshableView returns the list inside the pull-to-refresh wrapper, and the
        // selection is set on that inner list.
        activity.commentListView.getRefreshableView().setSelection(0);
    }
}
