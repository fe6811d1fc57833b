/*
 * Renders refunds, one row each. A row shows the product's name, image, price and refunded count,
 * the refund date, state and requested amount, and the other party's nickname and avatar. The
 * isSeller flag, fixed at construction, picks that party: the seller's profile when true, the
 * buyer's when false. The list comes from setRefundList, and rows reuse inflated views through a
 * holder kept in each view's tag.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseRefund;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.List;

public class RefundListAdapter extends BaseAdapter {

    /**
     * Null until setRefundList is called; getCount and getItem then report an empty list.
     * setRefundList does not notify, so callers refresh the list themselves.
     */
    private List<BaseRefund> refunds;
    private Context context;
    private boolean isSeller;

    public RefundListAdapter(Context context, boolean isSeller) {
        this.context = context;
        this.isSeller = isSeller;
    }

    @Override
    public int getCount() {
        return refunds != null ? refunds.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return refunds != null ? refunds.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        return (refunds != null) ? refunds.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RefundItemHolder holder;
        // Fetched before any view work. This relies on getCount having been positive, so refunds
        // is non-null.
        final BaseRefund item = refunds.get(position);
        // Inflating and looking up child views happens only for a fresh row. The holder stored in
        // its tag is what later calls read back.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.refund_list_item,
                    null);
            holder = new RefundItemHolder();
            convertView.setTag(holder);

            holder.productName = (TextView) convertView
                    .findViewById(R.id.product_name);
            holder.itemPic = (WebImageView) convertView
                    .findViewById(R.id.refund_item_pic);
            holder.refundDate = (TextView) convertView
                    .findViewById(R.id.refund_date);
            holder.refundState = (TextView) convertView
                    .findViewById(R.id.refund_state);
            holder.refundSum = (TextView) convertView
                    .findViewById(R.id.refund_sum);
            holder.sellerNickName = (TextView) convertView
                    .findViewById(R.id.seller_nick_name);
            holder.refundPrice = (TextView) convertView
                    .findViewById(R.id.refund_price);
            holder.refundCount = (TextView) convertView
                    .findViewById(R.id.refund_count);
            holder.sellerAvatar = (WebImageView) convertView.findViewById(R.id.seller_avater);

        }

        // Runs for both fresh and recycled rows. For a fresh row it returns the holder stored just
        // above.
        holder = (RefundItemHolder) convertView.getTag();

        holder.productName.setText(item.getRefundProduct().name);

        holder.itemPic
                .setImageUrl(item.getRefundProduct().mainImage.getImageUrl());

        holder.refundDate.setText(DateTimeUtils.formatDate(item.getTime()));

        holder.refundState.setText(item.getStateStr());

        // The formatted sum is appended to a fixed label ending in a yen sign.
        holder.refundSum.setText("申请退款金额 ¥" + item.getFormatRefundSum());

        holder.refundPrice.setText("¥"
                + item.getRefundProduct().getFormatPrice());

        // The count follows a multiplication sign, so a count of 2 shows as "×2".
        holder.refundCount.setText("×" + item.getCount());

        // The sellerNickName and sellerAvatar views show whichever party isSeller selects, not
        // only the seller.
        if (isSeller) {
            holder.sellerNickName.setText(item.getSeller().nickname);
            // The avatar loads only when the profile has one. It passes default_avatar_70px and
            // the CIRCLE process type to setImageUrl.
            if (item.getSeller().avatar != null) {
                holder.sellerAvatar.setImageUrl(item.getSeller().avatar.getImageUrl(), R.drawable.default_avatar_70px, ImageProcesserFactory.ProcessType.CIRCLE);
            }
        } else {
            holder.sellerNickName.setText(item.getBuyer().nickname);
            if (item.getBuyer().avatar != null) {
                holder.sellerAvatar.setImageUrl(item.getBuyer().avatar.getImageUrl(), R.drawable.default_avatar_70px, ImageProcesserFactory.ProcessType.CIRCLE);
            }
        }

        return convertView;
    }

    public void setRefundList(List<BaseRefund> refunds) {
        this.refunds = refunds;
    }

    /**
     * Caches the row's child views so each inflated row is searched only once.
     */
    private class RefundItemHolder {
        public WebImageView itemPic;
        public TextView productName;
        public TextView refundDate;
        public TextView refundState;
        public TextView refundSum;
        public TextView refundPrice;
        public TextView refundCount;
        public TextView sellerNickName;
        public WebImageView sellerAvatar;
    }
}
