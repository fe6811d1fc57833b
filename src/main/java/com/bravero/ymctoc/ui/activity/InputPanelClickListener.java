/*
 * Closes the comment input when the shade around it is tapped: it hides the keyboard through the
 * input field's window token, sets both input containers to GONE and shows lineView again.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * A tap on the shade behind the comment input: the keyboard and the input go away and the
 * separator line comes back.
 */
class InputPanelClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    InputPanelClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        activity.hideKeyboard(activity.commentInput.getWindowToken());
        activity.inputArea.setVisibility(View.GONE);
        activity.inputLayout.setVisibility(View.GONE);
        activity.lineView.setVisibility(View.VISIBLE);
    }
}
