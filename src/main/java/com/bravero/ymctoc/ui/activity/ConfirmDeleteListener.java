/*
 * Positive dialog button that sends the delete request for one of the user's published topics. A
 * loading indicator is shown first and hidden in onFinish, which runs whether the request succeeds
 * or fails. Only a successful response shows the toast and reloads the topics through
 * MyPubTopicActivity.loadTopics.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.DialogInterface;

import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Confirm button of the delete-topic question: deletes the topic and, once it is gone, reloads
 * the list.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    private final MyPubTopicActivity activity;
    /**
     * Id of the topic this dialog was built for, fixed when the dialog is created.
     */
    private final String topicId;

    ConfirmDeleteListener(MyPubTopicActivity activity, String topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showLoadingProgress();
        MyApis.deleteMyPubTopic(topicId, new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public Object getContextOrFragment() {
                return activity;
            }

            @Override
            public void onSuccess(BaseResponse result) {
                if (result != null && result.isSucceeded()) {
                    activity.showToast("删除成功");
                    // Passing true asks for the list to be loaded again, so the deleted topic no
                    // longer shows.
                    MyPubTopicActivity.loadTopics(activity, true);
                }
            }

            @Override
            public void onFinish() {
                activity.hideLoadingProgress();
            }
        });
    }
}
