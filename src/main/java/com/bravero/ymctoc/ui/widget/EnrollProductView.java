/*
 * Shows one ExerciseProduct as an item card. Each constructor inflates a fixed layout and looks up
 * its child views once, and fillDataToView then writes the title, price, image and counts into
 * them.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ExerciseProduct;
import com.bravero.ymsdk.widget.image.WebImageView;

public class EnrollProductView extends FrameLayout {
    TextView titleView, priceView, favNumView,commentNumView,browNumView;
    WebImageView image;
    LinearLayout container;

    public EnrollProductView(Context context) {
        super(context);
        initView();
    }

    public EnrollProductView(Context context, AttributeSet attrs){
        super(context,attrs);
        initView();
    }

    public EnrollProductView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        initView();
    }

    /**
     * Inflates into this frame itself, so bindViews must come after it.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_enroll_item, this);
        bindViews();
    }

    private void bindViews() {
        container = (LinearLayout) findViewById(R.id.ernoll_linearlayout);
        titleView = (TextView) findViewById(R.id.product_title);
        priceView = (TextView) findViewById(R.id.product_price);
        favNumView = (TextView) findViewById(R.id.product_fav_num_enroll);
        image = (WebImageView) findViewById(R.id.product_image);
        commentNumView=(TextView) findViewById(R.id.product_commment_num_enroll);
        browNumView=(TextView) findViewById(R.id.product_brow_num_enroll);
    }

    /**
     * Expects a non-null product, and each call overwrites the previous values.
     */
    public void fillDataToView(ExerciseProduct product){
        titleView.setText(product.getTitle());
        // Puts a yen sign in front of the formatted price.
        priceView.setText("¥" + product.getFormatPrice());
        // Without a main image, the image view keeps whatever it showed before.
        if(product.getMainImage() != null) {
            image.setImageUrl(product.getMainImage().getImageUrl());
        }
        // The counts become text by string concatenation.
        favNumView.setText(product.getFavNum()+"");
        browNumView.setText(product.getBrowNum()+"");
        commentNumView.setText(product.getCommentNum()+"");
    }
}
