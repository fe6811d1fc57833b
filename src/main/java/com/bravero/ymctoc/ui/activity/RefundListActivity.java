/*
 * Refund management screen with two tabs, one listing refunds as buyer and one as seller, each a
 * fragment. onCreate styles the title bar and wires back and more buttons before creating the tabs
 * and selecting the first.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.fragment.BuyRefundListFragment;
import com.bravero.ymctoc.ui.fragment.SellRefundListFragment;

/**
 * 退款管理页
 *
 */

public class RefundListActivity extends BaseTabhostActivity {

    /**
     * Tabs take their index from the order they are added, so index 0 is the buyer list.
     */
    private void initTabs() {
        // 买方退款
        addTabItem(getString(R.string.buy_refund), BuyRefundListFragment.class, null);

        // 卖方退款
        addTabItem(getString(R.string.sell_refund), SellRefundListFragment.class, null);
        setTabIndex(0);
    }

    /**
     * Start refund management activity
     *
     */
    public static void startActivity(Context context) {
        // Launches with a plain intent and no extras.
        context.startActivity(new Intent(context, RefundListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(getString(R.string.refund_list_title));
        getTitleBar().setBackgroundColor(Color.WHITE);
        getTitleBar().setTitleColor(R.color.black);
        getTitleBar().setLeftDrawable(R.drawable.back_icon);
        getTitleBar().setRightDrawable(R.drawable.title_bar_more_black);

        getTitleBar().setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                RefundListActivity.this.finish();
            }
        });
        showRightMore(getTitleBar());
        initTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Sets LogonActivity.from to 3 every time this screen returns to the foreground, not only
		// on first creation.
		com.bravero.ymctoc.ui.activity.LogonActivity.from = 3;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
