/*
 * Launches a screen whose only content is a ShoppingCartFragment built with newInstance(true) and
 * placed into R.id.container when processLogic runs. The static startActivity helper is the entry
 * point.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.fragment.ShoppingCartFragment;

public class ShoppingCartActivity extends BaseNewActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ShoppingCartActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shoppingcart);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        // The fragment is added in code rather than declared in the layout, and setListener has
        // nothing to wire.
        ShoppingCartFragment fragment = ShoppingCartFragment.newInstance(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }
}
