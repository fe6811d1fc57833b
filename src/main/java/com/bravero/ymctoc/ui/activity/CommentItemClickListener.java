/*
 * Item click handler for the comment list that chooses between logging in, deleting and replying.
 * A reply is prepared on the activity's shared pendingComment: its receiver and id are set from
 * the tapped comment before the input opens, so the next send targets that comment.
 */
package com.bravero.ymctoc.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.model.TopicComment;

/**
 * A tap on someone else's comment answers it: the next comment goes to that user, as the input's
 * hint says. A logged-out user logs in first; a tap on one's own comment offers to delete it, and
 * the header is left alone.
 */
class CommentItemClickListener implements AdapterView.OnItemClickListener {

    private final TopicCommentActivity activity;

    CommentItemClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Going through the AdapterView lets positions include header rows. Anything that is not a
        // TopicComment is ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof TopicComment)) {
            return;
        }
        TopicComment comment = (TopicComment) item;
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivityForResult(activity, 101);
            return;
        }
        // A comment without an author can be neither answered nor deleted.
        if (comment.user == null) {
            return;
        }
        if (LoginUserManager.getInstance().isCurrentUser(comment.user)) {
            // one's own comment is not answered but offered for deletion
            activity.showDeleteDialog(comment);
            return;
        }
        activity.pendingComment.receiver = comment.user;
        activity.pendingComment.setId(comment.getId());
        // A missing nickname gives a hint with an empty name instead of the text "null".
        String nickname = TextUtils.isEmpty(comment.user.nickname) ? "" : comment.user.nickname;
        activity.commentInput.setHint("回复 " + nickname + ":");
        activity.showCommentInput();
    }
}
