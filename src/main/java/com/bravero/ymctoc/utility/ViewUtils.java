/*
 * Tests whether a touch event's raw screen coordinates fall inside a view's on-screen rectangle; a
 * null view gives false.
 */
package com.bravero.ymctoc.utility;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

    public static boolean inRangeOfView(View view, MotionEvent ev) {
        boolean result = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // The edges count as inside: for a view at x 100 that is 50 wide, a raw x of 150 still
            // returns true.
            if ((ev.getRawX() < x)
                    || (ev.getRawX() > (x + view.getWidth()))
                    || (ev.getRawY() < y)
                    || (ev.getRawY() > (y + view.getHeight()))) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }
}
