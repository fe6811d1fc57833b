/*
 * Inflates a layout with a title and a product grid into this LinearLayout, then fills the grid
 * with one square product image per entry of a ProductCategory. Each of the three constructors
 * ends in the three-argument one, which inflates and looks up the child views. A caller then calls
 * bindData, which builds a new ProductGridAdapter and replaces the grid's adapter on each call.
 * The adapter sizes each cell from the grid's column width, and a tap on a cell opens the detail
 * screen of that cell's product.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.ProductCategory;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class ProductCatagoryView extends LinearLayout {

    private GridView productGrid;
    private TextView titleView;
    private String[] tabNames = new String[]{"购物车","购买订单","我的发布","卖出订单"};
    private int currentTab = 0;
    private Context context;

    public ProductCatagoryView(Context context) {
        this(context,null);
    }

    public ProductCatagoryView(Context context,AttributeSet attributeSet){
        this(context,attributeSet,0);
    }

    public ProductCatagoryView(Context context,AttributeSet attributeSet,int defStyle){
        super(context,attributeSet,defStyle);
        this.context = context;
        // The layout is attached to this view, so the findViewById lookups just below only find
        // its children once this inflate has run.
        LayoutInflater.from(context).inflate(R.layout.reorganization_mine_product_catagory,this,true);
        titleView = (TextView)findViewById(R.id.my_reorganization_product_catagory_title);
        productGrid = (GridView)findViewById(R.id.my_reorganization_product_catagory_grid);
    }

    public void bindData(ProductCategory data){
        // data must not be null; a null productList becomes an empty list in the adapter, so the
        // grid then shows no cells.
        ProductGridAdapter adapter = new ProductGridAdapter(context,data.productList);
        productGrid.setAdapter(adapter);
    }

    /**
     * One square picture per product, the product's main image; a tap opens the product.
     */
    static class ProductGridAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<BaseProduct> products;

        ProductGridAdapter(Context context, ArrayList<BaseProduct> products) {
            this.context = context;
            // Substituting an empty list lets getCount, getItem and getView work without null
            // checks.
            this.products = products != null ? products : new ArrayList<BaseProduct>();
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public BaseProduct getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids name slots, not products, and change when the
            // list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid only hands back views this adapter created, and they are all WebImageView,
            // so the cast holds.
            WebImageView imageView = (WebImageView) convertView;
            if (imageView == null) {
                imageView = new WebImageView(context);
                // Using the column width for both sides makes each cell square; the cast requires
                // the parent to be a GridView.
                int size = ((GridView) parent).getColumnWidth();
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            final BaseProduct product = products.get(position);
            if (product.getMainImage() != null) {
                imageView.setImageUrl(product.getMainImage().getImageUrl());
            }
            // The listener is set again on every bind so a recycled view opens the product now at
            // this position, held in the final local.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetailActivity.startActivity(context, product.getId(), product.tracing, product.tracking);
                }
            });
            return imageView;
        }
    }
}
