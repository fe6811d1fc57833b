/*
 * A LinearLayout that wraps an inflated product card, sizes the card's image as a square of about
 * half the screen width, and fills the image, formatted price and name from a Product through
 * setProduct.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class PermuteProductItem extends LinearLayout {

    private Context context;
    private WebImageView productImage;
    private TextView priceView;
    private TextView titleView;

    public PermuteProductItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PermuteProductItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        // Inflated with no parent, so the layout_ attributes on the layout's root are dropped, and
        // addView below gives the card default LinearLayout parameters.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.sure_permute_product_item, null);

        // The screen width minus dip2px(context, 35), halved with integer division. Example: 1080
        // and 105 give (1080 - 105) / 2 = 487 pixels, used for both sides of the image.
        int itemWidth = (DeviceInfoUtils.getScreenWidth(context) - DeviceInfoUtils.dip2px(context, 35)) / 2;

        productImage = (WebImageView) linearLayout.findViewById(R.id.permute_product_image);

        LinearLayout.LayoutParams image_param = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        image_param.topMargin = DeviceInfoUtils.dip2px(context, 8);
        image_param.bottomMargin = DeviceInfoUtils.dip2px(context, 7);
        image_param.leftMargin = DeviceInfoUtils.dip2px(context, 8);
        image_param.rightMargin = DeviceInfoUtils.dip2px(context, 8);
        image_param.width = itemWidth;
        productImage.setLayoutParams(image_param);
        Log.i("imageViewParam====", "" + itemWidth);
        Log.i("info====", "" + productImage.getLayoutParams().width);

        priceView = (TextView) linearLayout.findViewById(R.id.permute_product_price);
        titleView = (TextView) linearLayout.findViewById(R.id.permute_product_title);
        addView(linearLayout);
    }

    public void setProduct(Product product) {
        if (product != null) {
            // A non-null product must carry a main image, because it is dereferenced without a
            // check. A null product leaves the previous content on screen.
            productImage.setImageUrl(product.getMainImage().getImageUrl());
            priceView.setText(PriceUtils.formatPrice(product.getPrice()));
            titleView.setText(product.getName());
        }
    }

}
