/*
 * Answers the add-favorite request that TopicItemView starts; it holds the view, not a topic, and
 * on success edits whatever topic the view has bound at that moment and binds it again.
 */
package com.bravero.ymctoc.ui.widget;

import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Marks the bound topic as a favorite, counts one more favorite and redraws the card.
 */
class TopicItemAddFavoriteCallback extends ResponseCallbackImpl<ManagerFavTopicResult> {

    private final TopicItemView view;

    TopicItemAddFavoriteCallback(TopicItemView view) {
        this.view = view;
    }

    @Override
    public Object getContextOrFragment() {
        return view.getContext();
    }

    @Override
    public void onSuccess(ManagerFavTopicResult result) {
        // A null or failed result leaves the card unchanged.
        if (result != null && result.isSucceeded() && view.topic != null) {
            view.topic.post.isFav = true;
            view.topic.post.favNum++;
            view.bindData(view.topic);
        }
    }
}
