/*
 * Lays out two product cards side by side from one layout and binds a product to each card.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;

public class NearbyTwoColumnView extends LinearLayout {

    private NearbyProductViewItem leftItem;

    private NearbyProductViewItem rightItem;

    public NearbyTwoColumnView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.nearby_two_column_view, this, true);
        leftItem = (NearbyProductViewItem) findViewById(R.id.nearby_two_column_left_item);
        rightItem = (NearbyProductViewItem) findViewById(R.id.nearby_two_column_right_item);
    }

    /**
     * Both products must be non-null, since each card's bindData reads the product's main image
     * directly.
     */
    public void bindData(BaseProduct leftProduct, BaseProduct rightProduct) {
    	leftItem.bindData(leftProduct);
    	rightItem.bindData(rightProduct);
    }

}
