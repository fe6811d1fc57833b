/*
 * Handles the server's answer to marking a topic as a favorite by updating the activity's topic
 * post in place and redrawing the header.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The topic became a favorite: one more favorite is counted and the header shows it.
 */
class AddFavoriteCallback extends ResponseCallbackImpl<ManagerFavTopicResult> {

    private final TopicCommentActivity activity;

    AddFavoriteCallback(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(ManagerFavTopicResult result) {
        // Only a succeeded answer changes anything, and a null topic is left alone so that no
        // counts are touched and showTopicInfo is not called.
        if (result != null && result.isSucceeded() && activity.topic != null) {
            activity.topic.post.isFav = true;
            activity.topic.post.favNum++;
            activity.showTopicInfo();
        }
    }
}
