/*
 * A Runnable that opens the comment input of TopicCommentActivity, unless that screen is already
 * finishing and so gets no input.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * Shows the comment input with the keyboard, once the screen has settled.
 */
class FocusInputTask implements Runnable {

    private final TopicCommentActivity activity;

    FocusInputTask(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.showCommentInput();
        }
    }
}
