/*
 * Handles the answer to a request for one topic and fills the edit form from it.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.TopicResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The topic to edit arrived: the form takes its type and is filled with it.
 */
class TopicDetailCallback extends ResponseCallbackImpl<TopicResult> {

    private final PublicTopicActivity activity;

    TopicDetailCallback(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(TopicResult result) {
        // A null answer, a failed answer or one without a topic leaves the form as it is and only
        // shows a toast.
        if (result == null || !result.isSucceeded() || result.topic == null) {
            activity.showToast("话题不存在");
            return;
        }
        // Both fields are set before initTopic runs, so it sees the loaded topic and its type.
        activity.topic = result.topic;
        activity.publicType = result.topic.type;
        activity.initTopic();
    }
}
