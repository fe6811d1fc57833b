/*
 * Lists brands behind a synthetic first entry and writes the selection straight into the
 * FilterOptions the subclass returns, so the panel reads the selection from its options object,
 * not from the adapter. Each cell's checked state is recomputed from options.brands on every
 * getView. Every tap changes that list and calls notifyDataSetChanged to redraw all cells. The
 * brand list is copied at construction, so later changes to the caller's list are not seen.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand cells of the filter panels: a "不限" cell first, then one cell per brand. A tap on a brand
 * adds it to or removes it from the panel's options.brands (matched by id); "不限" empties the list
 * and is shown checked while the list is empty. The panel gives its current options through
 * getOptions.
 */
abstract class FilterBrandAdapter extends BaseAdapter {

    private final Context context;
    private final List<Brand> brands = new ArrayList<Brand>();

    FilterBrandAdapter(Context context, List<Brand> brandList) {
        this.context = context;
        // This entry has id "0" and is never added to options.brands. Position 0 is recognised by
        // its index, not by this id.
        Brand unlimited = new Brand();
        unlimited.id = "0";
        unlimited.name = "不限";
        brands.add(unlimited);
        if (brandList != null) {
            brands.addAll(brandList);
        }
    }

    protected abstract FilterOptions getOptions();

    /**
     * Creates an empty list in the options when they have none, so callers can read and change the
     * selection without null checks. getOptions must not return null.
     */
    private ArrayList<Brand> selectedBrands() {
        FilterOptions options = getOptions();
        if (options.brands == null) {
            options.brands = new ArrayList<Brand>();
        }
        return options.brands;
    }

    /**
     * Matches by id rather than by object, since the selected brands may be other instances than
     * the adapter's. Selected entries with a null id never match, and the result is -1 when the
     * brand is absent.
     */
    private int indexOfSelected(Brand brand) {
        ArrayList<Brand> selected = selectedBrands();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).id != null && selected.get(i).id.equals(brand.id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Brand getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_filter_brand, parent, false);
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.nearby_category_checkbox);
        WebImageView icon = (WebImageView) convertView.findViewById(R.id.brandicon);
        final Brand brand = brands.get(position);
        checkBox.setText(brand.getName());
        if (icon != null) {
            // The first cell never shows an icon, and brands without an icon hide it, so a
            // recycled view does not keep an earlier image.
            if (position > 0 && brand.getIcon() != null) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageUrl(brand.getIcon().getUrl());
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        checkBox.setChecked(position == 0 ? selectedBrands().isEmpty() : indexOfSelected(brand) >= 0);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    selectedBrands().clear();
                } else {
                    int index = indexOfSelected(brand);
                    if (index >= 0) {
                        selectedBrands().remove(index);
                    } else {
                        selectedBrands().add(brand);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
