/*
 * Lays out two product cells side by side and fills them from a ProductTwoColumn pair. The first
 * cell is always bound from products[0]. The second is bound from products[1] or hidden when that
 * slot is null. The overloads differ only in the item binder they call: plain, with label and
 * original-price flags, or groupon. Some overloads also set a top margin on both cells.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;

public class TwoColumnProductView extends RelativeLayout {
    /**
     * Both cells come from the inflated layout. Every bindData overload uses them, so none of the
     * overloads may run before initView.
     */
    private TwoColumnProductViewItem firstItem, secondItem;

    public TwoColumnProductView(Context context) {
        super(context);
        initView();
    }

    public TwoColumnProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TwoColumnProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_two_column_product_view, this, true);
        firstItem = (TwoColumnProductViewItem) findViewById(R.id.product1);
        secondItem = (TwoColumnProductViewItem) findViewById(R.id.product2);
    }

    public void bindData(ProductTwoColumn productTwoColumn) {
        // Reads products[0] and products[1] without a length check, so the array must have at
        // least two slots, and slot 0 must be non-null.
        firstItem.bindData(productTwoColumn.products[0]);
        if (productTwoColumn.products[1] != null) {
            secondItem.setVisibility(View.VISIBLE);
            secondItem.bindData(productTwoColumn.products[1]);
        } else {
            // INVISIBLE rather than GONE keeps the empty second cell's space in the layout, so the
            // first cell keeps its position when a row holds a single product.
            secondItem.setVisibility(View.INVISIBLE);
        }
    }

    public void bindData(ProductTwoColumn productTwoColumn, int margin) {
        firstItem.bindData(productTwoColumn.products[0]);
        ((MarginLayoutParams) firstItem.getLayoutParams()).topMargin = margin;
        firstItem.requestLayout();
        if (productTwoColumn.products[1] != null) {
            ((MarginLayoutParams) secondItem.getLayoutParams()).topMargin = margin;
            secondItem.requestLayout();
            secondItem.setVisibility(View.VISIBLE);
            secondItem.bindData(productTwoColumn.products[1]);
        } else {
            secondItem.setVisibility(View.INVISIBLE);
        }
    }

    public void bindData(ProductTwoColumn productTwoColumn, int margin, boolean isGroupon, boolean isShowOriPrice) {
        // Combines the margin handling of the two-argument overload with the label and
        // original-price flags passed to each item.
        firstItem.bindData(productTwoColumn.products[0], isGroupon, isShowOriPrice);
        ((MarginLayoutParams) firstItem.getLayoutParams()).topMargin = margin;
        firstItem.requestLayout();
        if (productTwoColumn.products[1] != null) {
            ((MarginLayoutParams) secondItem.getLayoutParams()).topMargin = margin;
            secondItem.requestLayout();
            secondItem.setVisibility(View.VISIBLE);
            secondItem.bindData(productTwoColumn.products[1], isGroupon, isShowOriPrice);
        } else {
            secondItem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *
     * @param productTwoColumn 数据源
     * @param isGroupon 是否显示优惠标签
     * @param isShowOriPrice 是否显示原价，无业务优惠不显示
     */
    public void bindData(ProductTwoColumn productTwoColumn, boolean isGroupon, boolean isShowOriPrice) {
        firstItem.bindData(productTwoColumn.products[0], isGroupon, isShowOriPrice);
        if (productTwoColumn.products[1] != null) {
            secondItem.setVisibility(View.VISIBLE);
            secondItem.bindData(productTwoColumn.products[1], isGroupon, isShowOriPrice);
        } else {
            secondItem.setVisibility(View.INVISIBLE);
        }
    }

    public void bindGrouponData(ProductTwoColumn productTwoColumn) {
        // The items switch into groupon mode, which changes how titles, labels and stock tips are
        // shown. The empty-second-slot rule stays the same.
        firstItem.bindGrouponData(productTwoColumn.products[0]);
        if (productTwoColumn.products[1] != null) {
            secondItem.setVisibility(View.VISIBLE);
            secondItem.bindGrouponData(productTwoColumn.products[1]);
        } else {
            secondItem.setVisibility(View.INVISIBLE);
        }
    }
}
