/*
 * A ViewPager whose touch handlers catch IllegalArgumentException from the base implementation,
 * print its stack trace, and report the event as neither intercepted nor consumed instead of
 * letting the exception propagate.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFix extends ViewPager {


	public ViewPagerFix(Context context) {
		super(context);
		
	}

    public ViewPagerFix(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override	
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        // Stays false when the base call throws, so the gesture is passed to children rather than
        // taken by the pager.
        boolean returnValue  = false;

        try {

            returnValue =  super.onInterceptTouchEvent(ev);

        } catch (IllegalArgumentException e) {

			e.printStackTrace();
		}

        return returnValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Stays false when the base call throws, telling the parent this event was not handled.
        boolean returnValue  = false;  

        try {

            returnValue =  super.onTouchEvent(ev);

        } catch (IllegalArgumentException e) {

			e.printStackTrace();

			

		}

        return returnValue;

    }
}
