/*
 * Shows the result of a successful payment: the number of orders paid and the amount, with buttons
 * to view the orders, return to the main screen, or share. onCreate injects the @From views, reads
 * the Payment from the intent, starts an async request for share info keyed by the first order's
 * id, and binds the views. The request's result lands in paySuccessInfo, which the share button
 * reads.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.PayApis;
import com.bravero.ymctoc.net.http.response.PaySuccessInfoResult;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

public class OrderPaySuccessActivity extends BaseActivity {

    @From(R.id.title_bar)
    private YmTitleBar titleBar;

    @From(R.id.order_num)
    private TextView orderNumText;

    @From(R.id.order_money)
    private TextView orderMoneyText;

    @From(R.id.order_pay_success_action1)
    private Button action1Button;

    @From(R.id.order_pay_success_action2)
    private Button action2Button;

    @From(R.id.pay_success_share)
    private TextView shareText;

    private Payment payment;
    /**
     * Set only when the request returns a non-null result; until then, or after a failure, it
     * stays null and the share button passes null.
     */
    private PaySuccessInfoResult paySuccessInfo;

    private void requestPaySuccessInfo(String orderId) {
        PayApis.getPaySuccessinfo(orderId, new ResponseCallbackImpl(PaySuccessInfoResult.class) {
            @Override
            public Object getContextOrFragment() {
                return OrderPaySuccessActivity.this;
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((PaySuccessInfoResult) result);
            }

            public void handleResult(PaySuccessInfoResult result) {
                if (result != null) {
                    paySuccessInfo = result;
                }
            }

            @Override
            public void onFailed(Throwable error, int resCode) {

            }
        });
    }

    private String wrapHighlight(String text) {
        // Wraps the text in an HTML font tag so that Html.fromHtml in bindViews renders it in the
        // tag's color.
        return new StringBuffer().append("<font color='0xff3b36'>").append(text).append("</font>").toString();
    }

    private void bindViews() {
        titleBar.setBackgroundColor(Color.WHITE);

        // The resource string carries a "*" placeholder; every "*" is replaced by the wrapped
        // order count, and the result is parsed as HTML.
        String orderNum = getString(R.string.pay_success_order_num).replace("*",
                wrapHighlight(String.valueOf(payment.getOrders().size())));

        orderNumText.setText(Html.fromHtml(orderNum));

        String orderMoney = getString(R.string.pay_success_order_money).replace("*",
                wrapHighlight(String.valueOf(payment.paySum)));
        orderMoneyText.setText(Html.fromHtml(orderMoney));

        action1Button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Several orders open the buy order list; a single order opens its detail. Either
                // way this screen closes, unlike after the other button.
                if (payment.getOrders().size() > 1) {
                    OrderListActivity.startActivity(OrderPaySuccessActivity.this, true);
                } else {
                    OrderDetailActivity.startActivity(OrderPaySuccessActivity.this, (Order) payment.getOrders().get(0), true);
                }
                finish();
            }
        });
        action2Button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens MainActivity with 0 and leaves this screen open.
                MainActivity.startActivity(OrderPaySuccessActivity.this, 0);
            }
        });

        shareText.setClickable(true);
        shareText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ShareActivity.startActivity(OrderPaySuccessActivity.this, paySuccessInfo);
            }
        });

    }

    public static void startActivity(Context context, Payment payment) {
        Intent intent = new Intent(context, OrderPaySuccessActivity.class);
        intent.putExtra("payment", payment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success);

        // Runs after setContentView so the layout holding the @From ids is in place when the
        // fields are injected.
        Injector.inject(this);

        payment = (Payment) getIntent().getSerializableExtra("payment");

        // The payment's order list must be non-empty, since get(0) is used here and in the first
        // action button.
        requestPaySuccessInfo(((Order) payment.getOrders().get(0)).id);

        // bindViews runs without waiting for the request, so shareText can be tapped before
        // paySuccessInfo is set.
        bindViews();

    }
}
