/*
 * Hands the form's tag, topic and typed text over to PublicTopicMuPub, then closes this form, so
 * only the newly opened screen carries on.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * "Choose another product" on a product topic: opens the list of the user's products, whose pick
 * opens a new form; this one closes.
 */
class ProductSelectClickListener extends NoDoubleClickListener {

    private final PublicTopicActivity activity;

    ProductSelectClickListener(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The text typed so far is passed on, so it is not lost when the product changes.
        PublicTopicMuPub.startActivity(activity, activity.tag, activity.topic,
                activity.productContentEdit.getText().toString());
        // Closed after starting the other screen, so back from the product list does not return to
        // this stale form.
        activity.finish();
    }
}
