/*
 * Lists categories and keeps at most one chosen, stored as options.category in the FilterOptions
 * the subclass supplies. Checked states are computed from that field on every getView, and each
 * tap redraws all cells through notifyDataSetChanged. The category list is copied at construction.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Category cells of the filter panels, a single choice: a tap makes the category the options'
 * category, a tap on the chosen one clears it. The panel gives its current options through
 * getOptions.
 */
abstract class FilterCategoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<Category> categories = new ArrayList<Category>();

    FilterCategoryAdapter(Context context, List<Category> categoryList) {
        this.context = context;
        if (categoryList != null) {
            categories.addAll(categoryList);
        }
    }

    protected abstract FilterOptions getOptions();

    /**
     * Compares by id, so a chosen category held as a different instance still matches. A null
     * chosen category or a null id means nothing is chosen.
     */
    private boolean isChosen(Category category) {
        Category chosen = getOptions().category;
        return chosen != null && chosen.id != null && chosen.id.equals(category.id);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nearby_filter_window_category_radio, parent, false);
        }
        // The inflated layout's root must itself be a CompoundButton, since the whole cell is cast
        // to one.
        CompoundButton button = (CompoundButton) convertView;
        final Category category = categories.get(position);
        button.setText(category.getName());
        button.setChecked(isChosen(category));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chosen category sets null, and tapping another one replaces the
                // choice; the previous choice is not kept anywhere.
                getOptions().category = isChosen(category) ? null : category;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
