/*
 * Lays out products two per row. Flat product lists are packed into ProductTwoColumn pairs, and
 * each pair is bound to a TwoColumnProductView. When more products are appended, the first one
 * fills an empty second slot in the last existing row before any new rows are built.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.ui.widget.TwoColumnProductView;

import java.util.ArrayList;
import java.util.List;

public class TwoColumnAdapter extends YMBaseAdapter<ProductTwoColumn> {

    public TwoColumnAdapter(BaseActivity context) {
        super(context);
    }

    /**
     * Packs products into pairs in order. For example, five products p0 to p4 give [p0,p1],
     * [p2,p3], [p4,null]. A null or empty input gives an empty list.
     */
    private List<ProductTwoColumn> toColumns(List<? extends BaseProduct> products) {
        List<ProductTwoColumn> columns = new ArrayList<ProductTwoColumn>();

        if (products == null || products.isEmpty()) {
            return columns;
        }
        ProductTwoColumn col = null;

        int current = 0;
        for (BaseProduct bp : products) {
            if (current == 0) {
                col = new ProductTwoColumn();
                columns.add(col);
            }
            col.products[current] = bp;

            // add to next column
            current = current + 1;
            // current cycles 0, 1, 0, 1, so a new column object starts on every even index.
            if (current >= 2) {
                current = 0;
            }
        }

        return columns;
    }

    /**
     * 追加商品数据，先补齐最后一行的空位。
     *
     * @param groupProducts
     */
    public void addProductData(List<? extends BaseProduct> groupProducts) {
        // Example: if the last row is [a,null] and the input is [b,c,d], the row becomes [a,b] and
        // toColumns builds [c,d]. The caller's list loses its first element, so it must be
        // modifiable.
        if (getData().size() != 0 && groupProducts != null && groupProducts.size() != 0) {
            ProductTwoColumn bestSellerItem = getData().get(getData().size() - 1);
            if (bestSellerItem.products[1] == null) {
                bestSellerItem.products[1] = groupProducts.get(0);
                groupProducts.remove(0);
            }
        }

        addData(toColumns(groupProducts));
    }

    /**
     * 清空后设置商品数据。
     *
     * @param groupProducts
     */
    public void setProductData(List<? extends BaseProduct> groupProducts) {
        // Clears the existing rows first, so addProductData finds no partial last row to fill.
        getData().clear();
        addProductData(groupProducts);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        ProductTwoColumn columnProduct = getItem(position);
        TwoColumnProductView productView = null;
        // Recycled views are always TwoColumnProductView because this adapter creates no other
        // view type.
        if (convertView == null) {
            productView = new TwoColumnProductView(mContext);
            convertView = productView;
        } else {
            productView = (TwoColumnProductView) convertView;
        }

        productView.bindGrouponData(columnProduct);
        return convertView;
    }
}
