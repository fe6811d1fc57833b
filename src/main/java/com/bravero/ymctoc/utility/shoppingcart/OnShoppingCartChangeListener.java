/*
 * Callback interface for the shopping-cart list. Counts and prices arrive already formatted as
 * strings.
 */
package com.bravero.ymctoc.utility.shoppingcart;

/**
 * Told by the shopping cart list when its selection or counts change.
 */
public interface OnShoppingCartChangeListener {

    /**
     * @param selectedCount number of selected lines
     * @param selectedPrice total price of the selected lines
     * @param allCount      number of all lines
     */
    void onDataChange(String selectedCount, String selectedPrice, String allCount);

    /**
     * Carries whether every line is now selected.
     */
    void onSelectItem(boolean isSelectedAll);
}
