/*
 * Shows settlement and withdrawal records as two fragment tabs under a white title bar whose back
 * button finishes the screen. onCreate runs the base onCreate first, styles the title bar that the
 * base class provides, and then calls initTabhost.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.fragment.SettlementFragment;
import com.bravero.ymctoc.ui.fragment.WithdrawFragment;

public class AccountDetailActivity extends BaseTabhostActivity {

    public void initTabhost(){
        addTabItem(getString(R.string.settlement), SettlementFragment.class,null);
        addTabItem(getString(R.string.withdraw_title), WithdrawFragment.class,null);
        // Tab indexes follow the order of the addTabItem calls, so 0 opens the settlement tab.
        setTabIndex(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRightMore(getTitleBar());
        getTitleBar().setTitle(getString(R.string.balance_payment_record));
        getTitleBar().setBackgroundColor(0xFFFFFFFF);
        getTitleBar().setTitleColor(R.color.black);
        getTitleBar().setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        initTabhost();
    }
}
