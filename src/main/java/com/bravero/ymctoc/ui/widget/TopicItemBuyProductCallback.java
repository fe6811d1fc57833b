/*
 * Handles the checkout response for a purchase started from a topic card. It keeps the Context the
 * purchase was started with and uses that one context for both the navigation and the toast, so
 * the target screen opens from the screen where the purchase began.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * A checkout that succeeded opens the order confirmation as a direct purchase; otherwise the
 * server's message is shown.
 */
class TopicItemBuyProductCallback extends ResponseCallbackImpl<CheckoutResult> {

    /** The order type of a purchase made straight from a product, not from the cart. */
    private static final String ORDER_TYPE_DIRECT = "0";

    private final TopicItemView view;
    private final Context context;

    TopicItemBuyProductCallback(TopicItemView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public Object getContextOrFragment() {
        // The stored context, not view.getContext(), is what the base callback receives.
        return context;
    }

    @Override
    public void onSuccess(CheckoutResult result) {
        if (result != null && result.isSucceeded()) {
            UiNavigation.startOrderConfirmActivity(context, result, ORDER_TYPE_DIRECT);
        } else if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
            YmToastUtils.showToast(context, result.serverMsg);
        }
    }
}
