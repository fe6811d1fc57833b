/*
 * Lists products for picking one. Each row shows a product's image, formatted price and title.
 * Tapping the row's select button hands that product to the MyPubSelectListener given at
 * construction. getCount and getItem treat a list not yet set through setData as empty, and
 * getView reuses row views through a holder kept in each view's tag.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.List;

public class PublicMyPubAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setData is called. setData does not call notifyDataSetChanged, so the list
     * refreshes only when that is called separately.
     */
    private List<BaseProduct> products;

    private MyPubSelectListener selectListener;

    public PublicMyPubAdapter(Context context, MyPubSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return products != null ? products.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow row order and change when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        PublicMyPubProductItemHolder holder;

        // Only a fresh row is inflated and searched for its child views. A recycled row gets its
        // cached views back from the holder in its tag.
        if (view == null) {
            view = LinearLayout.inflate(context, R.layout.public_my_pub_item, null);
            holder = new PublicMyPubProductItemHolder();
            view.setTag(holder);

            holder.productImage = (WebImageView) view.findViewById(R.id.product_image);
            holder.productPrice = (TextView) view.findViewById(R.id.product_price);
            holder.productTitle = (TextView) view.findViewById(R.id.product_title);
            holder.selectBtn = (TextView) view.findViewById(R.id.select_btn);

        } else {
            holder = (PublicMyPubProductItemHolder) view.getTag();
        }

        // Reached only when getCount was above zero, which means products is non-null here.
        final BaseProduct product = products.get(pos);
        holder.productImage.setImageUrl(product.getMainImage().getImageUrl());
        holder.productPrice.setText(PriceUtils.formatPrice(product.getPrice()));
        holder.productTitle.setText(product.getTitle());
        // A new listener is attached on every bind. A recycled row's button therefore selects the
        // product it shows now, not the one it was first bound to.
        holder.selectBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                selectListener.select(product);
            }
        });

        return view;
    }

    public void setData(List<BaseProduct> products) {
        this.products = products;
    }

    /**
     * Receives the product whose select button was tapped.
     */
    public interface MyPubSelectListener {
        public void select(BaseProduct product);
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row.
     */
    public static class PublicMyPubProductItemHolder {
        public WebImageView productImage;
        public TextView productPrice;
        public TextView productTitle;
        public TextView selectBtn;
    }

}
