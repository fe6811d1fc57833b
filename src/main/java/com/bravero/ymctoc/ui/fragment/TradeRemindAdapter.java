package com.bravero.ymctoc.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.TransactionRemind;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

/**
 * Rows of the trade reminder tab: a picture of what the reminder is about, its time, its text and
 * an unread dot. Taps and long presses are handled by the fragment's list listeners.
 */
class TradeRemindAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<TransactionRemind> reminds = new ArrayList<TransactionRemind>();

    TradeRemindAdapter(MessagesFragment fragment, Context context) {
        this.context = context;
    }

    /** Keeps the list itself; the caller calls notifyDataSetChanged. */
    public void setData(ArrayList<TransactionRemind> reminds) {
        this.reminds = reminds;
    }

    @Override
    public int getCount() {
        return reminds == null ? 0 : reminds.size();
    }

    @Override
    public Object getItem(int position) {
        return reminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trade_message_adapter_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TransactionRemind remind = reminds.get(position);
        holder.unread.setVisibility(remind.unRead ? View.VISIBLE : View.GONE);
        holder.time.setText(DateTimeUtils.formatDate(remind.tradeTime, true));
        holder.content.setText(remind.content);
        holder.logo.setImageUrl(logoUrl(remind), R.drawable.head_default_150);
        return convertView;
    }

    /**
     * A bargain shows its product, an order or refund the order's first product, a permute the
     * sender; anything else the default picture.
     */
    private String logoUrl(TransactionRemind remind) {
        if (remind.tradMsgType == TransactionRemind.TradeMsgType.MSG_TRADE_BARGAIN) {
            if (remind.bargainMessage != null && remind.bargainMessage.bargainProduct != null
                    && remind.bargainMessage.bargainProduct.mainImage != null) {
                return remind.bargainMessage.bargainProduct.mainImage.getImageUrl();
            }
        } else if (remind.tradMsgType == TransactionRemind.TradeMsgType.MSG_TRADE_PERMUTE) {
            if (remind.user != null && remind.user.avatar != null) {
                return remind.user.avatar.getImageUrl();
            }
        } else if (remind.order != null && remind.order.bargainProducts != null
                && !remind.order.bargainProducts.isEmpty()
                && remind.order.bargainProducts.get(0).mainImage != null) {
            return remind.order.bargainProducts.get(0).mainImage.getImageUrl();
        }
        return null;
    }

    private static class ViewHolder {
        final WebImageView logo;
        final TextView time;
        final TextView content;
        final ImageView unread;

        ViewHolder(View view) {
            logo = (WebImageView) view.findViewById(R.id.trade_user_logo);
            time = (TextView) view.findViewById(R.id.trade_time);
            content = (TextView) view.findViewById(R.id.tv_content);
            unread = (ImageView) view.findViewById(R.id.unread_symbol);
        }
    }
}
