/*
 * Handles the server's answer to publishing or saving a topic on the topic form.
 */
package com.bravero.ymctoc.ui.activity;

import android.text.TextUtils;

import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * A topic was published (or its edit saved): the form closes. Otherwise the publish button
 * works again and the server's message shows.
 */
class TopicPublishCallback extends ResponseCallbackImpl<BaseResponse> {

    private final PublicTopicActivity activity;

    TopicPublishCallback(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(BaseResponse result) {
        // Only a non-null, successful answer closes the form with RESULT_OK; any other answer
        // keeps the user on the form.
        if (result != null && result.isSucceeded()) {
            activity.showToast("发布成功");
            activity.setResult(PublicTopicActivity.RESULT_OK);
            activity.finish();
        } else {
            // The right title-bar button becomes tappable again so the user can retry; a toast
            // appears only when the server sent a message.
            activity.titleBar.getRightButton().setEnabled(true);
            if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                activity.showToast(result.serverMsg);
            }
        }
    }

    @Override
    public void onFailed(Throwable t, int httpStatusCode) {
        // A transport failure also makes the button tappable again.
        activity.titleBar.getRightButton().setEnabled(true);
    }

    @Override
    public void onFinish() {
        // onFinish hides the progress indicator on every outcome, success or failure.
        activity.hideLoadingProgress();
    }
}
