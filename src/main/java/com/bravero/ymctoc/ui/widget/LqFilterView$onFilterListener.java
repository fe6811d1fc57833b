package com.bravero.ymctoc.ui.widget;

import com.bravero.ymctoc.net.model.FilterOptions;

/**
 * Receives the outcome of the filter panel.
 */
public interface LqFilterView$onFilterListener {
    public void onFilterSelected(FilterOptions options);

    /**
     * Called on cancel, and also right after onFilterSelected on confirm.
     */
    public void onCancel();
}
