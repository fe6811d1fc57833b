/*
 * Runnable posted with a delay that starts the same reload as a pull-down. The isFinishing check
 * keeps it from reloading a screen that is already closing.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * Runs a moment after a comment was sent: the comments are loaded again from the first page, so
 * the new comment shows; the caller's page number does not change what is loaded.
 */
class DelayedLoadTask implements Runnable {

    private final TopicCommentActivity activity;

    DelayedLoadTask(TopicCommentActivity activity, int page) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.onListPullDown(activity.commentListView);
        }
    }
}
