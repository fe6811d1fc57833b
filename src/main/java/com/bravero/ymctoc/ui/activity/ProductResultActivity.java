/*
 * Activity that shows product search or category results under a top search bar and a drop-down
 * menu of area, category, sort and filter panels. onCreate runs initViews and then initData.
 * initData reads the intent extras written by startActivity, loads the area list and configures
 * the menu tabs. It then places the result container into the layout and wires the events of
 * ProductResultFragment. Each panel selection updates the shared filterOptions and sortType, then
 * calls resultFragment.processLogic to reload. Scroll events from the fragment run animators that
 * slide the search bar away and back, and the fragment calls back to choose the data, empty or
 * error view.
 */
package com.bravero.ymctoc.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.AreaApis;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.http.response.AreaResult;
import com.bravero.ymctoc.net.http.response.FilterOptionsResult;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.fragment.ProductResultFragment;
import com.bravero.ymctoc.ui.model.LqSortType;
import com.bravero.ymctoc.ui.widget.DropDownMenu;
import com.bravero.ymctoc.ui.widget.LqDropDownAreaView;
import com.bravero.ymctoc.ui.widget.LqDropDownCategoryView;
import com.bravero.ymctoc.ui.widget.LqDropDownSortView;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.ProductFilterView;
import com.bravero.ymctoc.ui.widget.ProductLabelView;
import com.bravero.ymctoc.ui.widget.TopSearchView;
import com.bravero.ymctoc.utility.modal.ProductResultFrom;
import com.bravero.ymctoc.utility.modal.YmLocationInfo;
import com.bravero.ymsdk.net.HttpManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductResultActivity extends BaseActivity implements LqDropDownAreaView.OnAreaClickListener,
        LqDropDownCategoryView.OnCategoryClickListener, LqDropDownSortView.OnSortTypeClickListener,
        LqDropDownSortView.OnSwitchCurrentLocationListener, ProductFilterView.onFilterListener {
    private DropDownMenu dropDownMenu;
    /**
     * Panels in the order they are handed to setDropDownMenu, which pairs them with the tab
     * headers.
     */
    private List<View> dropDownViews = new ArrayList<>();
    private LqDropDownAreaView areaView;
    private LqDropDownCategoryView categoryView;
    private LqDropDownSortView sortView;
    private ProductFilterView filterView;
    private View resultContainer;
    private ProductResultFragment resultFragment;

    private SearchKeyword searchKeyword;
    private TopSearchView topSearchView;
    private LinearLayout emptyLayout;
    private NetErrorView netErrorView;

    private RelativeLayout searchParentLayout;
    private ProductResultFrom resultFrom;
    private FilterOptions filterOptions;

    /**
     * Written by the global layout listener on every layout pass of the search bar.
     */
    private int searchViewHeight;
    /**
     * Base top padding of the result container: px170, plus px100 while an attribute row is shown;
     * the margin animator subtracts its animated value from this.
     */
    private int contentTopPadding;

    /**
     * Starts as ALL; a DISTAN sort is dropped back to ALL when the user picks an area manually.
     */
    private Search.SEARCH_SORT_TYPE sortType = Search.SEARCH_SORT_TYPE.ALL;
    /**
     * Stays null until the fragment delivers filter options, and openLastTab does nothing while it
     * is null.
     */
    private FilterOptionsResult filterOptionsResult;

    /**
     * Builds a 300 ms animator from startValue to endValue. Each frame sets the view's top margin
     * to minus the value, so the value equals the bar height when the bar is fully hidden. Each
     * frame also shrinks the menu and container paddings by the same amount. Example: with a
     * height of 120 and a value of 120, the margin is -120 and the container padding is
     * contentTopPadding - 120.
     */
    private ValueAnimator createMarginAnimator(final View view, float startValue, float endValue){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.setMargins(0,  (int)(-1 * animatedValue), 0, 0);
                view.setLayoutParams(layoutParams);
                dropDownMenu.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.px89) - (int)animatedValue, 0,
                        0);
                resultContainer.setPadding(0, contentTopPadding - (int)animatedValue, 0, 0);
                dropDownMenu.requestLayout();
                // Frames before the last clear the fragment's layout flag. On the final frame the
                // flag is set again through view.post, so it happens after this layout change is
                // applied.
                if (animation.getAnimatedFraction() == 1.0f){
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            resultFragment.setRequestLayoutFlag(true);
                        }
                    });
                } else{
                    resultFragment.setRequestLayoutFlag(false);
                }
            }
        });
        valueAnimator.setDuration(300);
        return valueAnimator;
    }

    /**
     * Hides the price keyboards first, then re-syncs the checked item of the area panel (tab one)
     * or the category panel (tab two); other tabs only hide keyboards.
     */
    private void handleTabSwitch(DropDownMenu.TabIndex index) {
        hideKeyboards();
        if (index == DropDownMenu.TabIndex.TabOne) {
            areaView.checkedArea();
        } else if (index == DropDownMenu.TabIndex.TabTwo) {
            categoryView.checkedCategory();
        }
    }

    /**
     * Must run before initData, which uses topSearchView, dropDownMenu and the panels created
     * here.
     */
    private void initViews() {

        initSearchView();

        // 下拉列表
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        searchParentLayout = (RelativeLayout) findViewById(R.id.search_parent);

        areaView = new LqDropDownAreaView(this);
        areaView.setOnAreaClickListener(this);

        categoryView = new LqDropDownCategoryView(this);
        categoryView.setOnCategoryClickListener(this);

        sortView = new LqDropDownSortView(this);
        sortView.setOnSortTypeClickListener(this);
        sortView.setOnSwitchCurrentLocationListener(this);

        filterView = new ProductFilterView(this);
        filterView.setOnFilterListener(this);

        dropDownViews.add(areaView);
        dropDownViews.add(categoryView);
        dropDownViews.add(sortView);
        dropDownViews.add(filterView);

        // 空view
        emptyLayout = (LinearLayout) findViewById(R.id.search_empty_layout);
        netErrorView = (NetErrorView) findViewById(R.id.search_error_layout);
        // Retry cancels the requests tied to the fragment before reloading, so an older response
        // cannot arrive after the new load starts.
        netErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                HttpManager.cancelRequests(resultFragment, true);
                resultFragment.refreshData();
            }
        });
    }

    /**
     * Defaults apply to missing extras: search_from falls back to HOME_SEARCH and filter_option to
     * a new FilterOptions. search_key_word may stay null and is passed on as is.
     */
    private void initData() {

        YmAnalysisUtils.customEventWithLable(this, "25", "类目结果页");

        Search.SEARCH_FROM searchFrom = (Search.SEARCH_FROM) getIntent().getSerializableExtra("search_from");
        searchFrom = searchFrom == null ? Search.SEARCH_FROM.HOME_SEARCH: searchFrom;
        resultFrom = ProductResultFrom.fromString(searchFrom.toString());

        filterOptions = (FilterOptions) getIntent().getSerializableExtra("filter_option");
        filterOptions = filterOptions == null ? new FilterOptions() : filterOptions;
        searchKeyword = (SearchKeyword) getIntent().getSerializableExtra("search_key_word");


        topSearchView.setTitleText(resultFrom.getTitle(searchKeyword));
        topSearchView.setIsFromSearch(resultFrom.isSearch());

        topSearchView.setSearchText(resultFrom.getSearchText(searchKeyword));

        // Every source other than NEARBY_SEARCH is reported to the search bar as HOME_SEARCH.
        if (searchFrom != Search.SEARCH_FROM.NEARBY_SEARCH) {
            topSearchView.setSearchFrom(Search.SEARCH_FROM.HOME_SEARCH);
        } else {
            topSearchView.setSearchFrom(Search.SEARCH_FROM.NEARBY_SEARCH);
        }

        // The area list loads asynchronously; failures are ignored, which leaves the area panel
        // without data.
        AreaApis.requestAreaList(new ResponseCallbackImpl(AreaResult.class) {

            @Override
            public Object getContextOrFragment() {
                return ProductResultActivity.this;
            }

            @Override
            public void onSuccess(Object response) {
                handleAreaResult((AreaResult) response);
            }

            @Override
            public void onFailed(Throwable e, int statusCode) {

            }

            // Only a succeeded result fills the panel, pre-selecting the district already held in
            // filterOptions.
            public void handleAreaResult(AreaResult areaResult) {
                if (areaResult == null || !areaResult.isSucceeded()) {
                    return;
                }
                YMCtoCArea checkedArea = filterOptions.getDistrict();
                areaView.setProvinceData(areaResult.getAreaList(), checkedArea);
            }
        });

        categoryView.setCheckedCategory(filterOptions.getCategory());

        // The sort panel's city label is set only when the incoming district has a non-empty name.
        if (filterOptions.getDistrict() !=null && !TextUtils.isEmpty(filterOptions.getDistrict().getName()))
            sortView.setSelectCity(filterOptions.getDistrict().getName());
        sortView.setSortData();

        List<String> tabHeaders = resultFrom.getTabHeaders(this, filterOptions);
        dropDownMenu.setDropDownMenu(tabHeaders, dropDownViews, null);
        dropDownMenu.setOnDropDismissListener(new DropDownMenu.OnDropDismissListener() {
            @Override
            public void onDropDismiss() {
                hideKeyboards();
            }
        });
        dropDownMenu.setOnSwitchListener(new DropDownMenu.OnSwitchListener() {
            @Override
            public void onSwitch(DropDownMenu.TabIndex index) {
                handleTabSwitch(index);
            }
        });
        dropDownMenu.setOnSaveAttrListener(new ProductLabelView.OnSaveAttrListener() {
            @Override
            public void onSaveAttrs(ArrayList<ProductAttr> attrs) {
                if (resultFragment != null) {
                    resultFragment.refreshDataWithAttr(attrs);
                }
            }
        });

        // Inflated without a parent; its layout params are supplied by addView below.
        resultContainer = LayoutInflater.from(this).inflate(R.layout.fragment_category_result, null);

        // Inserting at the menu's index puts the container before the menu in child order, so the
        // menu is drawn over the results.
        int searchIndex = searchParentLayout.indexOfChild(dropDownMenu);
        RelativeLayout.LayoutParams productParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Initial padding px170 is recorded as contentTopPadding so the animator and onGetAttrs
        // start from the same base.
        int topPadding = getResources().getDimensionPixelOffset(R.dimen.px170);
        resultContainer.setPadding(0, topPadding, 0, 0);
        contentTopPadding = topPadding;
        searchParentLayout.addView(resultContainer, searchIndex, productParams);
        // The fragment is looked up after the container is added, then given its first load with
        // ALL sorting.
        resultFragment = (ProductResultFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        resultFragment.processLogic(resultFrom, filterOptions, searchKeyword, Search.SEARCH_SORT_TYPE.ALL, true);
        resultFragment.setFragmentEventListener(new ProductResultFragment.FragmentEventListener() {

            // Created lazily and reused; the bar height is captured when each animator is first
            // built.
            ValueAnimator showAnimator;
            ValueAnimator dismissAnimator;

            // Tracks whether the extra px100 for the attribute row has been added, so it is added
            // or removed at most once.
            boolean attrsPadded = false;

            @Override
            public void dismissSearchView() {
                if (dismissAnimator == null) {
                    dismissAnimator = createMarginAnimator(topSearchView, 0.0f, topSearchView.getHeight());
                }
                // Hides the bar only when it is fully shown (top margin 0) and neither animator is
                // running; pull-to-refresh is disabled while the bar is away.
                if (!dismissAnimator.isStarted() && ((RelativeLayout.LayoutParams)topSearchView.getLayoutParams()).topMargin == 0 &&
                        (showAnimator == null || !showAnimator.isStarted())){
                    dismissAnimator.start();
                    resultFragment.setCanPullStart(false);
                }
            }

            @Override
            public void onGetAttrs(ArrayList<ProductAttr> attrs, boolean isFinal) {
                // Non-empty attrs add px100 of padding. The padding is removed only by a final
                // callback with null or empty attrs. contentTopPadding moves with it, so the
                // animator keeps matching the layout, e.g. 170 becomes 270 and later returns to
                // 170 (in px units).
                if (attrsPadded) {
                    if (isFinal && (attrs == null || attrs.size() <= 0)) {
                        resultContainer.setPadding(0, resultContainer.getPaddingTop() - getResources().getDimensionPixelOffset(R.dimen.px100), 0, 0);
                        attrsPadded = false;
                        resultContainer.requestLayout();
                        contentTopPadding = contentTopPadding - getResources().getDimensionPixelOffset(R.dimen.px100);
                    }
                } else {
                    if (attrs != null && attrs.size() > 0) {
                        resultContainer.setPadding(0, resultContainer.getPaddingTop() + getResources().getDimensionPixelOffset(R.dimen.px100), 0, 0);
                        resultContainer.requestLayout();
                        attrsPadded = true;
                        contentTopPadding = contentTopPadding + getResources().getDimensionPixelOffset(R.dimen.px100);
                    }
                }
                dropDownMenu.setProductAttr(attrs, isFinal);
            }

            @Override
            public void showSearchView() {

                if (showAnimator == null) {
                    showAnimator = createMarginAnimator(topSearchView, topSearchView.getHeight(), 0.0f);
                }
                // Shows the bar only when it is at least partly hidden (negative margin) and
                // neither animator is running; pull-to-refresh is re-enabled on its frames.
                if (!showAnimator.isStarted() && ((RelativeLayout.LayoutParams)topSearchView.getLayoutParams()).topMargin < 0 &&
                        (dismissAnimator == null || !dismissAnimator.isStarted())){
                    showAnimator.start();
                    showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            resultFragment.setCanPullStart(true);
                        }
                    });
                }
            }
        });



    }

    /**
     * Binds the search bar: the right button opens the last (filter) tab, and the before-click
     * closes the menu after a 300 ms delay on the app handler.
     */
    private void initSearchView() {
        topSearchView = (TopSearchView) findViewById(R.id.top_search_view);

        topSearchView.setOnClickRightButtonListener(new TopSearchView.OnClickRightButtonListener() {
            @Override
            public void onClickRightButton() {
                openLastTab();
            }
        });

        topSearchView.setOnClickBeforeListener(new TopSearchView.OnClickBeforeListener() {
            @Override
            public void onClickBefore() {
                YmApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dropDownMenu.closeMenu(false);
                    }
                } , 300);

            }
        });
        topSearchView.setEventLabelName("搜索结果页");
        topSearchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                searchViewHeight = topSearchView.getHeight();
            }
        });
    }

    /**
     * Opens the filter tab only after setFilterOptionsResult has stored options.
     */
    private void openLastTab() {
        if (filterOptionsResult != null) {
            dropDownMenu.performClickLastTab();
            YmAnalysisUtils.customEventWithLable(this, "110", "分类页-类目");
        }
    }

    /**
     * Hides the keyboard for both price fields, since either may hold focus.
     */
    private void hideKeyboards() {
        hideKeyboard(filterView.getMinPriceEdit().getWindowToken());
        hideKeyboard(filterView.getMaxPriceEdit().getWindowToken());
    }

    /**
     * Clears the filters (clearing brand when resultFrom requires it) and then sets the max price
     * to 99999999 as the upper bound.
     */
    private void resetFilterOptions() {
        filterOptions.resetFilterData(resultFrom.isClearBrand());
        filterOptions.setMaxPrice(99999999);
    }

    /**
     * The keyword variant passes null filter options, which initData replaces with a new
     * FilterOptions.
     */
    public static void startActivity(Context context, Search.SEARCH_FROM searchFrom, SearchKeyword keyword, int requestCode) {
        startActivity(context, searchFrom, null, keyword, requestCode);
    }

    /**
     * The filter variant passes a null keyword, which is forwarded to the fragment unchanged.
     */
    public static void startActivity(Context context, Search.SEARCH_FROM searchFrom, FilterOptions filterOptions, int requestCode) {
        startActivity(context, searchFrom, filterOptions, null, requestCode);
    }

    /**
     * The extra keys must match those read in initData. A BaseActivity caller gets
     * startActivityForResult with requestCode. Any other context starts the activity normally, and
     * requestCode is then only stored as an extra.
     */
    public static void startActivity(Context context, Search.SEARCH_FROM searchFrom, FilterOptions filterOptions, SearchKeyword searchKeyword, int requestCode) {
        Intent intent = new Intent(context, ProductResultActivity.class);
        intent.putExtra("search_from", searchFrom);
        intent.putExtra("filter_option", filterOptions);
        intent.putExtra("search_key_word", searchKeyword);
        intent.putExtra("request_code", requestCode);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onAreaClick(YMCtoCArea area) {
        if (sortType == Search.SEARCH_SORT_TYPE.DISTAN) {
            sortType = Search.SEARCH_SORT_TYPE.ALL;
            dropDownMenu.setTabText(4, "排序");
            sortView.setCheckedItem("");
        }
        sortView.setSelectCity(area.getName());
        dropDownMenu.setTabText(area.getDisplayName());
        dropDownMenu.closeMenu();
        filterOptions.setDistrict(area);

        resetFilterOptions();
        resultFragment.processLogic(resultFrom, filterOptions, searchKeyword, sortType, true);
        YmAnalysisUtils.customEventWithLable(this, "94", "搜索结果页-区域");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only a closed menu lets back leave the activity.
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel() {
        dropDownMenu.closeMenu();
    }

    @Override
    public void onCategoryClick(Category category) {
        dropDownMenu.setTabText(category.getName());
        dropDownMenu.closeMenu();
        filterOptions.setCategory(category);
        categoryView.setCheckedCategory(category);
        resetFilterOptions();
        resultFragment.processLogic(resultFrom, filterOptions, searchKeyword, sortType, true, true);
        YmAnalysisUtils.customEventWithLable(this, "94", "搜索结果页-分类");
    }

    @Override
    public void onCloseDropDownView() {
        dropDownMenu.closeMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_result);
        initViews();
        initData();
    }

    @Override
    public void onFilterSelected(FilterOptions filterOptions) {
        onCancel();
        resultFragment.onFilterSelected(filterOptions);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onSortTypeClick(LqSortType lqSortType) {
        onSortTypeClick(lqSortType, false);
    }

    /**
     * The flag is forwarded as processLogic's fifth argument: false when the sort panel is
     * clicked, true when it comes from the location switch.
     */
    public void onSortTypeClick(LqSortType lqSortType, boolean isFromSwitchSortType) {
        dropDownMenu.setTabText(lqSortType.getSortText());
        dropDownMenu.closeMenu();
        sortType = lqSortType.getSortType();
        sortView.setCheckedItem(lqSortType.getSortText());
        resultFragment.processLogic(resultFrom, filterOptions, searchKeyword, sortType, isFromSwitchSortType);
        YmAnalysisUtils.customEventWithLable(this, "94", "搜索结果页-排序");
    }

    @Override
    public void onSwitchCurrentLocation(LqSortType lqSortType) {
        YMCtoCArea area = YmLocationInfo.constructLocationArea();
        if (area == null || TextUtils.isEmpty(area.getName())) {
            // TODO 没有定位信息
        } else {
            sortView.checkedSort();
            sortView.setSelectCity(area.getName());
            dropDownMenu.setTabText(0, "全" + area.getName());
            dropDownMenu.setTabText(4, "离我最近");
            areaView.checkedCityArea(area);
            filterOptions.setDistrict(area);
            onSortTypeClick(lqSortType, true);
        }
    }

    /**
     * Ignored when the result is null or isCallSetData is false. Otherwise the filters are reset
     * before the panel receives them, the stored result enables openLastTab, and the max price is
     * set only after setData.
     */
    public void setFilterOptionsResult(FilterOptionsResult filterOptionsResult, boolean isCallSetData){
        if (filterOptionsResult != null && isCallSetData) {
            filterOptions.resetFilterData(resultFrom.isClearBrand());
            this.filterOptionsResult = filterOptionsResult;
            filterView.setData(filterOptions, this.filterOptionsResult);
            filterOptions.setMaxPrice(99999999);
        }
    }

    public void setSearchText(String searchText) {
        topSearchView.setSearchText(searchText);
    }

    /**
     * showDataView, showEmptyView and showErrorView each leave exactly one of the three views
     * visible.
     */
    public void showDataView() {
        netErrorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
        resultContainer.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void showErrorView() {
        resultContainer.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }
}
