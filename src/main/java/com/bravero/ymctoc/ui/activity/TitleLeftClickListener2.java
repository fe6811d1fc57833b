/*
 * Sends the form's back button through the activity's onBackPressed, so tapping it and pressing
 * the hardware back key follow the same path.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Back button of the topic form: leaves as the back key does, asking first when something was
 * entered.
 */
class TitleLeftClickListener2 extends NoDoubleClickListener {

    private final PublicTopicActivity activity;

    TitleLeftClickListener2(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Any prompt or cleanup lives in onBackPressed, so this button and the back key cannot
        // drift apart.
        activity.onBackPressed();
    }
}
