/*
 * A row view that inflates a layout holding two product views and fills them from one two-column
 * product entry, hiding the second view when that slot is empty.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;

public class BackgroundItemView extends LinearLayout {
    public BackgroundItemView(Context context) {
        this(context, null);
    }

    public BackgroundItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing true attaches the inflated children to this view, which is why the product views
        // can be looked up on this.
        LayoutInflater.from(context).inflate(R.layout.background_product_item, this, true);
        productView1 = (ProductViewForBackground) findViewById(R.id.productView1);
        productView2 = (ProductViewForBackground) findViewById(R.id.productView2);
    }

    private ProductViewForBackground productView1;
    private ProductViewForBackground productView2;

    /**
     * Expects products to have at least two slots. The first is always bound. A null second slot
     * makes the second view INVISIBLE, which keeps its space in the layout instead of collapsing
     * it.
     */
    public void bindData(ProductTwoColumn data) {
        productView1.bindData(data.products[0]);
        if (data.products[1] == null) {
            productView2.setVisibility(INVISIBLE);
        } else {
            productView2.setVisibility(VISIBLE);
            productView2.bindData(data.products[1]);
        }
    }
}
