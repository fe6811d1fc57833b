/*
 * Shows notification messages tied to products. Each row shows the product thumbnail in the avatar
 * slot, the message title in the nickname field, an official-account icon, a relative time,
 * rich-text content and an unread dot. Tapping a message that has a product marks it read locally,
 * redraws the list and opens the product detail screen. A long press asks for confirmation, then
 * sends a delete request to the server. Only after the server reports success is the message
 * removed from mListData and mOnClearDataListener told whether the list is now empty. A loading
 * indicator covers the request from its start until onFinish.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.YMNotificationApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.YMNotificationMsg;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;
import com.bravero.ymsdk.widget.richtext.YmRichText;

public class CommentAdapter extends YMBaseAdapter<YMNotificationMsg> {

    /**
     * Looks up the row's child views once, when the row is inflated, so recycled rows skip
     * repeated findViewById calls.
     */
    private static class MessageViewHolder {
        View itemView;
        WebImageView avatar;
        TextView nickname;
        TextView time;
        YmRichText content;
        TextView unreadCount;
        ImageView unreadSymbol;
        View separateLine;
        View separateLayout;

        public MessageViewHolder(View itemView) {
            this.itemView = itemView;

            avatar = (WebImageView) itemView.findViewById(R.id.iv_user_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            unreadCount = (TextView) itemView.findViewById(R.id.item_tv_unread_count);
            unreadSymbol = (ImageView) itemView.findViewById(R.id.iv_unread_symbol);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            content = (YmRichText) itemView.findViewById(R.id.tv_content);
            separateLine = itemView.findViewById(R.id.view_separate_line);
            separateLayout = itemView.findViewById(R.id.ll_separate);
        }
    }

    public CommentAdapter(BaseActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * The image is set only when a product exists. A product without a main image passes a null
     * URL with no extra processing.
     */
    private void bindProduct(BaseProduct product, MessageViewHolder holder) {
        if (product != null) {
            holder.avatar.setImageUrl(product.mainImage == null ? null : product.mainImage.getThumb_url(), 0, ImageProcesserFactory.ProcessType.NONE);
        }
    }

    /**
     * Official accounts get the icon at the right end of the nickname; other users have all
     * compound drawables cleared. A null user leaves the drawables as they were.
     */
    private void bindUser(BaseUser user, MessageViewHolder holder) {
        if (user != null) {
            if (user.isOfficialAccount()) {
                holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.official_icon, 0);
            } else {
                holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private void bindMessage(final YMNotificationMsg message, MessageViewHolder holder) {
        BaseUser user = message.getUser();
        final BaseProduct product = message.getGoods();
        bindProduct(message.goods, holder);
        bindTitle(message.getTitile(),user, holder);
        bindUnread(message,holder);
        bindUser(user, holder);
        holder.time.setText(DateTimeUtils.periodBetween(message.notifyTime));
        holder.content.setText(message.content);
        // The tap does nothing for a message without a product. Marking it read changes only the
        // local object, and the redraw then hides its unread dot.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (product != null) {
                    message.unRead = false;
                    notifyDataSetChanged();
                    ProductDetailActivity.startActivity(mContext, product.id, product.tracing, product.tracking, false, null, true);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(message);
                // Returning true consumes the long press, so the click listener does not also fire
                // and open the product.
                return true;
            }
        });
    }

    private void bindTitle(String message, BaseUser user, MessageViewHolder holder) {
        holder.nickname.setText(message);
    }

    /**
     * Only the OK button deletes; the cancel button has no listener and just closes the dialog.
     */
    private void showDeleteDialog(final YMNotificationMsg message) {
        DialogUtils.showDialog(mContext, R.string.comment_message_dialog_title,
                R.string.comment_message_dialog_message,
                R.string.cancel,
                null,
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessage(message);
                    }
                });
    }

    private void deleteMessage(final YMNotificationMsg message) {
        // Shown before the request starts and hidden in onFinish.
        mContext.showLoadingProgress();
        YMNotificationApis.delTransactionRemind(message.id, new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // Removes the message by object identity from the base class's list, then redraws.
                mListData.remove(message);
                notifyDataSetChanged();
                if (mOnClearDataListener != null) {
                    // Passes true when the last message has just been removed, for example when
                    // deleting the only message.
                    mOnClearDataListener.onRemove(mListData.isEmpty());
                }
            }

            @Override
            public Object getContextOrFragment() {
                return mContext;
            }

            // On failure the list is left as it was, so the message stays visible.
            @Override
            public void onFailed(Throwable error, int code) {
            }

            @Override
            public void onFinish() {
                // Hiding the indicator here covers both the success path and the failure path.
                super.onFinish();
                mContext.hideLoadingProgress();
            }
        });
    }

    private void bindUnread(final YMNotificationMsg message, MessageViewHolder holder) {
        // INVISIBLE keeps the dot's space, so the text does not shift when a message becomes read.
        if (message.unRead) {
            holder.unreadSymbol.setVisibility(View.VISIBLE);
        } else {
            holder.unreadSymbol.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // Reads the base class's mListData directly, so the position must be valid for that list.
        final YMNotificationMsg msg = mListData.get(position);

        bindMessage(msg, holder);

        return convertView;
    }
}
