/*
 * Decides on the title bar's camera button of TopicTagActivity: a logged-in user gets the
 * publish-type choice, and anyone else is sent to log in first.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Camera button of the tag screen's title bar: asks what to publish under the tag; a logged-out
 * user logs in first.
 */
class PublishClickListener extends NoDoubleClickListener {

    /**
     * The request code passed to TopicTagActivity.logon for this log-in.
     */
    static final int REQUEST_LOGON = 1;

    private final TopicTagActivity activity;

    PublishClickListener(TopicTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Login is checked on each tap, so logging in during this session needs no new listener.
        if (LoginUserManager.getInstance().isLogin()) {
            activity.selectPublicType();
        } else {
            activity.logon(REQUEST_LOGON);
        }
    }
}
