/*
 * Builds a tab bar where each tab opens a matching popup view over a dimming mask, and tracks
 * which tab is open. setDropDownMenu must run first. It creates one tab container per text, with a
 * divider between tabs, and one popup per tab inside popupContainer, so tabBar child i pairs with
 * popup i/2. Taps on a tab's text, icon or container all go through onClick to selectTab, which
 * opens or closes popups and recolours tabs. closeMenu restores the closed state and notifies the
 * dismiss listener. The last tab is hidden, and its popup is opened by showFilter or
 * performClickLastTab.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropDownMenu extends RelativeLayout implements View.OnClickListener {
    public interface OnDropDismissListener {
        public void onDropDismiss();
    }

    public interface OnSwitchListener {
        public void onSwitch(TabIndex index);
    }

    /**
     * Positions of tabs among tabBar's children. Tabs sit at even child indices because a divider
     * follows every tab but the last, so TabTwo is 2 and TabThree is 4. TabNone (-1) matches the
     * value currentTab holds when nothing is open.
     */
    public enum TabIndex {
        TabNone(-1),
        TabOne(0),
        TabTwo(2),
        TabThree(4);

        /**
         * Keyed by toString(), which is the index as text, so lookups go by child index rather
         * than by constant name.
         */
        private static final Map<String, TabIndex> mapEnum;

        static {
            mapEnum = new HashMap<String, TabIndex>();
            TabIndex[] values = TabIndex.values();
            int length = values.length;
            for (int i = 0; i < length; i++) {
                TabIndex type = values[i];
                mapEnum.put(type.toString(), type);
            }
        }

        private final int mIndex;

        private TabIndex(int index) {
            this.mIndex = index;
        }

        /**
         * Maps a tabBar child index back to a constant through its text form, e.g. 2 becomes "2"
         * and then TabTwo. Odd indices, indices past 4 and other values give TabNone instead of
         * null.
         */
        public static TabIndex getTabByIndex(int index) {
            TabIndex tab = mapEnum.get(index + "");
            if (tab != null) {
                return tab;
            }
            return TabNone;
        }

        public int getIndex() {
            return this.mIndex;
        }

        @Override
        public String toString() {
            // Returns the index, not the constant name; mapEnum and getTabByIndex depend on this.
            return this.mIndex + "";
        }
    }

    private OnSwitchListener switchListener;
    private OnDropDismissListener dismissListener;

    private LinearLayout tabBar;
    private FrameLayout popupContainer;
    private RelativeLayout contentParent;
    private View maskView;
    private ProductLabelView productLabelView;
    /**
     * tabBar child index of the open tab, or -1 when no tab popup is open; a popup opened by
     * showFilter also leaves it at -1.
     */
    private int currentTab = -1;
    private int selectedIconRes;
    private int normalIconRes;
    private int dividerColor = Color.TRANSPARENT;
    private int selectedTextColor = 0xffff1122; // 选中标签时的颜色
    private int normalTextColor = Color.BLACK; // 未选中时标签的颜色
    private int maskColor = 0x99000000;
    /**
     * In pixels; the constructor replaces it when the dimension attribute is set.
     */
    private int tabTextSize = 28;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the bar, content area, mask and label views that the findViewById calls below
        // look up, so it must come before them.
        View.inflate(getContext(), R.layout.drop_down_content, this);
        // Attributes are read by their position in the DropDownMenu styleable array, and each
        // falls back to the field's current value or to the literal given here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        int underlineColor = a.getColor(0, Color.LTGRAY);
        dividerColor = a.getColor(1, dividerColor);
        selectedTextColor = a.getColor(2, selectedTextColor);
        normalTextColor = a.getColor(3, normalTextColor);
        int backgroundColor = a.getColor(4, 0xffffffff);
        maskColor = a.getColor(5, maskColor);
        tabTextSize = a.getDimensionPixelSize(6, tabTextSize);
        selectedIconRes = a.getResourceId(7, selectedIconRes);
        normalIconRes = a.getResourceId(8, normalIconRes);
        a.recycle();

        tabBar = (LinearLayout) findViewById(R.id.search_result_tab_parent);
        tabBar.setBackgroundColor(backgroundColor);
        View lineBar = findViewById(R.id.search_result_split_line);
        lineBar.setBackgroundColor(underlineColor);

        contentParent = (RelativeLayout) findViewById(R.id.search_result_content_parent);
        productLabelView = (ProductLabelView) findViewById(R.id.drop_down_product_label);
        maskView = findViewById(R.id.drop_down_mask);
        ProductLabelDetailView productLabelDetailView = (ProductLabelDetailView) findViewById(R.id.drop_down_product_label_detail);
        maskView.setBackgroundColor(maskColor);
        // Tapping the dimmed area closes whatever is open and refreshes the label view.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opened by showFilter leaves currentTab at -1, so hide it here.
                if (currentTab == -1 && popupContainer != null && popupContainer.getVisibility() == VISIBLE) {
                    popupContainer.setVisibility(GONE);
                    maskView.setVisibility(GONE);
                }
                // closeMenu does nothing while currentTab is -1, which is why the showFilter case
                // is handled just above.
                closeMenu();
                productLabelView.updateLabelView(false, true, false);
            }
        });

        // Gives the label view this menu, the mask and the detail view so it can work with them.
        productLabelView.setDropDownMenu(this);
        productLabelView.setMaskView(maskView);
        productLabelView.setDetailLabelView(productLabelDetailView);
    }

    /**
     * Adds 0.5 before truncating, so the result rounds half up: 0.5dp at density 3 gives 1.5 + 0.5
     * = 2.0, which is 2 px; at density 2 it gives 1.0 + 0.5, which is 1 px.
     */
    private int dpToPx(float dpVal) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * Starts with the unselected icon; its click reaches onClick, which uses the tag set in
     * createTabLayout.
     */
    private ImageView createIconView() {
        ImageView view = new ImageView(getContext());
        view.setImageResource(normalIconRes);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Receives a tab container and walks only the even children (tabs, skipping dividers). Tapping
     * the open tab closes the menu. Tapping any other tab shows its popup and the mask, styles it
     * as selected and tells the switch listener, while every other tab is reset and its popup
     * hidden. E.g. child 2 shows popup 1 and reports TabTwo.
     */
    private void selectTab(View v) {
        for (int i = 0; i < tabBar.getChildCount(); i = i + 2) {
            if (v == tabBar.getChildAt(i)) {
                if (currentTab == i) {
                    closeMenu();
                } else {
                    popupContainer.setVisibility(VISIBLE);
                    popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
                    maskView.setVisibility(VISIBLE);
                    maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
                    // The popup index is half the child index because dividers sit between tabs:
                    // child 4 maps to popup 2.
                    popupContainer.getChildAt(i / 2).setVisibility(VISIBLE);
                    currentTab = i;
                    ((TextView) ((ViewGroup) tabBar.getChildAt(currentTab)).getChildAt(0)).setTextColor(selectedTextColor);
                    ((ImageView) ((ViewGroup) tabBar.getChildAt(currentTab)).getChildAt(1)).setImageResource(selectedIconRes);

                    if (switchListener != null) {
                        switchListener.onSwitch(TabIndex.getTabByIndex(currentTab));
                    }
                }
            } else {
                ((TextView) ((ViewGroup) tabBar.getChildAt(i)).getChildAt(0)).setTextColor(normalTextColor);
                ((ImageView) ((ViewGroup) tabBar.getChildAt(i)).getChildAt(1)).setImageResource(normalIconRes);
                // Hiding the other popups is needed because closeMenu hides only popupContainer,
                // not its children.
                popupContainer.getChildAt(i / 2).setVisibility(GONE);
            }
        }
    }

    /**
     * Appends one tab container and, except after the last text, a half-dp divider in
     * dividerColor, which keeps tabs at even child indices. The last tab is set GONE, so three
     * texts give five children: tab, divider, tab, divider, hidden tab.
     */
    private void addTab(@NonNull List<String> tabTexts, int index) {
        LinearLayout tabContainer = createTabLayout(tabTexts, index);

        tabBar.addView(tabContainer);
        //don't add vertical_line after last tab
        if (index < tabTexts.size() - 1) {
            View vertical_line = new View(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
            vertical_line.setLayoutParams(params);
            vertical_line.setBackgroundColor(dividerColor);

            tabBar.addView(vertical_line);
            tabContainer.setVisibility(VISIBLE);
        } else {
            tabContainer.setVisibility(GONE);
        }
    }

    /**
     * Single line, cut with an ellipsis at the end, and sized in raw pixels so tabTextSize applies
     * exactly as read from attributes.
     */
    private TextView createTabText(List<String> tabTexts, int index) {
        TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tab.setTextColor(normalTextColor);
        tab.setText(tabTexts.get(index));
        tab.setOnClickListener(this);
        return tab;
    }

    /**
     * Each tab gets an equal share of the width (width 0, weight 1) and a fixed height from a
     * dimension resource. The text sits at child 0 and the icon at child 1; selectTab, closeMenu
     * and setTabText rely on these positions.
     */
    private LinearLayout createTabLayout(List<String> tabTexts, int index) {
        LinearLayout tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, getContext().getResources().getDimensionPixelSize(R.dimen.px80), 1.0f);
        tabParams.gravity = Gravity.CENTER;
        tabContainer.setGravity(Gravity.CENTER);
        tabContainer.setLayoutParams(tabParams);
        tabContainer.setOnClickListener(this);

        TextView tab = createTabText(tabTexts, index);
        ImageView icon = createIconView();
        tabContainer.addView(tab);
        tabContainer.addView(icon);
        // The icon's layout params only exist after addView, so the margin is set after adding it.
        LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) icon.getLayoutParams();
        params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px8);
        icon.requestLayout();

        // Text, icon and container all carry the container as tag, so onClick passes the same
        // container to selectTab whichever one is tapped.
        tab.setTag(tabContainer);
        icon.setTag(tabContainer);
        tabContainer.setTag(tabContainer);

        return tabContainer;
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        closeMenu(true);
    }

    /**
     * 关闭菜单
     */
    public void closeMenu(boolean needAnim) {
        // Only acts when a tab is open. It resets that tab's colour and icon, then hides
        // popupContainer and the mask either when their exit animations end or at once. Finally it
        // clears currentTab and calls the dismiss listener.
        if (currentTab != -1) {
            ((TextView) ((ViewGroup) tabBar.getChildAt(currentTab)).getChildAt(0)).setTextColor(normalTextColor);
            ((ImageView) ((ViewGroup) tabBar.getChildAt(currentTab)).getChildAt(1)).setImageResource(normalIconRes);
            if (needAnim) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Hiding only at animation end keeps the popup on screen while the exit
                        // animation plays.
                        popupContainer.setVisibility(GONE);
                    }
                });
                popupContainer.startAnimation(animation);
            } else {
                popupContainer.setVisibility(GONE);
            }

            if (needAnim) {
                Animation hideMaskAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out);
                hideMaskAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        maskView.setVisibility(GONE);
                    }
                });
                maskView.startAnimation(hideMaskAnim);
            } else {
                maskView.setVisibility(GONE);
            }

            currentTab = -1;
            if (dismissListener != null) {
                dismissListener.onDropDismiss();
            }
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * False while a showFilter popup is open, because that path leaves currentTab at -1.
     */
    public boolean isShowing() {
        return currentTab != -1;
    }

    /**
     * Each click target here is a tab text, icon or container whose tag is its container; the
     * label view is refreshed before the tab is toggled.
     */
    @Override
    public void onClick(View v) {
        View tabContainer = (View) v.getTag();
        if (tabContainer != null) {
            productLabelView.updateLabelView(false, false, false);
            selectTab(tabContainer);
        }
    }

    /**
     * getIndex is a tabBar child index, so TabTwo clicks child 2. The tag is set to the view
     * itself so onClick hands it to selectTab. TabNone and indices past the last child are
     * ignored.
     */
    public void performClick(TabIndex tabIndex) {
        if (tabIndex != TabIndex.TabNone && tabIndex.getIndex() < tabBar.getChildCount()) {
            View view = tabBar.getChildAt(tabIndex.getIndex());
            view.setTag(view);
            view.performClick();
        }
    }

    public void performClickLastTab() {
        // The last child is the hidden last tab, so this opens the final popup through selectTab
        // and, unlike showFilter, records it in currentTab.
        View view = tabBar.getChildAt(tabBar.getChildCount() - 1);
        view.performClick();
    }

    /**
     * 初始化DropDownMenu
     *
     * @param tabTexts
     * @param popupViews
     * @param filterView
     */
    public void setDropDownMenu(@NonNull List<String> tabTexts, @NonNull List<View> popupViews, View filterView) {
        // Tab texts and popup views pair by position, so their counts must match.
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }

        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }

        if (filterView != null) {
            // Inserting at contentParent's own index puts filterView before it in child order, so
            // contentParent and its popups draw on top of it.
            int index = indexOfChild(contentParent);
            RelativeLayout.LayoutParams filterViewFrameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            filterView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.px81), 0, 0);
            addView(filterView, index, filterViewFrameLp);
        }

        // Created here and hidden; selectTab and showFilter need this method to have run before
        // they make it visible.
        popupContainer = new FrameLayout(getContext());
        popupContainer.setVisibility(GONE);
        contentParent.addView(popupContainer);

        for (int i = 0; i < popupViews.size(); i++) {
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Popup i becomes child i, which pairs with tab child 2*i in tabBar.
            popupContainer.addView(popupViews.get(i), i);
        }
    }

    public void setOnDropDismissListener(OnDropDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnSaveAttrListener(ProductLabelView.OnSaveAttrListener listener) {
        if (productLabelView != null) {
            productLabelView.setOnSaveAttrListener(listener);
        }
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.switchListener = listener;
    }

    public void setProductAttr(ArrayList<ProductAttr> productAttrs, boolean needAddDefaultAttr) {
        if (productLabelView != null) {
            productLabelView.setProductAttr(productAttrs, needAddDefaultAttr);
        }
    }

    /**
     * Only even children, the tabs, are changed; dividers stay as they are.
     */
    public void setTabClickable(boolean clickable) {
        for (int i = 0; i < tabBar.getChildCount(); i = i + 2) {
            tabBar.getChildAt(i).setClickable(clickable);
        }
    }

    /**
     * index is a tabBar child index such as a TabIndex value, not a tab count; -1 and out-of-range
     * values are ignored.
     */
    public void setTabText(int index, String text) {
        if (index != -1 && index < tabBar.getChildCount()) {
            TextView tab = (TextView) ((ViewGroup) tabBar.getChildAt(index)).getChildAt(0);
            tab.setText(text);
        }
    }

    public void setTabText(String text) {
        // Renames the open tab, and does nothing when no tab is open.
        if (currentTab != -1) {
            TextView tab = (TextView) ((ViewGroup) tabBar.getChildAt(currentTab)).getChildAt(0);
            tab.setText(text);
        }
    }

    /**
     * Shows only the last popup, which pairs with the hidden last tab, without touching
     * currentTab. Any open tab is first closed without animation and every other popup child is
     * hidden. Because currentTab stays -1, the mask click handler is what hides this popup later.
     * Needs setDropDownMenu to have run.
     */
    public void showFilter() {
        closeMenu(false);
        popupContainer.setVisibility(VISIBLE);
        popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
        maskView.setVisibility(VISIBLE);
        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
        for (int i = 0; i < popupContainer.getChildCount() - 1; i++) {
            popupContainer.getChildAt(i).setVisibility(GONE);
        }
        popupContainer.getChildAt(popupContainer.getChildCount() - 1).setVisibility(VISIBLE);
    }
}
