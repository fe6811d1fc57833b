package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * The "publish" button of the tag screen: asks what to publish under the tag; a logged-out user
 * logs in first.
 */
class TopicTagPublishClickListener extends NoDoubleClickListener {

    private final TopicTagActivity activity;

    TopicTagPublishClickListener(TopicTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (LoginUserManager.getInstance().isLogin()) {
            activity.selectPublicType();
        } else {
            activity.logon(PublishClickListener.REQUEST_LOGON);
        }
    }
}
