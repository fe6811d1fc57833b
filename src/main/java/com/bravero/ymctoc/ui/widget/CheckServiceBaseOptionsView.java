/*
 * Stacks one CheckServiceBaseOptionsItemView per ProductAttr vertically, with the px40 dimension
 * as the gap after every item except the last. setData rebuilds the stack, or hides the view for a
 * null or empty list. isSelectOk reports whether every attribute has a selection. The item views
 * write selections into the same ProductAttr objects held here, so getData and isSelectOk reflect
 * the user's clicks without extra wiring.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.ArrayList;

public class CheckServiceBaseOptionsView extends LinearLayout {
    /**
     * Static, so both values are shared by every instance; buildItems assigns each one before
     * reading it.
     */
    private static int rowCount;
    private static int itemMargin;

    private ArrayList<ProductAttr> attrs;

    public CheckServiceBaseOptionsView(Context context) {
        super(context);
        init();
    }

    public CheckServiceBaseOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckServiceBaseOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    private void bindItem(final CheckServiceBaseOptionsItemView baseOption, ProductAttr attr) {
        baseOption.setData(attr);
    }

    private void buildItems() {
        // Here rowCount is the number of attributes, one item view each, not a count of check box
        // rows.
        rowCount = attrs.size();

        for (int i = 0; i < rowCount; i++) {
            CheckServiceBaseOptionsItemView baseOption = new CheckServiceBaseOptionsItemView(getContext());

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (i == rowCount - 1) {
                itemMargin = 0;
            } else {
                itemMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px40);
            }
            params.setMargins(0, 0, 0, itemMargin);
            bindItem(baseOption, attrs.get(i));

            addView(baseOption, params);
        }
    }

    public ArrayList<ProductAttr> getData() {
        return attrs;
    }

    /**
     * False for a null or empty list, so an absent option set never counts as complete. Otherwise
     * it returns false as soon as any attribute lacks a selected value.
     */
    public boolean isSelectOk() {
        if (attrs == null || attrs.isEmpty()) {
            return false;
        }

        for (ProductAttr attr : attrs) {
            if (attr.getSelectAttrValue() == null) {
                return false;
            }
        }
        return true;
    }

    public void setData(ArrayList<ProductAttr> attrs) {
        this.attrs = attrs;
        if (this.attrs == null || this.attrs.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            removeAllViews();
            buildItems();
        }
    }
}
