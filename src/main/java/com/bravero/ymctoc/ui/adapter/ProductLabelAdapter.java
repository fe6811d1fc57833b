/*
 * Shows product attribute values as toggleable labels, where each label's activated state mirrors
 * the value's cacheChecked flag. setData only replaces the list reference and does not call
 * notifyDataSetChanged. A click flips cacheChecked on the value object and updates the same
 * TextView at once, and getData returns that list so the flags can be read back.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.ArrayList;

public class ProductLabelAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ProductAttr.AttrValue> data;

    public ProductLabelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public ArrayList<ProductAttr.AttrValue> getData() {
        return data;
    }

    @Override
    public Object getItem(int position) {
        // With no data, an Integer 0 is returned instead of null.
        return data != null ? data.get(position) : Integer.valueOf(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txView;
        if (convertView == null) {
            // Inflated against the parent without attaching, and the layout root must be a
            // TextView for the cast.
            txView = (TextView) LayoutInflater.from(context).inflate(R.layout.product_label_grid_item, parent, false);
        } else {
            txView = (TextView) convertView;
        }
        final ProductAttr.AttrValue attrValue = data.get(position);

        final TextView clickedLabel = txView;
        if (data != null) {
            txView.setText(attrValue.getName());
            txView.setActivated(attrValue.cacheChecked);
        }

        // toggle the label's checked state on click
        txView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the model, so a recycled view shows the right state, because
                // getView sets activated from cacheChecked.
                attrValue.cacheChecked = !attrValue.cacheChecked;
                clickedLabel.setActivated(attrValue.cacheChecked);
            }
        });

        return txView;
    }

    public void setData(ArrayList<ProductAttr.AttrValue> data) {
        this.data = data;
    }
}
