/*
 * A ScrollView that, on every scroll change, tells an optional listener whether a back-to-top
 * control should be visible.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BackTopScrollView extends ScrollView {

    public interface OnBackTopListener {
        void showOrHiddenBackTop(boolean isShow);
    }

    private OnBackTopListener backTopListener;

    public BackTopScrollView(Context context) {
        super(context);

    }

    public BackTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BackTopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Shown only once scrolled past one full view height; with a height of 800, scrollY 801
        // gives true and 800 gives false. The listener is called on every change, even when the
        // value repeats.
        boolean isShow = this.getScrollY() > this.getHeight();
        if (backTopListener != null) {
            backTopListener.showOrHiddenBackTop(isShow);
        }
    }

    public void setBackTopListener(OnBackTopListener listener) {
        this.backTopListener = listener;
    }


}
