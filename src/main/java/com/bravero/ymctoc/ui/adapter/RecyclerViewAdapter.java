/*
 * Shows the images of one product in a RecyclerView, one item per image, and every tap opens that
 * product's detail screen. setData supplies the product and the Context used for sizing and
 * navigation, then refreshes. Item size is set twice. onCreateViewHolder sizes it from the screen
 * width, and onBindViewHolder then overwrites that with fixed dp sizes chosen by the image count.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * Built from the application context when the adapter is constructed, so YmApp's instance must
     * already exist.
     */
    private LayoutInflater inflater = LayoutInflater.from(YmApp.getInstance().getApplicationContext());
    /**
     * Both product and context are set only by setData. getItemCount and onCreateViewHolder read
     * them, so setData must run before the view first lays out.
     */
    private Product product;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        WebImageView image;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        // One item per image; a null or empty image list gives 0.
        return product.getImages() != null && product.getImages().size() > 0 ? product.getImages().size() : 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (product != null) {
            if (product.getImages().size() > 0 && product.getImages() != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                // A single image gets a 244×160 dp frame and several images get 120×120 dp each.
                // This replaces the screen-based size set in onCreateViewHolder.
                if (product.getImages().size() == 1) {
                    params.width = DeviceInfoUtils.dip2px(context, 244);
                    params.height = DeviceInfoUtils.dip2px(context, 160);
                    holder.image.setLayoutParams(params);
                } else {
                    params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                    params.width = DeviceInfoUtils.dip2px(context, 120);
                    params.height = DeviceInfoUtils.dip2px(context, 120);
                    holder.image.setLayoutParams(params);
                }
                // Only a non-null URL is loaded into the view.
                if(product.getImages().get(position).getImageUrl()!=null){
                    holder.image.setImageUrl(product.getImages().get(position).getImageUrl());
                }

            }

            holder.image.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Every image opens the same product, passing its id together with its tracing
                    // and tracking values.
                    ProductDetailActivity.startActivity(context, product.getId(), product.tracing, product.tracking );
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_itm, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.image = (WebImageView) view.findViewById(R.id.img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
        // Width and height are both a third of the screen width minus 8 dp. On a 1080 px screen
        // where dip2px turns 8 dp into 24 px, that is 360 − 24 = 336 px.
        params.width = DeviceInfoUtils.getScreenWidth(context) / 3 - DeviceInfoUtils.dip2px(context, 8);
        params.height = DeviceInfoUtils.getScreenWidth(context) / 3 - DeviceInfoUtils.dip2px(context, 8);
        viewHolder.image.setLayoutParams(params);

        return viewHolder;
    }

    /**
     * Stores the product and context, then notifies so the item count is re-read.
     */
    public void setData(Context context, Product product) {
        this.product = product;
        this.context = context;
        notifyDataSetChanged();
    }

}
