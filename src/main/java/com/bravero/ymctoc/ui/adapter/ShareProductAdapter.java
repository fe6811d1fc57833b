/*
 * Lists products for sharing and lets the user tick up to three of them. Each row shows the image,
 * a name with an optional discount label, and the price split into its whole part and a formatted
 * remainder. Ticks are kept as row positions in checkedPositions, and each change reports the new
 * count to the setOnChooseListener. addAll replaces the products the rows read, and getCheckModels
 * returns the ticked products in list order.
 */
package com.bravero.ymctoc.ui.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 分享选品adapter
 *
 */
public class ShareProductAdapter extends YMBaseAdapter<BaseProduct> {

    private ArrayList<BaseProduct> products = new ArrayList<BaseProduct>();
    /**
     * Stores row positions rather than product objects. bindItem restores each row's tick from
     * this list.
     */
    private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
    /**
     * Called on every tick change with no null check, so it must be set before the user can tick a
     * row.
     */
    private setOnChooseListener chooseListener;


    public ShareProductAdapter(BaseActivity context) {
        super(context);
    }

    public interface setOnChooseListener {
        void chooseSum(String choosesum);
    }

    public void setOnChooseListener(setOnChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * Sorts in place, so checkedPositions itself ends up in ascending order.
     */
    private ArrayList<Integer> getSortedCheckedPositions() {
        Collections.sort(checkedPositions);
        return checkedPositions;
    }

    private void bindItem(final BaseProduct item, final ProductItemHolder holder, final int position) {

        // Reset first because a recycled row view still holds the previous row's checked state.
        holder.chooseBox.setChecked(false);
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (position == checkedPositions.get(i)) {
                holder.chooseBox.setChecked(true);
            }
        }

        holder.productImage.setImageUrl(item.getMainImage().getImageUrl());

        // A corner label is built only when discount info and its type are both present.
        if (item.getProductDiscountInfo() != null && item.getProductDiscountInfo().getType() != null) {
            String productName = "";
            // An empty or null name falls back to the title.
            if (TextUtils.isEmpty(item.getName())) {
                productName = item.getTitle();
            } else {
                productName = item.getName();
            }
            String productDes = "";
            // Each known discount type maps to one label string. Any other type leaves the label
            // empty.
            if (item.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.TIME_LIMITED) {
                productDes = mContext.getString(R.string.common_limit_time);
            } else if (item.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.PRICE_LITMED) {
                productDes = mContext.getString(R.string.common_limit_price);
            } else if (item.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.GROUPON) {
                productDes = mContext.getString(R.string.groupon);
            }

            SpannableString ss = SpanUtils.getCornerSpan(productName, productDes);
            holder.productDesc.setText(ss);
        } else {
            String productName = "";
            if (TextUtils.isEmpty(item.getName())) {
                productName = item.getTitle();
            } else {
                productName = item.getName();
            }
            holder.productDesc.setText(productName);
        }

        // The cast truncates, so a price of 12.5 shows "12" here and PriceUtils formats the rest.
        holder.priceFirst.setText(String.valueOf((int) (item.getPrice())));
        holder.priceLast.setText(PriceUtils.formatPriceWithDecimal(item.getPrice()));

        holder.chooseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled by the time onClick runs, so isChecked gives
                // the new state. With three already ticked, a fourth tick is undone and a toast is
                // shown.
                if (holder.chooseBox.isChecked()) {
                    if (checkedPositions.size() >= 3) {
                        holder.chooseBox.setChecked(false);
                        mContext.showToast("最多选择3个商品");
                    } else {
                        checkedPositions.add(position);
                        chooseListener.chooseSum(checkedPositions.size() + "");
                    }
                } else {
                    // The Integer cast makes remove work by value. Removing position 2 from [5, 2]
                    // leaves [5]; without the cast it would remove index 2.
                    checkedPositions.remove((Integer) position);
                    chooseListener.chooseSum(checkedPositions.size() + "");
                }
            }
        });

        // A tap anywhere on the row goes through the checkbox, so the same three-item limit and
        // listener calls apply.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.chooseBox.performClick();
            }
        });
    }

    public void addAll(ArrayList<BaseProduct> iProductList) {
        if (mListData == null) {
            mListData = new ArrayList<BaseProduct>();
        }
        // Null gives an empty list. Otherwise the existing list's contents are replaced with
        // copies of the given elements.
        if (iProductList == null) {
            products = new ArrayList<BaseProduct>();
        } else {
            products.clear();
            products.addAll(iProductList);
        }
        // the rows are these products (setData keeps a copy, not the list it is given)
        mListData = products;
        notifyDataSetChanged();
    }

    public ArrayList<BaseProduct> getCheckModels() {
        ArrayList<BaseProduct> models = new ArrayList<BaseProduct>();
        for (int i = 0; i < checkedPositions.size(); i++) {
            // With ticks [4, 1] this returns products 1 then 4. The sort runs on every pass but
            // the order stays fixed after the first.
            models.add(products.get(getSortedCheckedPositions().get(i)));
        }
        return models;
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup viewGroup) {
        ProductItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_product, viewGroup, false);
            holder = new ProductItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductItemHolder) convertView.getTag();
        }
        // Rows read mListData, which addAll points at products. The stored positions therefore
        // index the same list that getCheckModels reads.
        final BaseProduct item = mListData.get(position);
        bindItem(item, holder, position);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private static class ProductItemHolder {
        View itemView;
        CheckBox chooseBox;
        WebImageView productImage;
        TextView productDesc;
        TextView priceFirst;
        TextView priceLast;

        ProductItemHolder(View view) {
            itemView = view;
            chooseBox = (CheckBox) view.findViewById(R.id.cb_choose);
            productImage = (WebImageView) view.findViewById(R.id.iv_img);
            productDesc = (TextView) view.findViewById(R.id.tv_desc);
            priceFirst = (TextView) view.findViewById(R.id.tv_price_first);
            priceLast = (TextView) view.findViewById(R.id.tv_price_last);
        }

    }


}
