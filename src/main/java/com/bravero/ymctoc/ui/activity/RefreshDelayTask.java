/*
 * Posted to run later; it calls refreshComments unless the screen is already closing.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * Redraws the comment list a moment later, with the comments held now.
 */
class RefreshDelayTask implements Runnable {

    private final TopicCommentActivity activity;

    RefreshDelayTask(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Because it runs after a delay, the screen may be finishing by then, and redrawing would
        // be useless.
        if (!activity.isFinishing()) {
            activity.refreshComments();
        }
    }
}
