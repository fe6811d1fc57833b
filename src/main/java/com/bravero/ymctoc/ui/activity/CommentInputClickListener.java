/*
 * Click handler for the comment field that lets only logged-in users comment. The login screen is
 * started for a result with code 101 so the activity can tell this return apart; otherwise the
 * input opens through the activity's showCommentInput.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * A tap on the comment field: a logged-out user logs in first (request code 101), otherwise the
 * input shows with the keyboard.
 */
class CommentInputClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    CommentInputClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivityForResult(activity, 101);
            return;
        }
        activity.showCommentInput();
    }
}
