/*
 * Network callback for the remove-favorite request sent from the comments screen; on success it
 * changes the topic model held by the activity and redraws the header.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The topic is no longer a favorite: one favorite less is counted (never below 0) and the header
 * shows it.
 */
class CancelFavoriteCallback extends ResponseCallbackImpl<ManagerFavTopicResult> {

    private final TopicCommentActivity activity;

    CancelFavoriteCallback(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(ManagerFavTopicResult result) {
        // A failed or empty response, or a topic not loaded yet, leaves the favorite state as it
        // was.
        if (result != null && result.isSucceeded() && activity.topic != null) {
            activity.topic.post.isFav = false;
            // The guard keeps the count at zero or above: 3 becomes 2, while 0 stays 0.
            if (activity.topic.post.favNum > 0) {
                activity.topic.post.favNum--;
            }
            activity.showTopicInfo();
        }
    }
}
