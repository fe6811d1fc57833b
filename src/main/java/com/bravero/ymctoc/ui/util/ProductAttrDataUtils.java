/*
 * Keeps two checked flags per attribute value so that a label panel can be edited and then
 * confirmed or abandoned: copyCheckedToCache opens an edit, clearCache resets the panel's flags,
 * and copyCacheToChecked commits them. Values are changed in place, and no copy of the list is
 * made.
 */
package com.bravero.ymctoc.ui.util;

import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.List;

/**
 * The label panel edits a value's cacheChecked flag; isChecked takes it over only on confirm.
 */
public class ProductAttrDataUtils {

    /**
     * Unchecks every value in the panel's copy.
     */
    public static void clearCache(List<ProductAttr.AttrValue> values) {
        if (values == null) {
            return;
        }
        for (ProductAttr.AttrValue value : values) {
            value.cacheChecked = false;
        }
    }

    /**
     * Starts an edit: each value's panel flag takes its confirmed state. Returns the same list,
     * which the panel then shows.
     */
    public static <T extends List<ProductAttr.AttrValue>> T copyCheckedToCache(T values) {
        if (values == null) {
            return null;
        }
        for (ProductAttr.AttrValue value : values) {
            value.cacheChecked = value.isChecked;
        }
        return values;
    }

    /**
     * Confirms an edit: each value's confirmed state takes its panel flag. True when any value
     * changed.
     */
    public static boolean copyCacheToChecked(List<ProductAttr.AttrValue> values) {
        boolean changed = false;
        if (values == null) {
            return false;
        }
        for (ProductAttr.AttrValue value : values) {
            // Only values whose flags differ are written, so the result is false when the panel
            // matches the confirmed state. For example, checked [true, false] with cache [true,
            // true] sets the second value and returns true.
            if (value.isChecked != value.cacheChecked) {
                value.isChecked = value.cacheChecked;
                changed = true;
            }
        }
        return changed;
    }
}
