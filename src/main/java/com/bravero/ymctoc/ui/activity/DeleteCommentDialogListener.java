/*
 * Item click handler for the delete-comment choice list, bound to one comment. Choosing the first
 * entry sends the delete request. On success the comment leaves the activity's shared list, the
 * adapter is refreshed and the topic's comment count is lowered and shown. The loading indicator
 * is hidden in onFinish whatever the outcome.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.GoodsCommentApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.TopicComment;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * The delete-comment question: 0 deletes the comment, which then leaves the list; 1 cancels.
 */
class DeleteCommentDialogListener implements AdapterView.OnItemClickListener {

    private final TopicCommentActivity activity;
    private final TopicComment comment;

    DeleteCommentDialogListener(TopicCommentActivity activity, TopicComment comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any position other than 0, including the cancel entry, does nothing here.
        if (position != 0) {
            return;
        }
        activity.showLoadingProgress();
        GoodsCommentApis.deleteTopicComment(comment.getId(), new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public Object getContextOrFragment() {
                return activity;
            }

            @Override
            public void onSuccess(BaseResponse result) {
                if (result != null && result.isSucceeded()) {
                    activity.comments.remove(comment);
                    activity.refreshComments();
                    // The count never goes below zero: 5 becomes 4, while at 0 it is left alone
                    // and the header is not redrawn.
                    if (activity.topic != null && activity.topic.post != null && activity.topic.post.commentNum > 0) {
                        activity.topic.post.commentNum--;
                        activity.showTopicInfo();
                    }
                    YmToastUtils.showToast(activity, R.string.del_comment_success);
                } else {
                    YmToastUtils.showToast(activity, R.string.del_comment_fail);
                }
            }

            @Override
            public void onFinish() {
                activity.hideLoadingProgress();
            }
        });
    }
}
