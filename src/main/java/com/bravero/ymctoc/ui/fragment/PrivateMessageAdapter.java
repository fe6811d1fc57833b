/*
 * Binds a list of PrivateMessage into message_item rows, with one ViewHolder per inflated row kept
 * in its tag. setData keeps the caller's list itself, so the adapter shows whatever that list
 * holds at the next notifyDataSetChanged. Every bind sets the unread dot, time, text, nickname,
 * avatar and avatar listener, so recycled rows carry nothing over. The avatar is the only view
 * with its own click action; row taps are left to the list view.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.PrivateMessage;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

/**
 * Rows of the private message tab, one per chat: the other user, the latest message, its time and
 * an unread dot. A tap on the avatar opens the user's profile; taps and long presses on the row
 * are handled by the fragment's list listeners.
 */
class PrivateMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Empty until setData; a null list from setData counts as zero rows.
     */
    private ArrayList<PrivateMessage> messages = new ArrayList<PrivateMessage>();

    PrivateMessageAdapter(MessagesFragment fragment, Context context) {
        this.context = context;
    }

    /** Keeps the list itself; the caller calls notifyDataSetChanged. */
    public void setData(ArrayList<PrivateMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its ViewHolder once; recycled rows take it from the tag instead of
        // calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PrivateMessage message = messages.get(position);
        // final so the avatar listener below can use it. Because a new listener is set on every
        // bind, the tap opens the profile of the user bound at that moment, not a user from an
        // earlier use of the view.
        final BaseUser user = message.getUser();
        holder.unread.setVisibility(message.unRead ? View.VISIBLE : View.GONE);
        holder.time.setText(DateTimeUtils.formatDate(message.time, true));
        holder.content.setText(message.content);
        if (user != null) {
            holder.nickname.setText(user.nickname);
            holder.avatar.setImageUrl(user.avatar == null ? null : user.avatar.getImageUrl(),
                    R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            // NoDoubleClickListener drops a second tap within a second, so a double tap opens the
            // profile once.
            holder.avatar.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    UserProfileActivity.startActivity(context, user.getId());
                }
            });
        } else {
            // Without a user the row shows an empty name, the default circular avatar and no
            // avatar listener, so a recycled row cannot open an earlier user's profile.
            holder.nickname.setText("");
            holder.avatar.setImageUrl(null, R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            holder.avatar.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Views of one message_item row, looked up once when the row is inflated.
     */
    private static class ViewHolder {
        final WebImageView avatar;
        final TextView nickname;
        final TextView time;
        final TextView content;
        final ImageView unread;

        ViewHolder(View view) {
            avatar = (WebImageView) view.findViewById(R.id.iv_user_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            time = (TextView) view.findViewById(R.id.tv_time);
            content = (TextView) view.findViewById(R.id.tv_content);
            unread = (ImageView) view.findViewById(R.id.iv_unread_symbol);
        }
    }
}
