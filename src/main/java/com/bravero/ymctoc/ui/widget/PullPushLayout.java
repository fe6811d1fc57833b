/*
 * Tracks vertical scrolling against the measured height of an inner content container and reports
 * it to one listener as slide direction, remaining distance and an overlay alpha from 0 to 255.
 * onFinishInflate finds the content view, and each onMeasure reads its height and resets the
 * remaining distance. Each onScrollChanged works out the scroll step and fraction and passes them
 * to updateSlide, which makes the callbacks. onInterceptTouchEvent records where a touch starts,
 * and onTouchEvent uses that point to swallow a downward pull while the view sits at its top.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.R;

public class PullPushLayout extends BackTopScrollView {

    private OnTouchEventMoveListener listener;
    private int contentHeight;//内容部分的高度
    private int lastScrollY;
    private int scrollDelta;
    private int scrollRemaining; //还能滚动的高度
    private int overlayAlpha = 0;
    private View headerView;
    private ViewGroup contentView;
    private float downY = -1;
    private float pullDistance = -1;

    public PullPushLayout(Context context) {
        super(context);
    }

    public PullPushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullPushLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns scrollY / contentHeight capped at 1; with contentHeight 400, scrollY 100 gives 0.25
     * and scrollY 600 gives 1. A negative scrollY gives a negative fraction, which updateSlide
     * clamps to alpha 0.
     */
    private float computeScrollFraction(int scrollY) {
        float fraction = 1f * scrollY / contentHeight;
        if (fraction > 1.0f) {
            fraction = 1.0f;
        }
        return fraction;
    }

    private void bindViews() {
        contentView = (ViewGroup) findViewById(R.id.product_mine_reorganization_container);
        headerView = findViewById(R.id.product_container);
    }




    private void updateSlide(float fraction){ //滚动计算
        // scrollRemaining starts each measure pass at contentHeight and loses each step; scrolling
        // from 0 to 100 with contentHeight 400 leaves 300.
        scrollRemaining = scrollRemaining - scrollDelta;
        if (listener !=null) {
            // The cast truncates, so fraction 0.25 gives 63 (from 63.75).
            overlayAlpha = (int) (255 * fraction);
            if (scrollDelta < 0) { //向下滑动
                listener.onSlideDwon(contentHeight, scrollRemaining);
            } else if (scrollDelta > 0) { //向上滑动
                listener.onSlideUp(contentHeight, scrollRemaining);
            }

            // Remaining equal to contentHeight means the scroll is back where it was at the last
            // measure, so the overlay is fully clear.
            if (scrollRemaining == contentHeight) {
                overlayAlpha = 0;
            }

            if (overlayAlpha > 255) {
                overlayAlpha = 255;
            }

            if (overlayAlpha < 0) {
                overlayAlpha = 0;
            }
            listener.onSlide(overlayAlpha); //调用接口回调实现效果
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content view must be looked up only after inflation has added children; onMeasure
        // dereferences it, so the layout must contain product_mine_reorganization_container.
        setVerticalScrollBarEnabled(false);
        bindViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The down point is recorded here because a child may consume ACTION_DOWN, in which
            // case onTouchEvent never sees it.
            downY = ev.getY();
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = contentView.getMeasuredHeight();
        // Each measure pass restarts the remaining-distance count from the full content height.
        scrollRemaining = contentHeight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        float fraction = computeScrollFraction(t); //计算得到滚动的比例
        if (t > contentHeight) {
            fraction = 1;
        }
        // The step is positive when the scroll position grows (content moving up) and negative
        // when it shrinks.
        scrollDelta = t - lastScrollY;
        lastScrollY = t;
        updateSlide(fraction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:// 位于顶部且手指向下移动时，直接消费事件，返回 true
            // Away from the top the start point follows the finger, so a later pull is measured
            // from where the view reached the top.
            if (getScrollY() != 0) {
                pullDistance = 0;
                downY = ev.getY();
            } else {
                // A positive distance means the finger moved down from the start point; returning
                // true skips super, so the scroll view does not act on that move.
                pullDistance = ev.getY() - downY;
                if (pullDistance > 0) {
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (getScrollY() < contentHeight && pullDistance != 0) {

            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnTouchEventMoveListener(OnTouchEventMoveListener listener) {
        this.listener = listener;
    }

    /**
     * An absolute scroll; it goes through onScrollChanged, so the listener callbacks fire as for a
     * user scroll.
     */
    public void setT(int y) {
        scrollTo(0, y);
    }

    public interface OnTouchEventMoveListener {
    	void onSlideUp(int contentHeight, int scrollRemaining);//向上滑动时的回调
    	void onSlideDwon(int contentHeight, int scrollRemaining);//向下滑动时的回调
    	void onSlide(int alpha);//返回当前alpha
    }
}
