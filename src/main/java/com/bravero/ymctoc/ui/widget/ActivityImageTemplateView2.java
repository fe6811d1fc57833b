/*
 * Template 2 is the template 1 view with its layout changed to view_activity_floor_modal_2 and
 * inflated by the inherited initView.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;

import com.bravero.ymctoc.R;

public class ActivityImageTemplateView2 extends ActivityImageTemplateView1 {

    public ActivityImageTemplateView2(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_activity_floor_modal_2;
    }
}
