package com.bravero.ymctoc.ui.widget;

import com.bravero.ymctoc.net.model.FilterOptions;

/**
 * onFilterSelecter receives the same FilterOptions instance the popup keeps.
 */
public interface CategoryFilterpopupWindow$onFilterListener {
    void onFilterReset();

    void onFilterSelecter(FilterOptions filterOptions);
}
