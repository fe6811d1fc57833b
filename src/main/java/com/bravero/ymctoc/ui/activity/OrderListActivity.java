/*
 * Shows a tabbed list of the user's buy or sell orders, filtered by order state. onCreate reads
 * the order type from the launch extras, sets up the title bar, then builds four tabs through
 * initTabHost. Each tab is an OrderListFragment given the same type and a different state filter.
 * startActivity is the entry point that packs the type into the intent.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.fragment.OrderListFragment;

public class OrderListActivity extends BaseTabhostActivity {
    public static final int TYPE_BUY = 0;
    public static final int TYPE_SELL = 1;

    private int orderType = TYPE_BUY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "buy" extra holds TYPE_BUY or TYPE_SELL, not a boolean; with no extras or no
            // such key the type stays TYPE_BUY, so buy orders are listed.
            orderType = bundle.getInt("buy", TYPE_BUY);
        }
        getTitleBar().setTitle(orderType == TYPE_BUY ? R.string.buy_orders : R.string.sell_orders);
        getTitleBar().setLeftDrawable(R.drawable.back_icon);
        getTitleBar().setTitleColor(R.color.black);
        getTitleBar().setBackgroundColor(Color.WHITE);
        getTitleBar().setRightDrawable(R.drawable.title_bar_more_black);
        getTitleBar().setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        showRightMore(getTitleBar());
        initTabHost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets a static field on LogonActivity each time this screen comes to the front.
        LogonActivity.from = 3;
    }

    public static void startActivity(Context context, boolean isBuy) {
        Intent intent = new Intent(context, OrderListActivity.class);
        // Maps true to TYPE_BUY (0) and false to TYPE_SELL (1), the values onCreate reads back
        // from the "buy" key.
        intent.putExtra("buy", isBuy ? TYPE_BUY : TYPE_SELL);
        context.startActivity(intent);
    }

    public void initTabHost() {
        // Clears any earlier tabs first, so calling this again rebuilds the four tabs instead of
        // appending a second set.
        if (radioGroup.getChildCount() > 0 || tabItems.size() > 0) {
            radioGroup.removeAllViews();
            tabItems.clear();
        }
        setSeperateDrawable(null);
        Bundle bundle = new Bundle();
        bundle.putInt("order_type", orderType);
        // A null state is what the "all" tab passes, unlike the three state tabs below.
        bundle.putSerializable("order_state", null);
        addTabItem(getString(R.string.all), OrderListFragment.class, bundle);

        // Each tab gets a fresh Bundle, so each tab's arguments are a separate object holding its
        // own state.
        bundle = new Bundle();
        bundle.putInt("order_type", orderType);
        bundle.putSerializable("order_state", Order.OrderState.READY_TO_PAY);
        addTabItem(getString(R.string.state_waiting_pay), OrderListFragment.class, bundle);

        bundle = new Bundle();
        bundle.putInt("order_type", orderType);
        bundle.putSerializable("order_state", Order.OrderState.READY_TO_SEND_GOODS);
        addTabItem(getString(R.string.state_waitting_send_good), OrderListFragment.class, bundle);

        bundle = new Bundle();
        bundle.putInt("order_type", orderType);
        bundle.putSerializable("order_state", Order.OrderState.WAITING_TO_RECEIVE_GOODS);
        addTabItem(getString(R.string.state_waitting_receive_good), OrderListFragment.class, bundle);

        // Selects the first tab, the one added with a null state.
        setTabIndex(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
