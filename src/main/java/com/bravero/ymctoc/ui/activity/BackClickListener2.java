/*
 * Works like BackClickListener but is typed to MyFavoritesTopicActivity, and a tap only finishes
 * that activity.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Back button of the favorite topics title bar: closes the screen.
 */
class BackClickListener2 extends NoDoubleClickListener {

    private final MyFavoritesTopicActivity activity;

    BackClickListener2(MyFavoritesTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        activity.finish();
    }
}
