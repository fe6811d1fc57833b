/*
 * Keeps a sideways-scrolling row of tabs in step with a ViewPager. setViewPager registers this
 * view as the pager's page-change listener, and notifyDataSetChanged builds one tab per adapter
 * page. From then on the pager drives the state: onPageScrolled updates currentTab and
 * currentPositionOffset, scrolls the row and redraws, while onPageSelected restyles the titles.
 * onDraw reads the same two fields through calcIndicatorRect to slide the indicator from the
 * current tab toward the next one. A tap on a tab changes the pager's page, and the pager's
 * callbacks then update the tabs.
 */
package com.bravero.ymctoc.ui.widget.slidingtab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;

/**
 * Tabs for the pages of a ViewPager, scrolling sideways when they do not fit, with an indicator
 * that follows the paging. A tab shows the page title; when the pager's adapter is a
 * TextTabProvider it shows two lines instead, the time text over the status text. Styled by the
 * tl_* attributes.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Implemented by a pager adapter whose tabs show a time line and a status line.
     */
    public interface TextTabProvider {
        /**
         * Text for the upper line of the tab at this position; it takes the time colours and
         * sizes.
         */
        String getTimeText(int position);

        /**
         * Text for the lower line; it takes the same colours and size as a plain title.
         */
        String getStatusText(int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    /**
     * The page the indicator starts from: during a swipe it is the left page of the pair being
     * scrolled, and after a selection it is the selected page.
     */
    private int currentTab = 0;
    /**
     * Fraction from 0 to 1 of the way from currentTab toward the next tab, as reported by the
     * pager while it scrolls.
     */
    private float currentPositionOffset = 0f;
    /**
     * The scroll position last applied, so that scrollToCurrentTab calls scrollTo only when the
     * position actually changes.
     */
    private int lastScrollX = 0;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();

    private int indicatorColor;
    private float indicatorHeight;
    private float indicatorWidth;
    /**
     * When true and no fixed indicator width is set, the indicator is the tab's width less
     * tabPadding on each side.
     */
    private boolean indicatorWidthEqualTitle;
    private float indicatorCornerRadius;
    private int underlineColor;
    private float underlineHeight;
    private int textSelectColor;
    private int textUnselectColor;
    private float textSize;
    private int timeSelectColor;
    private int timeUnselectColor;
    private float timeSelectTextSize;
    private float timeUnselectTextSize;
    private boolean tabSpaceEqual;
    /**
     * A fixed width for every tab, used only when it is positive and tabSpaceEqual is false; the
     * default -1 lets tabs wrap their content.
     */
    private float tabWidth;
    private float tabPadding;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport stretches the container to the scroll view's width when the tabs are
        // narrower, which lets tabSpaceEqual share out the full width.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setClipChildren(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        obtainAttributes(context, attrs);
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
        indicatorColor = ta.getColor(R.styleable.SlidingTabLayout_tl_indicator_color, 0xFFFF3B30);
        indicatorHeight = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_height, dp2px(2));
        indicatorWidth = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_width, -1);
        indicatorWidthEqualTitle = ta.getBoolean(R.styleable.SlidingTabLayout_tl_indicator_width_equal_title, false);
        indicatorCornerRadius = ta.getDimension(R.styleable.SlidingTabLayout_tl_indicator_corner_radius, 0);
        underlineColor = ta.getColor(R.styleable.SlidingTabLayout_tl_underline_color, 0xFFDDDDDD);
        underlineHeight = ta.getDimension(R.styleable.SlidingTabLayout_tl_underline_height, 0);
        textSelectColor = ta.getColor(R.styleable.SlidingTabLayout_tl_textSelectColor, 0xFFFF3B30);
        textUnselectColor = ta.getColor(R.styleable.SlidingTabLayout_tl_textUnselectColor, 0xFF333333);
        textSize = ta.getDimension(R.styleable.SlidingTabLayout_tl_textsize, sp2px(14));
        // The time line falls back to the title colours when its own colour attributes are not
        // set.
        timeSelectColor = ta.getColor(R.styleable.SlidingTabLayout_tl_time_textSelectColor, textSelectColor);
        timeUnselectColor = ta.getColor(R.styleable.SlidingTabLayout_tl_time_textUnselectColor, textUnselectColor);
        timeSelectTextSize = ta.getDimension(R.styleable.SlidingTabLayout_tl_time_select_textsize, sp2px(16));
        timeUnselectTextSize = ta.getDimension(R.styleable.SlidingTabLayout_tl_time_unselect_textsize, sp2px(14));
        tabSpaceEqual = ta.getBoolean(R.styleable.SlidingTabLayout_tl_tab_space_equal, false);
        tabWidth = ta.getDimension(R.styleable.SlidingTabLayout_tl_tab_width, -1);
        tabPadding = ta.getDimension(R.styleable.SlidingTabLayout_tl_tab_padding, dp2px(20));
        ta.recycle();
    }

    /**
     * Shows one tab per page of the pager and follows its paging.
     */
    public void setViewPager(ViewPager viewPager) {
        // A null pager is ignored, and any pager already set is kept.
        if (viewPager == null) {
            return;
        }
        // Detaches from the previous pager, so its page changes stop moving these tabs.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter, e.g. after its pages or titles changed.
     */
    public void notifyDataSetChanged() {
        // The old tabs are removed first, so with no pager or no adapter the row ends up empty and
        // onDraw draws nothing.
        tabsContainer.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            tabsContainer.addView(createTab(adapter, i));
        }
        // Clamps the pager's page into the tab range; e.g. page 5 with 3 tabs gives 2, and with 0
        // tabs min gives -1, which max raises to 0.
        currentTab = Math.max(0, Math.min(viewPager.getCurrentItem(), count - 1));
        // Any half-finished swipe offset is dropped, so the indicator rests on the current tab.
        currentPositionOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    private View createTab(PagerAdapter adapter, final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
        // A TextTabProvider adapter gets two text views, time first and status second;
        // updateTabStyles relies on this order.
        if (adapter instanceof TextTabProvider) {
            TextTabProvider provider = (TextTabProvider) adapter;
            tab.addView(createText(provider.getTimeText(position)));
            tab.addView(createText(provider.getStatusText(position)));
        } else {
            CharSequence title = adapter.getPageTitle(position);
            // A null page title becomes an empty text, so every tab has at least one text view.
            tab.addView(createText(title == null ? "" : title));
        }
        LinearLayout.LayoutParams params;
        // Width is chosen in this order: an equal share of the row, then the fixed tabWidth, then
        // the content's own width.
        if (tabSpaceEqual) {
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        } else if (tabWidth > 0) {
            params = new LinearLayout.LayoutParams((int) tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        tab.setLayoutParams(params);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares with the pager's page rather than currentTab, because currentTab
                // changes during a swipe; the pager's own callbacks then restyle the tabs.
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        return tab;
    }

    private TextView createText(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    private void updateTabStyles() {
        // The two-line styling depends on the current adapter, and the child-count checks guard
        // against tabs built with fewer text views.
        boolean twoLines = viewPager != null && viewPager.getAdapter() instanceof TextTabProvider;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabsContainer.getChildAt(i);
            boolean selected = i == currentTab;
            if (twoLines && tab.getChildCount() >= 2) {
                TextView time = (TextView) tab.getChildAt(0);
                TextView status = (TextView) tab.getChildAt(1);
                time.setTextColor(selected ? timeSelectColor : timeUnselectColor);
                // Only the time line changes size with selection; all sizes are pixels from
                // obtainAttributes.
                time.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? timeSelectTextSize : timeUnselectTextSize);
                status.setTextColor(selected ? textSelectColor : textUnselectColor);
                status.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else if (tab.getChildCount() >= 1) {
                TextView title = (TextView) tab.getChildAt(0);
                title.setTextColor(selected ? textSelectColor : textUnselectColor);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Selects the tab and shows its page.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (viewPager != null) {
            // Moving the pager also fires its scroll and selection callbacks on this view.
            viewPager.setCurrentItem(currentTab);
        }
        updateTabStyles();
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe from page 2 to page 3, position stays 2 while positionOffset grows from 0
        // to 1; only the scroll and the indicator follow the swipe, not the text colours.
        currentTab = position;
        currentPositionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Restyling happens only here, when a page is selected, not on every scroll frame.
        currentTab = position;
        updateTabStyles();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // Pixels already travelled toward the next tab; e.g. offset 0.5 on a 200-pixel tab gives
        // 100.
        int offset = (int) (currentPositionOffset * tab.getWidth());
        int newScrollX = tab.getLeft() + offset;
        // The first tab at rest stays at the left edge; otherwise the tab's centre, shifted by the
        // swipe, is brought to the middle of the view. E.g. tab left 400, width 200, offset 0,
        // view width 1000 and no padding: 400 - 500 + 100 = 0. HorizontalScrollView.scrollTo
        // clamps any out-of-range result.
        if (currentTab > 0 || offset > 0) {
            newScrollX -= getWidth() / 2 - getPaddingLeft();
            newScrollX += tab.getWidth() / 2;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    private void calcIndicatorRect() {
        // Only onDraw calls this, after checking that the current tab exists, so current is not
        // null here.
        View current = tabsContainer.getChildAt(currentTab);
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // Moves both edges toward the next tab; e.g. current 0..200, next 200..500 and offset 0.5
        // give 100..350.
        if (next != null && currentPositionOffset > 0f) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        if (indicatorWidth > 0 || indicatorWidthEqualTitle) {
            // A fixed width wins over the title-width option; e.g. a tab from 0 to 200 with
            // tabPadding 20 gives width 160 centred at 100, so 20..180.
            float width = indicatorWidth > 0 ? indicatorWidth : (right - left) - 2 * tabPadding;
            float center = (left + right) / 2f;
            left = center - width / 2f;
            right = center + width / 2f;
        }
        // The indicator is indicatorHeight tall and sits on the view's bottom edge.
        indicatorRect.set(left, getHeight() - indicatorHeight, right, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or while there are no tabs, which also keeps
        // calcIndicatorRect from reading an empty row.
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            // The underline spans the container's full width, which can be wider than the visible
            // area when the tabs overflow, so it scrolls with them.
            canvas.drawRect(getPaddingLeft(), height - underlineHeight, tabsContainer.getWidth() + getPaddingLeft(),
                    height, underlinePaint);
        }
        if (indicatorHeight > 0 && tabsContainer.getChildAt(currentTab) != null) {
            calcIndicatorRect();
            indicatorPaint.setColor(indicatorColor);
            canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
        }
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
