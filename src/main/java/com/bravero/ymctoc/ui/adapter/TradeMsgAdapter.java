/*
 * Renders a list of transaction notifications and handles taps and long presses on them. Each row
 * shows the message time, its rich-text content, an unread marker and an image picked by the
 * message type. A tap marks the item read and opens the screen for its type. A long press asks for
 * confirmation, then deletes the item on the server and removes it from the local list. Rows read
 * from mListData, held by YMBaseAdapter, and mContext is the hosting BaseActivity, used for
 * navigation, dialogs and the loading indicator.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.YMNotificationApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.TransactionRemind;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.MyAccountActivity;
import com.bravero.ymctoc.ui.activity.OrderDetailActivity;
import com.bravero.ymctoc.ui.activity.RefundDetailActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.richtext.YmRichText;

public class TradeMsgAdapter extends YMBaseAdapter<TransactionRemind> {

    public TradeMsgAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent) {

        // Inflates the row and creates its holder only for a new view; a recycled view already
        // carries its holder in the tag, so the inflate and findViewById calls are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.trade_message_adapter_item, null);
            TradeMsgViewHolder holder = new TradeMsgViewHolder(convertView);
            convertView.setTag(holder);
        }
        TradeMsgViewHolder holder = (TradeMsgViewHolder) convertView.getTag();

        // Both branches set visibility because a recycled row keeps the marker state of the item
        // it showed before.
        if (mListData.get(position).unRead) {
            holder.unreadImageView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadImageView.setVisibility(View.GONE);
        }

        holder.timeTextView.setText(DateTimeUtils.formatDate(mListData.get(position).tradeTime, true));
        holder.contentTextView.setText(mListData.get(position).content);
        // The image source depends on tradMsgType. Bargain rows use the product's main image,
        // order, refund and account rows use the order's first product, and permute rows use the
        // sender's avatar. head_default_150 is the placeholder when the URL is null, and
        // default_avatar_200px is used when the owning object is missing.
        if (mListData.get(position).tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_BARGAIN)) {
            holder.logoImageView.setImageUrl(mListData.get(position).bargainMessage.bargainProduct.mainImage != null ? mListData.get(position).bargainMessage.bargainProduct.mainImage.getImageUrl() : null, R.drawable.head_default_150);
        } else if (mListData.get(position).tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ORDER)) {
            // Checks the order, its product list and the first product's image before reading the
            // URL; if any of them is null, the row falls back to the default avatar.
            if (mListData.get(position).order != null && mListData.get(position).order.bargainProducts != null && mListData.get(position).order.bargainProducts.get(0).mainImage != null) {
                holder.logoImageView.setImageUrl(mListData.get(position).order.bargainProducts!=null ? mListData.get(position).order.bargainProducts.get(0).mainImage.getImageUrl():null, R.drawable.head_default_150);
            } else {
                holder.logoImageView.setImageUrl(null, R.drawable.default_avatar_200px);
            }
        } else if (mListData.get(position).tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_PERMUTE)) {
            if (mListData.get(position).user != null) {
                holder.logoImageView.setImageUrl(mListData.get(position).user.avatar != null ? mListData.get(position).user.avatar.getImageUrl() : null, R.drawable.head_default_150);
            } else {
                holder.logoImageView.setImageUrl(null, R.drawable.default_avatar_200px);
            }
        } else if (mListData.get(position).tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_SYS)) {
            // 系统消息不显示图片
            holder.logoImageView.setImageUrl(null);
        } else if (mListData.get(position).tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ORDER_REFUND) || mListData.get(position).tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ACCOUNT)) {
            if (mListData.get(position).order != null && mListData.get(position).order.bargainProducts != null && mListData.get(position).order.bargainProducts.get(0).mainImage != null) {
                holder.logoImageView.setImageUrl(mListData.get(position).order.bargainProducts!=null ? mListData.get(position).order.bargainProducts.get(0).mainImage.getImageUrl():null, R.drawable.head_default_150);
            } else {
                holder.logoImageView.setImageUrl(null, R.drawable.default_avatar_200px);
            }
        }
        // The listener is reassigned on every bind so the captured position matches the item now
        // shown in this possibly recycled row.
        convertView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                openRemind(position);
            }
        });
        // The item is looked up when the press happens and passed as an object, so deleteRemind
        // later removes it by the object rather than by position.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmDeleteRemind(mListData.get(position));
                // Returning true consumes the long press so the click does not fire.
                return true;
            }
        });
        return convertView;
    }

    /**
     * 打开TransactionRemind通知
     *
     * @param position
     */
    private void openRemind(int position) {
        // Clears the unread flag locally and refreshes the list before navigating, so the marker
        // disappears on return; no server call records the read state here.
        TransactionRemind remind = mListData.get(position);
        remind.unRead = false;
        notifyDataSetChanged();
        // For bargain messages with userType 1, the sender becomes bargainUser only when the
        // sender is the logged-in user; with userType 2, only when the sender is someone else. Any
        // other userType opens nothing.
        if (remind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_BARGAIN)) {
            // 根据userType和通知发送者决定bargainUser
            if (remind.bargainMessage.userType == 1) {
                if (LoginUserManager.getInstance().isCurrentUser(remind.user)) {
                    remind.bargainMessage.bargainUser = remind.user;
                }
                UiNavigation.startBargainTalkActivity(mContext,remind.bargainMessage);
            } else if (remind.bargainMessage.userType == 2) {
                if (!LoginUserManager.getInstance().isCurrentUser(remind.user)) {
                    remind.bargainMessage.bargainUser = remind.user;
                }
                UiNavigation.startBargainTalkActivity(mContext,remind.bargainMessage);
            }
        } else if (remind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ORDER)) {
            OrderDetailActivity.startActivity(mContext , remind.order, false);
        } else if (remind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ORDER_REFUND)) {
            RefundDetailActivity.startRefundDetailActivity(mContext, remind.refundId);
        } else if (remind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_SYS)) {

            // A web page opens, with an empty title, only when the message carries a non-empty
            // urlTrade; otherwise the tap only marks it read.
            if (!TextUtils.isEmpty(remind.urlTrade)) {
                WebViewActivity.startActivity(mContext, "", remind.getUrlTrade());
            }
        } else if (remind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_ACCOUNT)) {
            MyAccountActivity.startActivity(mContext);
        } else if (remind.tradMsgType.equals(TransactionRemind.TradeMsgType.MSG_TRADE_PERMUTE)) {
            // Permute messages open no screen and only show a toast.
            YmToastUtils.showToast(mContext, R.string.permute_cancel);
        }
    }

    /**
     * 弹出TransactionRemind删除confirm dialog
     *
     * @param remind
     */
    private void confirmDeleteRemind(final TransactionRemind remind) {
        // Calling equals on the constant stays false for a null tradMsgType instead of throwing.
        // The flag picks the bargain-specific title and message for the dialog.
        boolean bargainTalkMessage = TransactionRemind.TradeMsgType.MSG_TRADE_BARGAIN.equals(remind.tradMsgType);
        // The cancel button has a null listener, so it only closes the dialog; only OK starts the
        // deletion.
        DialogUtils.showDialog(mContext,
                bargainTalkMessage ? R.string.comment_bargain_dialog_title : R.string.transaction_message_dialog_title,
                bargainTalkMessage ? R.string.comment_bargain_dialog_message : R.string.transaction_message_dialog_message,
                R.string.cancel,
                null,
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRemind(remind);
                    }
                });
    }

    /**
     * 从服务器上删除TransactionRemind,并刷新ListView
     *
     * @param remind
     */
    private void deleteRemind(final TransactionRemind remind) {
        // The loading indicator is shown before the request and hidden again in onFinish.
        mContext.showLoadingProgress();
        YMNotificationApis.delTransactionRemind(remind.id,new ResponseCallbackImpl(BaseResponse.class){
            @Override
            public void onSuccess(Object result) {
                // The cast matches the BaseResponse class passed to the callback's constructor.
                handleDeleteResponse((BaseResponse) result);
            }

            @Override
            public void onFailed(Throwable error,int errorCode) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mContext.hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return mContext;
            }

            // Removes the item by object identity or equality rather than by index, refreshes the
            // list, and tells mOnClearDataListener whether the list is now empty. The response
            // body is not inspected.
            public void handleDeleteResponse(BaseResponse response) {

                mListData.remove(remind);
                notifyDataSetChanged();
                if (mOnClearDataListener != null) {
                    mOnClearDataListener.onRemove(mListData.isEmpty());
                }
            }
        });
    }


    /**
     * Caches the four child views of a row so getMyView can bind data without looking them up
     * again.
     */
    private class TradeMsgViewHolder {
        WebImageView logoImageView;
        TextView timeTextView;
        YmRichText contentTextView;
        ImageView unreadImageView;

        public TradeMsgViewHolder(View view) {
            logoImageView = (WebImageView) view.findViewById(R.id.trade_user_logo);
            timeTextView = (TextView) view.findViewById(R.id.trade_time);
            unreadImageView = (ImageView) view.findViewById(R.id.unread_symbol);
            contentTextView = (YmRichText) view.findViewById(R.id.tv_content);
        }
    }
}
