/*
 * A click handler that checks in order for a bound product and a login, then passes a quantity of
 * 1 and the product's spec id to TopicItemView.buyProduct.
 */
package com.bravero.ymctoc.ui.widget;

import android.view.View;

import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Buy button of a product topic: buys one piece of the product's spec; a logged-out user is sent
 * to log in first. Nothing happens while no product topic is bound.
 */
class TopicItemBuyClickListener extends NoDoubleClickListener {

    private final TopicItemView view;

    TopicItemBuyClickListener(TopicItemView view) {
        this.view = view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (view.topic == null || view.topic.product == null) {
            return;
        }
        // Login is checked after the product, so without a product a logged-out user is not sent
        // to log in.
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivity(view.getContext());
            return;
        }
        view.buyProduct(view.getContext(), 1, view.topic.product.getSpecId());
    }
}
