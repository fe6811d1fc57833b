/*
 * Adds nothing to its parent, so the bottom bar shares the comment field's login check and request
 * code 101.
 */
package com.bravero.ymctoc.ui.activity;

/**
 * The comment bar at the bottom of the topic: opens the comment input as a tap on the comment
 * field does (CommentInputClickListener).
 */
class CommentPanelClickListener extends CommentInputClickListener {

    CommentPanelClickListener(TopicCommentActivity activity) {
        super(activity);
    }
}
