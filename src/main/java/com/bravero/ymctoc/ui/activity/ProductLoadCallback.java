/*
 * Runs when the product detail request ends: it stores a good product on PublicTopicActivity,
 * always lets initData fill the form, and only then asks for the tag list when the form has no
 * preset tag.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.DetailProductResult;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The product that was just published arrived in full: the product topic form is filled with it;
 * without a preset tag the tags to choose from are loaded.
 */
class ProductLoadCallback extends ResponseCallbackImpl<DetailProductResult> {

    private final PublicTopicActivity activity;
    private final Tag presetTag;

    ProductLoadCallback(PublicTopicActivity activity, Tag presetTag) {
        this.activity = activity;
        this.presetTag = presetTag;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(DetailProductResult result) {
        // A null, unsuccessful or empty answer leaves activity.product as it was.
        if (result != null && result.isSucceeded() && result.product != null) {
            activity.product = result.product;
        }
        // Runs even after a failed load, so the form still shows what it already holds.
        activity.initData();
        // A preset tag means there is no choice to offer, so no tag list is requested.
        if (presetTag == null) {
            activity.loadTags();
        }
    }
}
