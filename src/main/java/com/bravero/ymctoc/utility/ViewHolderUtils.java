/*
 * Caches child-view lookups per row in a SparseArray that it stores as the row's tag. The first
 * get for an id calls findViewById, and later calls read the array. The row's tag must be unused
 * or already this array, or the cast fails.
 */
package com.bravero.ymctoc.utility;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of a list row once and keeps it in a holder stored as the row's tag, so a
 * recycled row does not search its views again.
 */
public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A lookup that found nothing stores null, which looks the same as absent, so a missing id
        // is searched again on every call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
