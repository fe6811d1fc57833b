/*
 * Response handler for the add-favorite request of the detail screen. On success it changes the
 * shared topic model, then draws the filled button and formats topic_favorite_count with the new
 * count. A failed or empty response changes nothing.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The topic became a favorite: one more favorite is counted and the button shows it.
 */
class DetailAddFavoriteCallback extends ResponseCallbackImpl<ManagerFavTopicResult> {

    private final TopicDetailActivity activity;

    DetailAddFavoriteCallback(TopicDetailActivity activity) {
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
        activity.topic.post.isFav = true;
        // For example, 4 favorites become 5, and the count text is formatted with "5".
        activity.topic.post.favNum++;
        activity.favoriteButton.setBackgroundResource(R.drawable.background_topic_button_filled);
        activity.favoriteCountText.setText(String.format(activity.getResources().getString(R.string.topic_favorite_count),
                "" + activity.topic.post.favNum));
    }
}
