/*
 * Answers the cancel-favorite request of TopicItemView; it works on the topic bound when the
 * response arrives and binds it again so the card shows the new state.
 */
package com.bravero.ymctoc.ui.widget;

import com.bravero.ymctoc.net.http.response.ManagerFavTopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Clears the bound topic's favorite, counts one favorite less (never below 0) and redraws the
 * card.
 */
class TopicItemCancelFavoriteCallback extends ResponseCallbackImpl<ManagerFavTopicResult> {

    private final TopicItemView view;

    TopicItemCancelFavoriteCallback(TopicItemView view) {
        this.view = view;
    }

    @Override
    public Object getContextOrFragment() {
        return view.getContext();
    }

    @Override
    public void onSuccess(ManagerFavTopicResult result) {
        if (result != null && result.isSucceeded() && view.topic != null) {
            view.topic.post.isFav = false;
            // Guarded so that a count already at 0 stays 0 instead of going to -1.
            if (view.topic.post.favNum > 0) {
                view.topic.post.favNum--;
            }
            view.bindData(view.topic);
        }
    }
}
