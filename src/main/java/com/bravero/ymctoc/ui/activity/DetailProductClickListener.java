/*
 * Opens the product detail with the product's id, passing its tracing and tracking values along
 * unchanged. A topic without a product ignores the tap.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * The product entry of a product topic: opens the product's detail.
 */
class DetailProductClickListener extends NoDoubleClickListener {

    private final TopicDetailActivity activity;

    DetailProductClickListener(TopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (activity.topic.product != null) {
            ProductDetailActivity.startActivity(activity, activity.topic.product.getId(),
                    activity.topic.product.tracing, activity.topic.product.tracking);
        }
    }
}
