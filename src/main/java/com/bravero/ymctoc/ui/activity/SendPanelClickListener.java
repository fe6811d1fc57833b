/*
 * Passes a tap on the send panel to delayedFocusInput of TopicCommentActivity, where the delay and
 * the focusing happen.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * A tap on the send panel around the comment field puts the cursor into the field, once the panel
 * has settled.
 */
class SendPanelClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    SendPanelClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Focus is not taken at once; delayedFocusInput waits until the panel has settled.
        activity.delayedFocusInput();
    }
}
