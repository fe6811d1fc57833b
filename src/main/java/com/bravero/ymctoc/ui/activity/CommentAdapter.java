/*
 * List adapter for the comments of a topic. It reads the list that TopicCommentActivity owns, and
 * the activity rebuilds the rows through notifyDataSetChanged. getItemViewType picks one of two
 * row layouts from topicCommentType, so a row is only recycled into a layout of the same kind.
 * getView then binds the shared user header and the date, and after that either the text part or
 * the picture part. The ViewHolder is stored as the row's tag and finds every view once; views
 * that a layout lacks stay null, which is why the bind steps check them.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.TopicComment;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

/**
 * The comments of a topic (TopicCommentActivity; not the message centre's
 * ui.adapter.CommentAdapter): a text comment (type 1) or a picture comment (type 2), with who
 * wrote it, whom it answers and when. A picture still being sent shows a progress; one that
 * failed shows a button that offers to send it again.
 */
class CommentAdapter extends BaseAdapter {

    /**
     * getItemViewType returns these values, and they must stay within 0 to getViewTypeCount() - 1
     * because ListView uses them as indexes into its recycler.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_PICTURE = 1;

    private final Context context;
    private final TopicCommentActivity activity;
    /**
     * This is the list passed to setData, not a copy, so changes the activity makes to it show
     * after notifyDataSetChanged; setData keeps it from being null.
     */
    private ArrayList<TopicComment> comments = new ArrayList<TopicComment>();

    CommentAdapter(Context context, TopicCommentActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** Keeps the list itself; the caller calls notifyDataSetChanged. */
    void setData(ArrayList<TopicComment> comments) {
        this.comments = comments == null ? new ArrayList<TopicComment>() : comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a comment's id shifts when a comment above it is removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType can return: text and
        // picture.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 2 is drawn as text, for example 1 or an unknown 3.
        return comments.get(position).topicCommentType == 2 ? TYPE_PICTURE : TYPE_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicComment comment = comments.get(position);
        boolean picture = getItemViewType(position) == TYPE_PICTURE;
        ViewHolder holder;
        // A recycled row always comes from the same view type, so its holder matches the layout
        // chosen here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    picture ? R.layout.topic_comment_pic_left : R.layout.topic_comment_left_txt, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindUser(holder, comment);
        // Every field is set again on each bind because recycled rows still show the values of the
        // comment drawn before.
        holder.date.setText(comment.topicCommentTime);
        if (picture) {
            bindPicture(holder, comment);
        } else if (holder.content != null) {
            holder.content.setText(comment.contentTxt);
        }
        return convertView;
    }

    /**
     * With a receiver that has a nickname, the name reads as author, the reply word, then
     * receiver, for example "A 回复 B". Otherwise it is the author alone, or empty when there is no
     * author.
     */
    private void bindUser(ViewHolder holder, TopicComment comment) {
        final BaseUser user = comment.user;
        String name = user == null ? "" : user.nickname;
        BaseUser receiver = comment.getReceiver();
        if (receiver != null && !TextUtils.isEmpty(receiver.nickname)) {
            name = name + " 回复 " + receiver.nickname;
        }
        holder.username.setText(name);
        // A null URL leaves the default_avatar drawable in place, and the image is drawn as a
        // circle.
        holder.avatar.setImageUrl(user == null || user.avatar == null ? null : user.avatar.getImageUrl(),
                R.drawable.default_avatar, ImageProcesserFactory.ProcessType.CIRCLE);
        // The listener is replaced on every bind, so a recycled row never opens the previous
        // author's profile; a comment without an author clears it.
        holder.avatar.setOnClickListener(user == null ? null : new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserProfileActivity.startActivity(context, user.getId());
            }
        });
    }

    /**
     * Both progress and button are given an explicit visibility because a recycled row keeps the
     * state of the picture shown before.
     */
    private void bindPicture(final ViewHolder holder, TopicComment comment) {
        if (holder.image != null) {
            holder.image.setImageUrl(comment.topicCommentPic == null ? null : comment.topicCommentPic.getImageUrl());
        }
        TopicComment.TopicPicState state = comment.getTopicPicState();
        if (holder.progress != null) {
            holder.progress.setVisibility(state == TopicComment.TopicPicState.TOPIC_PIC_SENDING ? View.VISIBLE : View.GONE);
        }
        if (holder.failButton != null) {
            boolean failed = state == TopicComment.TopicPicState.TOPIC_PIC_FAIL;
            holder.failButton.setVisibility(failed ? View.VISIBLE : View.GONE);
            // Only a failed picture gets a listener. The holder's own button and progress are
            // passed so the resend dialog can switch them directly.
            holder.failButton.setOnClickListener(!failed ? null : new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    activity.showResendDialog(holder.failButton, holder.progress);
                }
            });
        }
    }

    private static class ViewHolder {
        final WebImageView avatar;
        final TextView username;
        final TextView date;
        final TextView content;
        final WebImageView image;
        final ProgressBar progress;
        final ImageButton failButton;

        ViewHolder(View view) {
            avatar = (WebImageView) view.findViewById(R.id.iv_avatar);
            username = (TextView) view.findViewById(R.id.comment_username);
            date = (TextView) view.findViewById(R.id.comment_date);
            content = (TextView) view.findViewById(R.id.comment_info);
            image = (WebImageView) view.findViewById(R.id.comment_image);
            progress = (ProgressBar) view.findViewById(R.id.send_progress_pic);
            failButton = (ImageButton) view.findViewById(R.id.send_action_fail_pic);
        }
    }
}
