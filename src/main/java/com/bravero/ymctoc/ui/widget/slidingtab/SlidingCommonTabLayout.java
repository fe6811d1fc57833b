/*
 * Adds no behaviour of its own: each constructor passes straight to SlidingTabLayout, so it draws
 * and behaves exactly like that class under its own name in layouts.
 */
package com.bravero.ymctoc.ui.widget.slidingtab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The plain title tabs of a ViewPager (a SlidingTabLayout whose pages give only titles).
 */
public class SlidingCommonTabLayout extends SlidingTabLayout {

    public SlidingCommonTabLayout(Context context) {
        super(context);
    }

    public SlidingCommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingCommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
