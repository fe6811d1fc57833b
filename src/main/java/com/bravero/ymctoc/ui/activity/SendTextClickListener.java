/*
 * Checks login first and a pending picture second before calling sendComment of
 * TopicCommentActivity, so a send never starts for a logged-out user or while a picture is being
 * prepared.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * Send button of the comment input: sends what was typed (or the picture waiting to go), unless a
 * picture is still being prepared; a logged-out user logs in first.
 */
class SendTextClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    SendTextClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (!LoginUserManager.getInstance().isLogin()) {
            // A logged-out user goes to the log-in screen with request code 101, and nothing is
            // sent.
            LogonActivity.startActivityForResult(activity, 101);
            return;
        }
        // While a picture is being prepared a toast is shown and nothing is sent; tapping again
        // later sends it.
        if (activity.imagePending) {
            YmToastUtils.showToast(activity, "图片正在发送，请稍候");
            return;
        }
        activity.sendComment();
    }
}
