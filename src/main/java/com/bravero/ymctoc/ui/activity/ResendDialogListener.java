/*
 * Acts on the resend choice for failed picture comments of TopicCommentActivity: without an image
 * token it asks for a picture again; otherwise it swaps the row's button for its progress bar,
 * moves every failed picture comment back to sending and sends.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.bravero.ymctoc.net.model.TopicComment;

/**
 * The choice on a picture comment that failed: 0 sends it again (the row shows its progress), 1
 * leaves it.
 */
class ResendDialogListener implements AdapterView.OnItemClickListener {

    private final TopicCommentActivity activity;
    /**
     * The row's resend button and progress bar; either may be null, and then it is skipped.
     */
    private final ImageButton button;
    private final ProgressBar progress;

    ResendDialogListener(TopicCommentActivity activity, ImageButton button, ProgressBar progress) {
        this.activity = activity;
        this.button = button;
        this.progress = progress;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any choice other than 0 just closes with nothing changed.
        if (position != 0) {
            return;
        }
        // No image token is left to send, so the user picks a picture again instead.
        if (activity.mImageToken == null) {
            activity.showPhotoDialog();
            return;
        }
        if (button != null) {
            button.setVisibility(View.GONE);
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        // Every failed picture comment is marked as sending, not only the tapped one, since one
        // send covers them all.
        for (TopicComment comment : activity.comments) {
            if (comment.getTopicPicState() == TopicComment.TopicPicState.TOPIC_PIC_FAIL) {
                comment.setTopicPicState(TopicComment.TopicPicState.TOPIC_PIC_SENDING);
            }
        }
        activity.sendComment();
    }
}
