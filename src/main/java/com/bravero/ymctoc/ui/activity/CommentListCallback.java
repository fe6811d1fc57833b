/*
 * Response handler for one comments request, created with the offset that request asked for. On
 * success it stores the returned topic on the activity and redraws the header. It then merges the
 * comments into the activity's shared list and refreshes the adapter.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.TopicCommentResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * A page of the topic's comments with the topic: the topic is shown in the list header; the page
 * from offset 0 replaces the comments, later pages are appended. A topic that no longer exists
 * shows the empty view.
 */
class CommentListCallback extends ResponseCallbackImpl<TopicCommentResult> {

    private final TopicCommentActivity activity;
    /**
     * Offset of the requested page; 0 marks a reload from the top.
     */
    private final int start;

    CommentListCallback(TopicCommentActivity activity, int start) {
        this.activity = activity;
        this.start = start;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(TopicCommentResult result) {
        if (result == null || !result.isSucceeded()) {
            return;
        }
        // Only the empty view is set here; comments that were already loaded stay in the list.
        if (result.topic == null) {
            activity.commentListView.setEmptyView(activity.createEmptyView());
            return;
        }
        activity.topic = result.topic;
        activity.showTopicInfo();
        // Clearing before addAll keeps a reload from duplicating every comment.
        if (start == 0) {
            activity.comments.clear();
        }
        if (result.comments != null) {
            activity.comments.addAll(result.comments);
        }
        activity.refreshComments();
    }

    @Override
    public void onFinish() {
        activity.hideLoadingProgress();
        activity.commentListView.onRefreshComplete();
    }
}
