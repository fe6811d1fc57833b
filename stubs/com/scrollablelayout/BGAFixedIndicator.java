package com.scrollablelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the scrollable header layout library's tab indicator: one equal-width tab per
 * page of a ViewPager, titled with the adapter's page titles. Tapping a tab shows its page; the
 * selected page's tab is marked (selected state, accent colour, underline).
 */
public class BGAFixedIndicator extends LinearLayout {

    private static final int SELECTED_COLOR = Color.rgb(255, 87, 34);
    private static final int NORMAL_COLOR = Color.DKGRAY;

    private final List<TextView> tabs = new ArrayList<TextView>();
    private final Paint underlinePaint = new Paint();
    private final int underlineHeight;
    private ViewPager viewPager;
    private int selectedPosition;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public BGAFixedIndicator(Context context) {
        this(context, null);
    }

    public BGAFixedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        underlineHeight = (int) (2 * getResources().getDisplayMetrics().density);
        underlinePaint.setColor(SELECTED_COLOR);
    }

    /** Builds the tabs for the pager's pages and selects the tab at position. */
    public void initData(int position, ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            tabs.add(tab);
        }
        pager.addOnPageChangeListener(pageListener);
        if (count > 0 && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
        select(position);
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectedPosition >= 0 && selectedPosition < tabs.size()) {
            View tab = tabs.get(selectedPosition);
            canvas.drawRect(tab.getLeft(), getHeight() - underlineHeight, tab.getRight(), getHeight(), underlinePaint);
        }
    }
}
