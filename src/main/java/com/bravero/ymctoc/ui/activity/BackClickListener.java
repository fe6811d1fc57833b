/*
 * A reusable click handler that finishes whichever activity it was given, for any screen's title
 * bar.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Back button of a title bar: closes the screen.
 */
class BackClickListener extends NoDoubleClickListener {

    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        activity.finish();
    }
}
