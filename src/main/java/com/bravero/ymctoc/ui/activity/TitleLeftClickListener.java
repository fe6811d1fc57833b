/*
 * Closes the topic comment screen when its title-bar back button is tapped; NoDoubleClickListener
 * filters out repeated taps.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Back button of the topic title bar: closes the screen.
 */
class TitleLeftClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    TitleLeftClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        activity.finish();
    }
}
