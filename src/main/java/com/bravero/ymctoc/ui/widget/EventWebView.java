/*
 * Claims the gesture from its parents for as long as a finger is down and releases it on up or
 * cancel; WebView then handles the event as usual.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView inside scrolling parents: while a finger is on it, the parents do not take over its
 * touches, so the page scrolls itself.
 */
public class EventWebView extends WebView {

    public EventWebView(Context context) {
        super(context);
    }

    public EventWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            int action = event.getActionMasked();
            // Every action other than UP or CANCEL, including DOWN and MOVE, keeps interception
            // disallowed. The end of a gesture passes false, so the parents may intercept again.
            boolean holding = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            getParent().requestDisallowInterceptTouchEvent(holding);
        }
        return super.onTouchEvent(event);
    }
}
