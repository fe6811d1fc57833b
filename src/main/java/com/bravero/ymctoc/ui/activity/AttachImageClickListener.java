/*
 * Gates the comment picture button on login. A logged-out tap opens LogonActivity for a result
 * with request code 101, and a logged-in tap asks TopicCommentActivity for its photo source
 * dialog.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Picture button of the comment input: asks where the picture comes from; a logged-out user logs
 * in first.
 */
class AttachImageClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    AttachImageClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivityForResult(activity, 101);
            return;
        }
        activity.showPhotoDialog();
    }
}
