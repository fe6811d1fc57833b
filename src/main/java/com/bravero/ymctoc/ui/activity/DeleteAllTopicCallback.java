/*
 * Callback for the request that removes the invalid topics from the user's published list. Only a
 * successful response reloads through loadTopics with true. onFinish hides the loading indicator
 * after success and failure alike, so the caller shows it before sending.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The invalid topics were removed: the list reloads from the first page.
 */
class DeleteAllTopicCallback extends ResponseCallbackImpl<BaseResponse> {

    private final MyPubTopicActivity activity;

    DeleteAllTopicCallback(MyPubTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(BaseResponse result) {
        if (result != null && result.isSucceeded()) {
            MyPubTopicActivity.loadTopics(activity, true);
        }
    }

    @Override
    public void onFinish() {
        activity.hideLoadingProgress();
    }
}
