/*
 * Overrides only touch interception: an IllegalArgumentException thrown inside ViewPager's check
 * is logged, and the event goes on to the children instead of propagating. Everything else is
 * plain ViewPager behaviour.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ProductDetailViewPager extends ViewPager {

	public ProductDetailViewPager(Context context) {
		super(context);
	}

	public ProductDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    boolean isIntercepted;
	    // an IllegalArgumentException from ViewPager is treated as "not intercepted"
	    try {
	        isIntercepted = super.onInterceptTouchEvent(ev);
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	        isIntercepted = false;
	    }
	    return isIntercepted;
	}

}
