package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * The comment bar at the bottom of the topic: opens the comment input; a logged-out user logs in
 * first (request code 101, after which the input opens).
 */
class CommentPanelClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    CommentPanelClickListener(TopicCommentActivity activity) {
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
