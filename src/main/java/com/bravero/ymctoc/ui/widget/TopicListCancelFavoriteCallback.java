/*
 * Holds the row and the topic the request was sent for; on success it edits that captured topic
 * and gives it back to the row through setData.
 */
package com.bravero.ymctoc.ui.widget;

import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Clears the topic's favorite, counts one favorite less (never below 0) and redraws the row.
 */
class TopicListCancelFavoriteCallback extends ResponseCallbackImpl<ManagerFavTopicResult> {

    private final TopicListItemView view;
    private final Topic topic;

    TopicListCancelFavoriteCallback(TopicListItemView view, Topic topic) {
        this.view = view;
        this.topic = topic;
    }

    @Override
    public Object getContextOrFragment() {
        return view.getContext();
    }

    @Override
    public void onSuccess(ManagerFavTopicResult result) {
        if (result != null && result.isSucceeded()) {
            topic.post.isFav = false;
            // Guarded so that a count of 0 stays 0; a count of 5 becomes 4.
            if (topic.post.favNum > 0) {
                topic.post.favNum--;
            }
            view.setData(topic);
        }
    }
}
