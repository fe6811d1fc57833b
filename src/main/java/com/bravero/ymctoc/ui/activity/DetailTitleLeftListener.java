/*
 * Title-bar click handler that ends the detail activity with finish, which returns to the screen
 * below it.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Back button of the topic detail title bar: closes the screen.
 */
class DetailTitleLeftListener extends NoDoubleClickListener {

    private final TopicDetailActivity activity;

    DetailTitleLeftListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        activity.finish();
    }
}
