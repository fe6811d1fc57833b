/*
 * Turns a tap on "pay" into opening the order pay screen. processClickPay(Context, Order) first
 * checks whether the order carries a coupon id. Without one it pays the order alone. With one it
 * asks the server which orders share that coupon, and when the server returns both a notice and a
 * non-empty list, it pays that list only after the user confirms the notice. Both entry points end
 * in payOrders, which sends only order ids to refreshOrderPayment and opens the pay screen with
 * the payment the server returns. Every request shows the host's loading progress first and hides
 * it in both the success and the failure callbacks.
 */
package com.bravero.ymctoc.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.net.http.response.OrdersResult;
import com.bravero.ymctoc.net.http.response.PaymentResult;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.ArrayList;

/**
 * The "pay" button of unpaid orders. An order bought with a coupon that it shares with other
 * orders is paid together with them, after the server's notice is confirmed. The payment is
 * refreshed from the server before the pay screen opens.
 */
public class OrderCouponHelper {

    /**
     * Does nothing for a null order. The coupon request passes the coupon id, the order id and the
     * pay action. A failed or unsuccessful reply ends silently once the progress is hidden.
     */
    public static void processClickPay(final Context context, final Order order) {
        if (order == null) {
            return;
        }
        // A missing coupon or an empty coupon id skips the server round trip, and the order is
        // paid as a one-element list.
        if (order.getCoupon() == null || TextUtils.isEmpty(order.getCoupon().getId())) {
            ArrayList<Order> orders = new ArrayList<Order>();
            orders.add(order);
            payOrders(context, orders);
            return;
        }
        showProgress(context);
        OrderApis.getOrdersAboutCoupon(order.getCoupon().getId(), order.getId(), OrderApis.CouponAction.pay,
                new ResponseCallbackImpl<OrdersResult>(OrdersResult.class) {
                    @Override
                    public void onSuccess(OrdersResult result) {
                        hideProgress(context);
                        if (result == null || !result.isSucceeded()) {
                            return;
                        }
                        final ArrayList<Order> orders = result.getOrders();
                        // Without a notice there is nothing to confirm, and without orders there
                        // is nothing to pay together, so either case falls back to the tapped
                        // order alone. For example, a message with an empty list still pays just
                        // this order.
                        if (TextUtils.isEmpty(result.getServerMsg()) || orders == null || orders.isEmpty()) {
                            ArrayList<Order> single = new ArrayList<Order>();
                            single.add(order);
                            payOrders(context, single);
                        } else {
                            // Cancel has no listener, so it only closes the dialog. OK pays the
                            // list exactly as the server returned it, not the tapped order
                            // separately.
                            DialogUtils.showDialog(context, null, result.getServerMsg(),
                                    context.getString(R.string.cancel), null,
                                    context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            payOrders(context, orders);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        hideProgress(context);
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return context;
                    }
                });
    }

    /**
     * Pays the orders of a merged payment.
     */
    public static void processClickPay(Context context, Payment payment) {
        if (payment == null || payment.orders == null || payment.orders.isEmpty()) {
            return;
        }
        // Copies payment.orders into a new ArrayList because payOrders takes an ArrayList; the
        // payment's own list is left as it is.
        payOrders(context, new ArrayList<Order>(payment.orders));
    }

    /**
     * Asks the server for the current payment of the orders and opens the pay screen with it.
     */
    private static void payOrders(final Context context, ArrayList<Order> orders) {
        // Each order is reduced to a fresh Order that holds only its id, so the request carries
        // ids and none of the other order fields.
        ArrayList<Order> ids = new ArrayList<Order>();
        for (Order order : orders) {
            Order o = new Order();
            o.setId(order.getId());
            ids.add(o);
        }
        showProgress(context);
        OrderApis.refreshOrderPayment(ids, new ResponseCallbackImpl<PaymentResult>(PaymentResult.class) {
            @Override
            public void onSuccess(PaymentResult result) {
                hideProgress(context);
                // A null result, an unsuccessful result or a missing payment stops here. The
                // server's message is toasted only when it is present, so a null result or an
                // empty message fails without any notice.
                if (result == null || !result.isSucceeded() || result.payment == null) {
                    if (result != null && !TextUtils.isEmpty(result.getServerMsg())) {
                        YmToastUtils.showToast(context, result.getServerMsg());
                    }
                    return;
                }
                // The pay screen is started only from an Activity context; with any other context
                // the refreshed payment is dropped without a message. The false flag is passed to
                // startOrderPayActivity as it stands.
                if (context instanceof Activity) {
                    UiNavigation.startOrderPayActivity((Activity) context, result.payment, false);
                }
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                hideProgress(context);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }
        });
    }

    /**
     * Progress is shown only when the context is a BaseActivity, and other contexts get no
     * indicator. hideProgress makes the same check, so the two calls stay paired.
     */
    private static void showProgress(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingProgress();
        }
    }

    private static void hideProgress(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideLoadingProgress();
        }
    }
}
