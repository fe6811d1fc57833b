package com.bravero.ymctoc.ui.util;

import android.text.TextUtils;

import com.bravero.ymctoc.liequnet.api.CheckoutApis;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * "Buy now": checks a product out directly, without the shopping cart, and opens the order
 * confirmation with the result.
 */
public class BizierCheckout {

    /** The order type the confirmation screen gets for a direct purchase. */
    private static final String ORDER_TYPE_DIRECT = "0";

    public static void buyProduct(BaseActivity activity, Product product, int amount, String specId,
                                  Runnable onFinished) {
        buyProduct(activity, product, amount, specId, null, onFinished);
    }

    /**
     * Checks out amount pieces of the product (in the given spec, as part of the groupon when
     * grouponId is set). onFinished runs on the main thread when the request is done, whatever
     * its result.
     */
    public static void buyProduct(final BaseActivity activity, Product product, int amount, String specId,
                                  String grouponId, final Runnable onFinished) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setCount(amount);
        item.setSelectSpecId(specId);
        item.grouponId = grouponId;
        activity.showLoadingProgress();
        CheckoutApis.buyProduct(item, new ResponseCallbackImpl<CheckoutResult>(CheckoutResult.class) {
            @Override
            public void onSuccess(CheckoutResult result) {
                activity.hideLoadingProgress();
                if (result != null && result.isSucceeded()) {
                    UiNavigation.startOrderConfirmActivity(activity, result, ORDER_TYPE_DIRECT);
                } else if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                    YmToastUtils.showToast(activity, result.serverMsg);
                }
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                activity.hideLoadingProgress();
            }

            @Override
            public void onFinish() {
                if (onFinished != null) {
                    onFinished.run();
                }
            }

            @Override
            public Object getContextOrFragment() {
                return activity;
            }
        });
    }
}
