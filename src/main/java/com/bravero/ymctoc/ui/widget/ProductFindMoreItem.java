/*
 * Builds one product tile for the find-more list. initView inflates findmore_item into a detached
 * LinearLayout, forces the image to 118 dp square, and fills image, name and formatted price when
 * a product was given. It then adds that layout as the tile's only child. The tile gets 118 dp
 * wide, fill-parent high LayoutParams carrying the caller's right margin.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

/**
 * “发现更多”列表中的单个商品视图
 */
public class ProductFindMoreItem extends LinearLayout {
    private Context context;
    private WebImageView productImage;
    private TextView priceView;
    private TextView titleView;
    private BaseProduct product;
    private int rightMargin = 0;

    /**
     * The XML constructor has no product, so only the layout's own content shows, with right
     * margin 0.
     */
    public ProductFindMoreItem(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initView();
    }

    public ProductFindMoreItem(Context context, BaseProduct product,int rightMargin) {
        super(context);
        this.context = context;
        this.product = product;
        this.rightMargin = rightMargin;
        initView();
    }

    private void initView(){

        LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.findmore_item, null);
        productImage = (WebImageView) layout.findViewById(R.id.product_image);

        LayoutParams params =
                new LayoutParams(DeviceInfoUtils.dip2px(context, 118.0F), DeviceInfoUtils.dip2px(context, 118.0F));
        productImage.setLayoutParams(params);

        priceView = (TextView) layout.findViewById(R.id.product_price);
        titleView = (TextView) layout.findViewById(R.id.product_title);

        if(product!=null){
            productImage.setImageUrl(product.getMainImage().getImageUrl());
            titleView.setText(product.getName());
            // Concatenating with the empty string turns the formatted price into text.
            priceView.setText(""+product.getFormatPrice());
        }

        LayoutParams linearparams =
                new LayoutParams(DeviceInfoUtils.dip2px(context, 118.0F), LayoutParams.FILL_PARENT);   
        linearparams.rightMargin = rightMargin;
        // Set before the tile has a parent; a parent that adds it without explicit params keeps
        // these.
        this.setLayoutParams(linearparams);
        
        addView(layout);
    }

}
