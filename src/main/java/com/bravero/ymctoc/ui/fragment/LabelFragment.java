/*
 * Hosts the home screen's tabbed goods browser: it sets up the title bar with a filter button and
 * a left button, tracks which tab page is selected, and requests the first page of goods for the
 * current label. When that request succeeds, the TabPageFragment at tabIndex receives the label
 * and filter options and becomes currentPage, and later tab switches re-point currentPage and
 * notify it. The instance publishes itself in the static labelFragment between onCreateView and
 * onDestroy, which TabPageFragment reads to reach titleBar, so pages must only touch it while this
 * fragment is alive. Filter choices are kept in filterOptions and fed back into both the popup and
 * reloads.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.IdleApis;
import com.bravero.ymctoc.net.http.HttpCallback;
import com.bravero.ymctoc.net.http.response.IdleResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.widget.FilterPopupWindow;
import com.bravero.ymctoc.ui.widget.FilterPopupWindow.FilterType;
import com.bravero.ymctoc.ui.widget.FilterPopupWindow.onFilterListener;
import com.bravero.ymctoc.ui.widget.TabView;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.YmTitleBar;

import java.util.ArrayList;
import java.util.List;

public class LabelFragment extends BaseFragment {

    int tabIndex;
    ArrayList<Label> labelList;
    LinearLayout labelContainer;
    List<String> tabNames = new ArrayList<String>();
    /**
     * Set in onCreateView and cleared in onDestroy; TabPageFragment dereferences it without a null
     * check, so page code that reaches titleBar needs this fragment to be between those two
     * callbacks.
     */
    public static LabelFragment labelFragment = null;
    List<TabPageFragment> tabPages = new ArrayList<TabPageFragment>();
    TabPageFragment currentPage;
    Label currentLabel;
    public YmTitleBar titleBar;
    private FilterPopupWindow filterPopup;
    /**
     * Last option picked in the filter popup; null until the first pick, and handed to each new
     * popup so it opens with the previous choice.
     */
    FilterOptions filterOptions = null;
    public static boolean isFocus = false;
    private int requestPage = 0;
    private int pageCount = 0;
    boolean loading = false;
    private boolean hasGoods = true;
    private boolean enabled = true;
    TabView tabView;

    //弹出筛选
    final void showFilterPopup() {
        // A fresh popup is built on every tap, keyed to the current label name (an empty string
        // while no label is known) and anchored below the title bar.
        YmAnalysisUtils.customEventWithLable(this.getActivity(),
                "29", "首页筛选");

        String label = "";
        if (currentLabel != null) {
            label = currentLabel.getLabelName();
        }
        filterPopup = new FilterPopupWindow(getActivity(),
                FilterType.HOME, label, 0);
        filterPopup.showAsDropDown(titleBar, 0, 0);
        filterPopup.setOnFilterListener(new onFilterListener() {

            @Override
            public void onFilterSelecter(FilterOptions option) {
                // A filter choice is dropped if the fragment is detached.
                if (getActivity() == null) {
                    return;
                }

                // Remembered so the next popup starts from this choice, then a flush reload
                // restarts the list at offset 0 with the new filter.
                filterOptions = option;
                loadGoods(true, currentLabel, option);
            }

            @Override
            public void onFilterReset() {

            }
        });
        filterPopup.setFilterOption(filterOptions);
    }

    private ArrayList<BaseProduct> products = new ArrayList<BaseProduct>();

    //获取完数据后的处理方法
    final void handleResult(boolean flush, IdleResult response) {
        // An empty or missing goods list clears hasGoods; any non-empty list sets it again.
        if (response.getGoodList() == null || response.getGoodList().size() == 0) {
            hasGoods = false;
        } else {
            hasGoods = true;
        }
        // Only a response arriving while no label is chosen fills currentLabel, adopting its first
        // entry; later responses leave a chosen label untouched.
        if (currentLabel == null && response.labelList != null
                && response.labelList.size() > 0) {
            currentLabel = response.labelList.get(0);
        }
    }

    //获取闲货数据
    final void loadGoods(final boolean flush, final Label label,
            final FilterOptions option) {
        if (getActivity() == null)
            return;
        // The blocking spinner appears only for a flush with no label, such as the initial load
        // before any label is chosen.
        if (flush && label == null) {
            ((BaseActivity) getActivity()).showLoadingProgress();
        }

        // Page size is 20, raised to 30 when no label is chosen yet, the label id is "-1", or its
        // name is "热门"; e.g. a first load with currentLabel null asks for 30.
        int pageSize = 20;
        if (currentLabel == null || "-1".equals(currentLabel.getId())
                || currentLabel.getLabelName().equals("热门")) {
            pageSize = 30;
        }

        // Offset is 0 on flush, otherwise the count held in products; a null label or one with id
        // "-1" sends an empty label name.
        IdleApis.requestGetIdleHotGoodsList(pageSize, flush ? 0 : products.size(),
                label != null && !"-1".equals(label.getId()) ? label.getLabelName() : "",
                option, new HttpCallback<IdleResult>() {

                    @Override
                    public void onResponse(String path, VolleyError error,
                            IdleResult response) {
                        // Late responses are ignored once the fragment is detached, since the
                        // BaseActivity casts below need a live activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // A failed request only hides the spinner; no tab page is updated.
                        if (error != null || response == null) {
                            ((BaseActivity) getActivity()).dismissLoadingProgress();
                            return;
                        }
                        ((BaseActivity) getActivity()).dismissLoadingProgress();
                        if (response.isSuccess()) {
                            //处理请求结果
                            handleResult(flush, response);
                            //每个标签对应的选项卡
                            if (tabIndex < tabPages.size()) {
                                tabPages.get(tabIndex).setLabel(currentLabel, option);
                                currentPage = tabPages.get(tabIndex);
                            }
                        }
                    }
                });
    }


    public void backTop() {
        // Scrolls the selected page's list to its first row, doing nothing when no page exists at
        // tabIndex.
        if (tabPages != null && tabPages.size() > 0 && tabIndex < tabPages.size()) {
            TabPageFragment page = tabPages.get(tabIndex);
            page.backTop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        labelFragment = this;
        return inflater.inflate(2130903189, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        labelFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen refreshes the banner of the page last made current, if any.
        if (currentPage != null) {
            currentPage.setRequestBanner();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        labelContainer = (LinearLayout) view.findViewById(R.id.label_container);
        titleBar = (YmTitleBar) view.findViewById(R.id.title_bar);
        tabView = (TabView) view.findViewById(R.id.label_tab_container);

        titleBar.setTitleIcon(2130837510);
        titleBar.setBackgroundResource(2131492869);

        // The filter button starts hidden; it is shown once a tab is selected or a page switches
        // to a goods label.
        titleBar.setRightVisiable(View.GONE);
        titleBar.setRightText("筛选");
        titleBar.setRightTextColor(2131492864);
        titleBar.setRightMargins(0, 0, 10, 0);
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setLeftDrawable(2130837566);
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftBtnClick();
            }
        });

        // The first load starts before the page-change listener is registered, using whatever
        // label and filter are already held.
        loadGoods(true, currentLabel, filterOptions);
        // 切换标签
        tabView.setOnPageChangeListener(new TabView.onPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Out-of-range positions are ignored. Passing the page's own currentLabel means
                // TabPageFragment sees the same object and skips a reload, only rechecking the
                // filter button and banner, after which the button is shown regardless.
                if (position >= 0 && position < tabPages.size()) {
                    tabIndex = position;
                    currentPage = tabPages.get(tabIndex);
                    currentPage.onLabelClicked(currentPage.currentLabel);
                    titleBar.setRightVisiable(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
