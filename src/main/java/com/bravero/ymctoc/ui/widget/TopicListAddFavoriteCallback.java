/*
 * Pairs a TopicListItemView with the topic the request was sent for; on success it edits that
 * captured topic rather than whatever the row shows now, and hands it back to the row through
 * setData.
 */
package com.bravero.ymctoc.ui.widget;

import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Marks the topic as a favorite, counts one more favorite and redraws the row.
 */
class TopicListAddFavoriteCallback extends ResponseCallbackImpl<ManagerFavTopicResult> {

    private final TopicListItemView view;
    private final Topic topic;

    TopicListAddFavoriteCallback(TopicListItemView view, Topic topic) {
        this.view = view;
        this.topic = topic;
    }

    @Override
    public Object getContextOrFragment() {
        return view.getContext();
    }

    @Override
    public void onSuccess(ManagerFavTopicResult result) {
        // Nothing changes unless the request succeeded.
        if (result != null && result.isSucceeded()) {
            topic.post.isFav = true;
            topic.post.favNum++;
            view.setData(topic);
        }
    }
}
