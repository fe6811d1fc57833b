package com.bravero.ymctoc.ui.widget;

import com.bravero.ymctoc.net.model.FilterOptions;

/**
 * Callbacks from the filter popup: onFilterSelecter is called on confirm with the edited options,
 * and onFilterReset is called on reset.
 */
public interface NearbyFilterPopupWindow$onFilterListener {

	public abstract void onFilterSelecter(FilterOptions options);

    public abstract void onFilterReset();

}
