/*
 * Brings an EditText fully into a ScrollView's visible window. It maps the field's rect into the
 * scroll view's content coordinates, compares it with the scrolled window, smooth-scrolls by the
 * smallest offset that fits, and then gives the field focus.
 */
package com.bravero.ymctoc.utility;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

public class ScrollViewUtils {

    /**
     * Scrolls the ScrollView just far enough that the whole field shows, e.g. after the keyboard
     * has covered the lower part of the screen.
     */
    public static void scrollToVisible(ScrollView scrollView, EditText editText) {
        if (scrollView == null || editText == null) {
            return;
        }
        Rect rect = new Rect();
        editText.getDrawingRect(rect);
        // The drawing rect starts in the field's own coordinates; this converts it to the scroll
        // view's content coordinates, the same space that getScrollY() measures.
        scrollView.offsetDescendantRectToMyCoords(editText, rect);
        int visibleTop = scrollView.getScrollY();
        // Only the bottom padding is taken off the window. Example: scrollY 100, height 800,
        // paddingBottom 20 gives a visible band of 100..880.
        int visibleBottom = visibleTop + scrollView.getHeight() - scrollView.getPaddingBottom();
        int dy = 0;
        // The bottom edge is checked first, so a field taller than the window is aligned by its
        // bottom. Example: rect.bottom 950 against visibleBottom 880 gives dy 70.
        if (rect.bottom > visibleBottom) {
            dy = rect.bottom - visibleBottom;
        } else if (rect.top < visibleTop) {
            dy = rect.top - visibleTop;
        }
        if (dy != 0) {
            scrollView.smoothScrollBy(0, dy);
        }
        // Focus is requested even when no scroll was needed, unless the field already has it.
        if (!editText.hasFocus()) {
            editText.requestFocus(View.FOCUS_DOWN);
        }
    }
}
