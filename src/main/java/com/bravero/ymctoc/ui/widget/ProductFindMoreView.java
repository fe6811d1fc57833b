/*
 * Shows a product list as vertically stacked rows of two, with one TwoColumnProductView per pair.
 * setData is the entry point. A null or empty list hides the whole view. Otherwise the old rows
 * are removed and buildColumns pairs the products by index and binds each pair.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;

import java.util.ArrayList;

public class ProductFindMoreView extends LinearLayout {

    /**
     * This field is static, so every instance shares it. It only holds the row count from the
     * latest buildColumns run.
     */
    private static int rowCount = 0;

    private static int paddingLeft;
    private static int paddingRight;
    private static int paddingTop;
    private static int paddingBottom;

    private static int spacing;

    private ArrayList<BaseProduct> products;

    public ProductFindMoreView(Context context) {
        super(context);
        initView();
    }

    public ProductFindMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProductFindMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        setOrientation(VERTICAL);
        paddingRight = 0;
        paddingTop = 0;
        paddingLeft = 0;
        paddingBottom = 0;

        spacing = getContext().getResources().getDimensionPixelOffset(R.dimen.px16);

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    }

    private void buildColumns() {

        // Rounds the row count up. For example, 5 products give 5/2 + 1 = 3 rows, and the last row
        // holds only product 4.
        rowCount = products.size() % 2 == 0 ? products.size() / 2 : products.size() / 2 + 1;

        for (int i = 0; i < rowCount; i++) {
            TwoColumnProductView view = new TwoColumnProductView(this.getContext());

            ProductTwoColumn column = new ProductTwoColumn();

            column.products[0] = products.get(i * 2);

            // With an odd count, the second slot of the last row stays unset.
            if (i * 2 + 1 < products.size()) {
                column.products[1] = products.get(i * 2 + 1);
            }

            view.bindData(column);

            addView(view);
        }
    }

    public void setData(ArrayList<BaseProduct> products) {
        this.products = products;
        if (this.products == null || this.products.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Old rows must be removed first, or each setData call would append to the rows built
        // before.
        removeAllViews();
        buildColumns();
    }

}
