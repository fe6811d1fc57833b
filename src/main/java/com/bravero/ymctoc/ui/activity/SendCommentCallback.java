/*
 * Handles the answer to sendComment of TopicCommentActivity. Success clears the image token, the
 * reply target and the input hint, counts one more comment on the topic and reloads the list from
 * the top. Both an unsuccessful answer and a network failure call markSendingFailed, and only the
 * network failure shows a toast.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * A comment was sent: the picture and the person answered are forgotten, the topic counts one
 * comment more and the comments reload. A failed send marks the pictures being sent as failed.
 */
class SendCommentCallback extends ResponseCallbackImpl<IdResult> {

    private final TopicCommentActivity activity;

    SendCommentCallback(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(IdResult result) {
        // A null or unsuccessful answer counts as a failure, but without a toast.
        if (result == null || !result.isSucceeded()) {
            activity.markSendingFailed();
            return;
        }
        YmToastUtils.showToast(activity, R.string.send_comment_success);
        // Cleared so the next comment does not carry the picture just sent.
        activity.mImageToken = null;
        // Reset so the next comment is not a reply to the same person.
        activity.pendingComment.receiver = null;
        activity.pendingComment.setId(null);
        activity.commentInput.setHint("说点什么吧… 140个字以内");
        activity.clearPictureCache();
        if (activity.topic != null && activity.topic.post != null) {
            // The count goes up locally and is redrawn without reloading the topic.
            activity.topic.post.commentNum++;
            activity.showTopicInfo();
        }
        // Reloads the comments as a pull-down would, so the new comment appears.
        activity.onListPullDown(activity.commentListView);
    }

    @Override
    public void onFailed(Throwable t, int httpStatusCode) {
        activity.markSendingFailed();
        YmToastUtils.showToast(activity, R.string.send_comment_fail_retry);
    }

    @Override
    public void onFinish() {
        activity.hideLoadingProgress();
    }
}
