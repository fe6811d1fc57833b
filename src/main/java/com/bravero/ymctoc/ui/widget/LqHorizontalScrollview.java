/*
 * Watches every touch sequence without consuming it, and calls OnScrollToEndListener when a mostly
 * horizontal leftward swipe ends while the view is already scrolled to its right edge.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 已滑动到最右端时继续向左滑动，回调滑动到末尾的监听器
 */
public class LqHorizontalScrollview extends HorizontalScrollView{

    private float downX, downY;

    private OnScrollToEndListener scrollToEndListener;

    public interface OnScrollToEndListener {
        void onScrollToEnd();
    }

    public void setOnScrollToEndListener(OnScrollToEndListener listener) {
        this.scrollToEndListener = listener;
    }

    public LqHorizontalScrollview(Context context) {
        super(context);
    }

    public LqHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LqHorizontalScrollview(
            Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float moveX = ev.getX();
                float moveY = ev.getY();

                float offsetX = moveX - downX;
                float offsetY = moveY - downY;

                // Largest scroll offset, measured from the first child, which must exist; for
                // example, a 1500 px child in a 1080 px view gives 420.
                int lastScrollX = getChildAt(0).getMeasuredWidth() - getMeasuredWidth();
                // 左右滑动
                boolean isHorizontalScroll = Math.abs(offsetX) > Math.abs(offsetY) && Math.abs(offsetX) > 300;
                // A swipe counts as horizontal when it moves more than 300 px and more than it
                // moves vertically. Example: a drag from x 900 to 500 gives -400, which fires the
                // listener at scrollX 420.
                if (offsetX < 0 && isHorizontalScroll && getScrollX() >= lastScrollX) {
                    if (null != scrollToEndListener) {
                        scrollToEndListener.onScrollToEnd();
                    }
                }
                break;
        }
        // The event always continues to the normal scroll handling.
        return super.dispatchTouchEvent(ev);
    }
}
