/*
 * Binds a list of YMNotificationMsg into notifications_message_adapter_item rows, reusing inflated
 * rows through a ViewHolder kept in the view's tag. setData keeps the caller's list itself, so
 * removals made on that list show at the next notifyDataSetChanged. Every getView sets each view
 * of the row, choosing branches by whether the notification has a user and a product. A recycled
 * row therefore never keeps what an earlier notification showed. The follow button is the only
 * part that sends a request, through MessagesFragment.addFriend.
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
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.YMNotificationMsg;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.PriceUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

/**
 * Rows of the notification tab: sender (or the title of a system notification), time, text, the
 * product it is about, and for a follow notification a button to add the follower as a friend.
 * Taps and long presses on a row are handled by the fragment's list listeners.
 */
class NotificationAdapter extends BaseAdapter {

    private final MessagesFragment fragment;
    private final Context context;
    /**
     * Starts empty so getCount works before setData. setData may set it to null, which getCount
     * treats as zero rows.
     */
    private ArrayList<YMNotificationMsg> notifications = new ArrayList<YMNotificationMsg>();

    NotificationAdapter(MessagesFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /** Keeps the list itself; the caller calls notifyDataSetChanged. */
    public void setData(ArrayList<YMNotificationMsg> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications == null ? 0 : notifications.size();
    }

    @Override
    public Object getItem(int position) {
        // ItemLongClickListener reaches this through getItemAtPosition and chooses the delete
        // question from the object's class.
        return notifications.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.notifications_message_adapter_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final YMNotificationMsg msg = notifications.get(position);
        // Every field is set on every bind, even to hidden or empty values, because convertView
        // may still show another notification.
        holder.unread.setVisibility(msg.unRead ? View.VISIBLE : View.GONE);
        holder.time.setText(DateTimeUtils.formatDate(msg.notifyTime, true));
        holder.content.setText(msg.content);
        holder.title.setText(msg.getTitile());
        BaseUser user = msg.getUser();
        if (user != null) {
            // A missing avatar image falls back to the default avatar, drawn as a circle like real
            // avatars.
            holder.avatar.setImageUrl(user.avatar == null ? null : user.avatar.getImageUrl(),
                    R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            holder.nickname.setText(user.nickname);
        } else {
            holder.avatar.setImageUrl(null, R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            // A notification with no user shows its title where the nickname goes and uses the
            // default avatar.
            holder.nickname.setText(msg.getTitile());
        }
        BaseProduct goods = msg.getGoods();
        if (goods != null) {
            holder.goodsLayout.setVisibility(View.VISIBLE);
            holder.goodsLogo.setImageUrl(goods.mainImage == null ? null : goods.mainImage.getImageUrl(),
                    R.drawable.head_default_150);
            holder.goodsContent.setText(goods.name);
            // A price of zero or less shows an empty string instead of a formatted zero.
            holder.goodsPrice.setText(goods.getPrice() > 0 ? PriceUtils.formatPrice(goods.getPrice()) : "");
        } else {
            holder.goodsLayout.setVisibility(View.GONE);
        }
        bindFollowButton(holder.followButton, msg);
        return convertView;
    }

    /**
     * Only follow notifications show the button: "friends" or "added" as plain text, or, for a
     * follower not yet followed back, a button that adds the follower as a friend.
     */
    private void bindFollowButton(TextView followButton, YMNotificationMsg msg) {
        final BaseUser user = msg.getUser();
        // Non-follow rows, and follow rows without a user, hide the button and return early. A
        // hidden view cannot be clicked, so a listener left from an earlier bind cannot fire.
        if (msg.type != YMNotificationMsg.NotificationType.FOLLOW || user == null) {
            followButton.setVisibility(View.GONE);
            return;
        }
        followButton.setVisibility(View.VISIBLE);
        // Clearing the listener and the clickable flag first stops a recycled row from keeping an
        // add-friend action for a user who is already a friend or already added;
        // setOnClickListener below makes the view clickable again.
        followButton.setOnClickListener(null);
        followButton.setClickable(false);
        // isFriend is checked before isFollowedByMe, so a user for whom both are true shows
        // between_friend.
        if (user.isFriend()) {
            followButton.setText(R.string.between_friend);
        } else if (user.isFollowedByMe) {
            followButton.setText(R.string.added_friend);
        } else {
            followButton.setText(R.string.add_friend);
            // Once the reply sets user.isFollowedByMe, the next redraw shows added_friend as plain
            // text without this listener.
            followButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    MessagesFragment.addFriend(fragment, user);
                }
            });
        }
    }

    /**
     * Views of one row, looked up once when the row is inflated.
     */
    private static class ViewHolder {
        final WebImageView avatar;
        final TextView nickname;
        final TextView title;
        final TextView time;
        final TextView content;
        final ImageView unread;
        final View goodsLayout;
        final WebImageView goodsLogo;
        final TextView goodsContent;
        final TextView goodsPrice;
        final TextView followButton;

        ViewHolder(View view) {
            avatar = (WebImageView) view.findViewById(R.id.trade_user_logo);
            nickname = (TextView) view.findViewById(R.id.notification_nickname);
            title = (TextView) view.findViewById(R.id.notification_title);
            time = (TextView) view.findViewById(R.id.trade_time);
            content = (TextView) view.findViewById(R.id.tv_content);
            unread = (ImageView) view.findViewById(R.id.unread_symbol);
            goodsLayout = view.findViewById(R.id.goods_layout);
            goodsLogo = (WebImageView) view.findViewById(R.id.goods_logo);
            goodsContent = (TextView) view.findViewById(R.id.goods_content);
            goodsPrice = (TextView) view.findViewById(R.id.goods_price);
            followButton = (TextView) view.findViewById(R.id.follow_btn);
        }
    }
}
