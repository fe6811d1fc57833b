/*
 * Works like BackClickListener but is typed to MyPubTopicActivity, and a tap only finishes that
 * activity.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Back button of the published topics title bar: closes the screen.
 */
class BackClickListener3 extends NoDoubleClickListener {

    private final MyPubTopicActivity activity;

    BackClickListener3(MyPubTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        activity.finish();
    }
}
