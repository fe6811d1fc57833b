/*
 * Picks the publish path from the activity's publicType when the form's right title-bar button is
 * tapped.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Publish button of the topic form: a text topic checks its pictures first, a product topic goes
 * out at once.
 */
class TitleRightClickListener2 extends NoDoubleClickListener {

    private final PublicTopicActivity activity;

    TitleRightClickListener2(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Only the exact value 1 takes the text-topic path; every other value, including
        // unexpected ones, is published as a product.
        if (activity.publicType == 1) {
            activity.perPublicPost();
        } else {
            activity.publicProduct();
        }
    }
}
