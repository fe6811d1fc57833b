package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ProductCategory;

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
        // Attaching to this makes the inflated children direct descendants, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.reorganization_mine_product_catagory,this,true);
        titleView = (TextView)findViewById(R.id.my_reorganization_product_catagory_title);
        productGrid = (GridView)findViewById(R.id.my_reorganization_product_catagory_grid);
    }

    /**
     * data must be non-null. A new adapter is built on every call, so rebinding replaces the grid
     * contents rather than appending to them.
     */
    public void bindData(ProductCategory data){
        ProductGridAdapter adapter = new ProductGridAdapter(context,data.productList);
        productGrid.setAdapter(adapter);
    }
}
