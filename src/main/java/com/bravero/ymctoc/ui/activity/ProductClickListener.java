/*
 * Opens ProductDetailActivity for the product of the topic held by TopicCommentActivity, reading
 * the topic when tapped rather than when the listener is created.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * The picture of a product topic: opens the product's detail.
 */
class ProductClickListener extends NoDoubleClickListener {

    private final TopicCommentActivity activity;

    ProductClickListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The topic may not be loaded yet, and a post topic has no product; in either case the tap
        // does nothing.
        if (activity.topic != null && activity.topic.product != null) {
            // The product's tracing and tracking values are passed on with its id.
            ProductDetailActivity.startActivity(activity, activity.topic.product.getId(),
                    activity.topic.product.tracing, activity.topic.product.tracking);
        }
    }
}
