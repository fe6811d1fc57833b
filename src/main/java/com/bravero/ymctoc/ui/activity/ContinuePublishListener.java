/*
 * Dialog button that resumes publishing by handing control back to the activity's verifyInput; the
 * listener itself keeps no state.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;

/**
 * "Publish anyway" after some pictures failed: the topic goes out with the uploaded pictures.
 */
class ContinuePublishListener implements DialogInterface.OnClickListener {

    private final PublicTopicActivity activity;

    ContinuePublishListener(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.verifyInput();
    }
}
