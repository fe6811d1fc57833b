/*
 * Cell showing the two products of a pair. bindData puts each product in its item and makes an
 * empty slot invisible while keeping its space. setOnclick, which must run after bindData, then
 * adds the detail-page click to each slot that has a product.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.SuerPermute;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * One cell of the permute confirmation grid: the two products of a SuerPermute side by side. A
 * pair whose second product is missing shows the first one alone.
 */
public class SuerPermuteView extends LinearLayout {

    private final Activity activity;
    private final PermuteProductItem firstItem;
    private final PermuteProductItem secondItem;
    /**
     * The bound pair. setOnclick reads it, so setOnclick does nothing before bindData.
     */
    private SuerPermute suerPermute;

    public SuerPermuteView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(HORIZONTAL);
        firstItem = new PermuteProductItem(activity);
        secondItem = new PermuteProductItem(activity);
        addView(firstItem);
        addView(secondItem);
    }

    public void bindData(SuerPermute suerPermute) {
        this.suerPermute = suerPermute;
        // Binding null stores null but keeps what the items showed before, so a later setOnclick
        // adds no clicks.
        if (suerPermute == null) {
            return;
        }
        firstItem.setProduct(suerPermute.products[0]);
        // INVISIBLE rather than GONE keeps the slot's space, so each product stays in its own
        // position.
        firstItem.setVisibility(suerPermute.products[0] != null ? View.VISIBLE : View.INVISIBLE);
        secondItem.setProduct(suerPermute.products[1]);
        secondItem.setVisibility(suerPermute.products[1] != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Makes each product of the pair open its product detail when tapped.
     */
    public void setOnclick() {
        if (suerPermute == null) {
            return;
        }
        // Each item gets a listener only when its product is not null.
        setProductClick(firstItem, suerPermute.products[0]);
        setProductClick(secondItem, suerPermute.products[1]);
    }

    private void setProductClick(PermuteProductItem item, final Product product) {
        if (product == null) {
            return;
        }
        item.setClickable(true);
        item.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The product is captured when setOnclick runs, so after a rebind setOnclick must
                // be called again.
                ProductDetailActivity.startActivity(activity, product.getId(), product.tracing, product.tracking);
            }
        });
    }
}
