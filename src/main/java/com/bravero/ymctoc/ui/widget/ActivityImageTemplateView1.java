/*
 * Inflates one fixed layout as the view's content; getLayoutId is the single point a subclass
 * overrides to swap that layout.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;

import com.bravero.ymctoc.R;

/**
 * Activity floor template 1. Templates 2 to 7 differ from it only in their layout, so they extend
 * it and name another layout; each element takes an equal share of the screen width.
 */
public class ActivityImageTemplateView1 extends ActivityImageTemplateView {

    public ActivityImageTemplateView1(Context context) {
        super(context);
    }

    /**
     * Read from initView, which runs in the base constructor, so it must not depend on fields.
     */
    protected int getLayoutId() {
        return R.layout.view_activity_floor_modal_1;
    }

    @Override
    protected void initView() {
        // Inflating with this as the root attaches the result, so the layout's children become
        // direct children of the view.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
    }
}
