/*
 * Fills a TagLayout with the given chips in list order, detaching each one from any former parent
 * first. A null list leaves it empty.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tag chips laid out in rows as a TagLayout lays them out. A chip still inside an earlier group is
 * moved here.
 */
public class TagsViewGroup extends TagLayout {

    public TagsViewGroup(Activity activity, List<SingleSelectionItemView> tagViews) {
        super(activity);
        if (tagViews != null) {
            for (SingleSelectionItemView tagView : tagViews) {
                // A view that has a parent cannot be added elsewhere, so it is removed from the
                // old group first.
                if (tagView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tagView.getParent()).removeView(tagView);
                }
                addView(tagView);
            }
        }
    }
}
