/*
 * Lays search results out two to a row. setProducts stores the products, and buildColumns groups
 * them into ProductTwoColumn pairs, one pair per list row, which getView binds into a
 * TwoColumnProductView. The refreshData flag, set by isRefreshData, controls rebinding. When it is
 * true every getView call binds. When it is false a recycled view is rebound only if its tag holds
 * a different pair.
 */
package com.bravero.ymctoc.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.ui.widget.TwoColumnProductView;

import java.util.ArrayList;

/**
 * 搜索适配器
 */
public class SearchAdapter extends BaseAdapter {
    /**
     * The source list; columns is derived from it and is what the list rows show.
     */
    private ArrayList<Product> products = new ArrayList<Product>();
    private ArrayList<ProductTwoColumn> columns = new ArrayList<ProductTwoColumn>();
    private Context context;
    private boolean refreshData = true;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds pairs from scratch, so the pair objects are new after every call.
     */
    private void buildColumns() {
        columns.clear();
        int index = 0;
        ProductTwoColumn column = null;
        for (BaseProduct product : products) {
            if (index == 0) {
                column = new ProductTwoColumn();
                columns.add(column);
            }
            // Five products give pairs [p0,p1], [p2,p3] and [p4,–]. With an odd count, the last
            // pair's second slot is never assigned here.
            column.products[index] = product;
            index++;
            if (index >= 2) {
                index = 0;
            }
        }
    }

    /**
     * Empties only the rows and leaves products as it is. A later setProducts(null) rebuilds the
     * same rows from the kept list.
     */
    public void clearData() {
        if (columns != null) {
            columns.clear();
        }
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int position) {
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductTwoColumn columnProduct = columns.get(position);

        boolean newWidget = convertView == null;
        if (newWidget) {
            convertView = new TwoColumnProductView(context);
        }

        if (refreshData) {
            ((TwoColumnProductView)convertView).bindData(columnProduct);
            convertView.setTag(columnProduct);
        } else {
            if (newWidget) {
                ((TwoColumnProductView)convertView).bindData(columnProduct);
                convertView.setTag(columnProduct);
            } else {
                Object oldProduct = convertView.getTag();
                // This is a reference comparison. After buildColumns creates new pairs, every
                // recycled row rebinds even when the products are the same.
                if (oldProduct != columnProduct) {
                    ((TwoColumnProductView) convertView).bindData(columnProduct);
                    convertView.setTag(columnProduct);
                }

            }
        }

        return convertView;
    }

    public void isRefreshData(boolean refresh) {
        refreshData = refresh;
    }

    /**
     * A null argument keeps the current list but still regroups it. Neither path calls
     * notifyDataSetChanged.
     */
    public void setProducts(ArrayList<Product> originProducts) {
        if (originProducts != null) {
            products = originProducts;
        }
        buildColumns();
    }
}
