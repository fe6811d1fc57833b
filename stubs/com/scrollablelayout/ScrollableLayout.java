package com.scrollablelayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the scrollable header layout library: a vertical LinearLayout whose first child is
 * a header and whose other children fill the layout's height below it. A vertical drag first
 * scrolls the layout itself, up to the header's height, and then goes to the inner scrollable
 * view (see {@link #getHelper()}); dragging down scrolls the layout back only once the inner
 * view shows its top. Horizontal drags always go to the children. Each change of the layout's
 * scroll is reported to the {@link OnScrollListener}.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll();
    }

    private final ScrollableHelper helper = new ScrollableHelper();
    private final List<View> disallowInterceptViews = new ArrayList<View>();
    private OnScrollListener onScrollListener;
    private int maxScrollY;
    private int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private boolean directionDecided;
    private boolean vertical;
    private boolean startedOnDisallowView;
    private boolean childrenHaveGesture;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * A horizontal drag that starts on this view is kept from the containers above this layout
     * as well (e.g. a pull-to-refresh frame).
     */
    public void setRequestDisallowInterceptTouchEventView(View view) {
        if (view != null && !disallowInterceptViews.contains(view)) {
            disallowInterceptViews.add(view);
        }
    }

    /** True when the layout is scrolled to its top and the inner view shows its top. */
    public boolean canPtr() {
        return getScrollY() <= 0 && helper.isTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxScrollY = 0;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View header = getChildAt(0);
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        maxScrollY = header.getVisibility() == GONE ? 0 : header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScrollY, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
        if (getScrollY() > maxScrollY) {
            scrollTo(0, maxScrollY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int clamped = Math.max(0, Math.min(y, maxScrollY));
        int old = getScrollY();
        super.scrollTo(0, clamped);
        if (old != clamped && onScrollListener != null) {
            onScrollListener.onScroll();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                directionDecided = false;
                vertical = false;
                childrenHaveGesture = true;
                startedOnDisallowView = startsOnDisallowView(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!directionDecided) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop || dy > touchSlop) {
                        directionDecided = true;
                        vertical = dy > dx;
                        if (!vertical && startedOnDisallowView) {
                            ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                }
                if (vertical) {
                    int delta = (int) (lastY - ev.getY());
                    lastY = ev.getY();
                    boolean layoutTakes = (delta > 0 && getScrollY() < maxScrollY)
                            || (delta < 0 && getScrollY() > 0 && helper.isTop());
                    if (layoutTakes) {
                        if (childrenHaveGesture) {
                            childrenHaveGesture = false;
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        scrollBy(0, delta);
                        return true;
                    }
                    if (!childrenHaveGesture) {
                        // The inner view takes over: it gets a new gesture starting here.
                        childrenHaveGesture = true;
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                    }
                } else {
                    lastY = ev.getY();
                }
                break;
            // Lifting the finger starts no fling: the layout stays where the drag left it, while
            // the real layout keeps scrolling with the drag's speed.
            default:
                if (!childrenHaveGesture) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean startsOnDisallowView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : disallowInterceptViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
