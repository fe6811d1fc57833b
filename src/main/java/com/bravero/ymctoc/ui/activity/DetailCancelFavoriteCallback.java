/*
 * Response handler for the cancel-favorite request of the detail screen. On success it clears
 * isFav on the shared topic model, lowers the count, draws the white button and formats
 * topic_favorite_count with the new count.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The topic is no longer a favorite: one favorite less is counted (never below 0) and the button
 * shows it.
 */
class DetailCancelFavoriteCallback extends ResponseCallbackImpl<ManagerFavTopicResult> {

    private final TopicDetailActivity activity;

    DetailCancelFavoriteCallback(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(ManagerFavTopicResult result) {
        if (result == null || !result.isSucceeded()) {
            return;
        }
        activity.topic.post.isFav = false;
        // The guard keeps the shown count from going negative: 5 becomes 4, while 0 stays 0.
        if (activity.topic.post.favNum > 0) {
            activity.topic.post.favNum--;
        }
        activity.favoriteButton.setBackgroundResource(R.drawable.background_topic_button_white);
        activity.favoriteCountText.setText(String.format(activity.getResources().getString(R.string.topic_favorite_count),
                "" + activity.topic.post.favNum));
    }
}
