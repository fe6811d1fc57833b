/*
 * A product card that inflates productview_for_background into itself. bindData then fills in the
 * thumbnail, the title, a fixed sale badge and the price with a ¥ prefix, all taken from a
 * BaseProduct.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymsdk.widget.image.WebImageView;

public class ProductViewForBackground extends RelativeLayout {

    private WebImageView productImage;
    private TextView title;
    private WebImageView saleSymbol;
    private TextView price;

    public ProductViewForBackground(Context context) {
        this(context, null);
    }

    public ProductViewForBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so inflation and view lookup happen once per
     * instance.
     */
    public ProductViewForBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.productview_for_background, this, true);
        productImage = (WebImageView) findViewById(R.id.product_thumanail_imageview);
        title = (TextView) findViewById(R.id.product_title_textview);
        saleSymbol = (WebImageView) findViewById(R.id.sale_symbol_imageview);
        price = (TextView) findViewById(R.id.product_price_textview);
    }

    /**
     * The product and its mainImage must be non-null. The badge is always the same sale_symbol
     * drawable, whatever the product.
     */
    public void bindData(BaseProduct product) {
        productImage.setImageUrl(product.mainImage.getImageUrl());
        title.setText(product.title);
        saleSymbol.setImageResource(R.drawable.sale_symbol);
        price.setText("¥" + product.getFormatPrice());
    }

}
