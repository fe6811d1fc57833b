/*
 * Shows a fixed row of tabs built from CustomTabEntity items, and draws an underline and a
 * current-tab indicator over them. setTabData builds one child view per entity inside an inner
 * horizontal LinearLayout. updateTabStyles then colours each title and swaps each icon by
 * comparing its index with currentTab. A tap goes through the tab's click listener, which calls
 * setCurrentTab and then notifies the OnTabSelectListener. dispatchDraw reads currentTab and that
 * tab's bounds to place the indicator. The style fields are read once in the constructor, so they
 * apply to every tab that setTabData builds and every frame drawn later.
 */
package com.bravero.ymctoc.ui.widget.slidingtab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;

import java.util.ArrayList;

/**
 * A row of tabs, each with a title and an optional icon, with an indicator under the current
 * tab. Tapping a tab selects it and tells the OnTabSelectListener; setCurrentTab selects without
 * telling it. Styled by the tl_* attributes (colours, text size, indicator and underline).
 */
public class CommonTabLayout extends FrameLayout {

    /**
     * Holds the tab views, one per entry of tabEntities and in the same order; updateTabStyles and
     * dispatchDraw index both by the same position, so the two must stay in step.
     */
    private final LinearLayout tabsContainer;
    /**
     * A private copy of the entries: later changes to the caller's list do not reach the tabs
     * until setTabData is called again.
     */
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
    /**
     * Index of the selected tab; setTabData and setCurrentTab keep it inside the range of
     * tabEntities, and it stays 0 when there are no tabs.
     */
    private int currentTab = 0;
    private OnTabSelectListener listener;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();

    private int indicatorColor;
    private float indicatorHeight;
    /**
     * Negative (the default -1) makes the indicator span the whole tab; a positive value centres a
     * bar of that width under the tab.
     */
    private float indicatorWidth;
    private float indicatorCornerRadius;
    private int underlineColor;
    private float underlineHeight;
    private int textSelectColor;
    private int textUnselectColor;
    private float textSize;
    /**
     * When true, each tab gets weight 1 and zero width, so the tabs share the row equally;
     * otherwise each tab wraps its content.
     */
    private boolean tabSpaceEqual;
    private float tabPadding;
    private boolean iconVisible;
    private float iconWidth;
    private float iconHeight;
    private float iconMargin;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClipChildren(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container fills the layout, and dispatchDraw paints the underline and indicator over
        // it after the children are drawn.
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        obtainAttributes(context, attrs);
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // Reads the tl_* values once. Any attribute that is not set keeps the default written
        // beside it, with sizes converted from dp or sp to pixels for the current screen.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTabLayout);
        indicatorColor = ta.getColor(R.styleable.CommonTabLayout_tl_indicator_color, 0xFFFF3B30);
        indicatorHeight = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_height, dp2px(2));
        indicatorWidth = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_width, -1);
        indicatorCornerRadius = ta.getDimension(R.styleable.CommonTabLayout_tl_indicator_corner_radius, 0);
        underlineColor = ta.getColor(R.styleable.CommonTabLayout_tl_underline_color, 0xFFDDDDDD);
        underlineHeight = ta.getDimension(R.styleable.CommonTabLayout_tl_underline_height, 0);
        textSelectColor = ta.getColor(R.styleable.CommonTabLayout_tl_textSelectColor, 0xFFFF3B30);
        textUnselectColor = ta.getColor(R.styleable.CommonTabLayout_tl_textUnselectColor, 0xFF333333);
        textSize = ta.getDimension(R.styleable.CommonTabLayout_tl_textsize, sp2px(14));
        tabSpaceEqual = ta.getBoolean(R.styleable.CommonTabLayout_tl_tab_space_equal, true);
        tabPadding = ta.getDimension(R.styleable.CommonTabLayout_tl_tab_padding, dp2px(10));
        iconVisible = ta.getBoolean(R.styleable.CommonTabLayout_tl_iconVisible, true);
        iconWidth = ta.getDimension(R.styleable.CommonTabLayout_tl_iconWidth, 0);
        iconHeight = ta.getDimension(R.styleable.CommonTabLayout_tl_iconHeight, 0);
        iconMargin = ta.getDimension(R.styleable.CommonTabLayout_tl_iconMargin, dp2px(2.5f));
        // The TypedArray must be recycled, and only after the last read from it.
        ta.recycle();
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        this.tabEntities.clear();
        if (tabEntities != null) {
            this.tabEntities.addAll(tabEntities);
        }
        // If the new list is shorter than the old selection, the selection falls back to the first
        // tab; e.g. currentTab 3 with 2 new entries becomes 0.
        if (currentTab >= this.tabEntities.size()) {
            currentTab = 0;
        }
        // Every old tab view is dropped before rebuilding, so click listeners built for the
        // previous data cannot fire with stale positions.
        tabsContainer.removeAllViews();
        for (int i = 0; i < this.tabEntities.size(); i++) {
            tabsContainer.addView(createTab(i));
        }
        // Styles are applied only after every tab exists, because updateTabStyles walks the
        // container's children.
        updateTabStyles();
        invalidate();
    }

    private View createTab(final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.HORIZONTAL);
        tab.setGravity(Gravity.CENTER);
        // Padding is applied to the sides only; the tab fills the layout's height and centres its
        // icon and title.
        tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);

        ImageView icon = new ImageView(getContext());
        // An icon size that is not positive (the default 0) falls back to WRAP_CONTENT, so the
        // drawable's own size is used.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                iconWidth > 0 ? (int) iconWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                iconHeight > 0 ? (int) iconHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon sits to the left of the title, separated by iconMargin; when the icon is GONE,
        // the LinearLayout gives neither the icon nor its margin any space.
        iconParams.rightMargin = (int) iconMargin;
        tab.addView(icon, iconParams);

        TextView title = new TextView(getContext());
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        // textSize is already in pixels from obtainAttributes, so it is applied as pixels, not as
        // sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        title.setText(tabEntities.get(position).getTabTitle());
        tab.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams params = tabSpaceEqual
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tab.setLayoutParams(params);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the tab is built; comparing it with the current index
                // decides whether the listener gets a select or a reselect callback.
                if (currentTab != position) {
                    // The tab is selected before the listener runs, so getCurrentTab already
                    // returns the new position inside onTabSelect.
                    setCurrentTab(position);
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

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabsContainer.getChildAt(i);
            boolean selected = i == currentTab;
            // Relies on the child order set in createTab: the icon is first and the title second.
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            title.setTextColor(selected ? textSelectColor : textUnselectColor);
            CustomTabEntity entity = tabEntities.get(i);
            // A resource id of 0 means the entity has no icon for that state; the icon view is
            // then cleared and removed from the layout.
            int iconRes = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            if (iconVisible && iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(VISIBLE);
            } else {
                icon.setImageDrawable(null);
                icon.setVisibility(GONE);
            }
        }
    }

    public void setCurrentTab(int currentTab) {
        // An out-of-range index is ignored, and so is any index when there are no tabs; this path
        // never calls the listener.
        if (currentTab < 0 || currentTab >= tabEntities.size()) {
            return;
        }
        this.currentTab = currentTab;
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
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        // The underline runs along the bottom edge between the horizontal paddings; it is drawn
        // before the indicator, so the indicator lies on top of it.
        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            canvas.drawRect(getPaddingLeft(), height - underlineHeight, getWidth() - getPaddingRight(), height,
                    underlinePaint);
        }
        // getChildAt returns null when there are no tabs, and drawing then stops after the
        // underline.
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null || indicatorHeight <= 0) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // E.g. a tab from 100 to 300 with indicatorWidth 40 has its centre at 200, so the bar runs
        // from 160 to 240.
        if (indicatorWidth > 0) {
            float center = (left + right) / 2f;
            left = center - indicatorWidth / 2f;
            right = center + indicatorWidth / 2f;
        }
        // The indicator is indicatorHeight tall and rests on the bottom edge, over the underline.
        indicatorRect.set(left, height - indicatorHeight, right, height);
        indicatorPaint.setColor(indicatorColor);
        canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
