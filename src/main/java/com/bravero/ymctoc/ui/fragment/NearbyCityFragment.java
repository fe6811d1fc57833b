/*
 * Shows a paged product list for one city, with pull-to-refresh, scroll preloading and four filter
 * dropdowns. It first settles on a city from saved preferences, a location fix or the city picker,
 * and stores its coordinates. It then calls requestData, which sends a search built from
 * filterOptions (district and category), sortType, locationMode and the paging cursor (pageOffset
 * and requestTime). Two DropDownMenu copies, one inside the list header and one pinned under the
 * title, get the same tab texts; a tap on the header copy scrolls the header away and opens the
 * same tab on the pinned copy. onViewCreated must run init before checkNearbyNetWork, because init
 * creates the views and filterOptions that every later step uses.
 */
package com.bravero.ymctoc.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.AreaApis;
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.http.response.AreaResult;
import com.bravero.ymctoc.net.http.response.CityNameResult;
import com.bravero.ymctoc.net.http.response.CityProductResult;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;
import com.bravero.ymctoc.ui.activity.SearchActivity;
import com.bravero.ymctoc.ui.activity.SelectCityActivity;
import com.bravero.ymctoc.ui.adapter.NearbyCityAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.LqSortType;
import com.bravero.ymctoc.ui.widget.CommonBottomFloatView;
import com.bravero.ymctoc.ui.widget.DropDownMenu;
import com.bravero.ymctoc.ui.widget.LqDropDownAreaView;
import com.bravero.ymctoc.ui.widget.LqDropDownCategoryView;
import com.bravero.ymctoc.ui.widget.LqDropDownSortView;
import com.bravero.ymctoc.ui.widget.ProductFilterView;
import com.bravero.ymctoc.utility.NetworkUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymctoc.utility.modal.ProductResultFrom;
import com.bravero.ymctoc.utility.modal.YmLocationInfo;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.location.LocationUpdateListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 附近同城页面
 */
public class NearbyCityFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        LqDropDownAreaView.OnAreaClickListener, LqDropDownCategoryView.OnCategoryClickListener,
        LqDropDownSortView.OnSortTypeClickListener, LqDropDownSortView.OnSwitchCurrentLocationListener {

    /**
     * Set in onViewCreated before init runs; initAdapter passes it to the adapter constructor.
     */
    private BaseActivity baseActivity;
    private PullToRefreshListView productListView;
    private LinearLayout footerLayout;
    /**
     * Shown when the device is offline, or when a request fails while no products are loaded.
     */
    private LinearLayout networkErrorLayout;
    private TextView reloadButton;

    private LinearLayout cityLayout;
    private TextView cityNameView;
    private View searchLayout;
    /**
     * Pinned copy of the filter bar. onScroll shows it once the header's own filter bar reaches
     * the title bar, and hides it otherwise.
     */
    private LinearLayout navLayout;
    private LinearLayout initLayout;
    private LinearLayout titleLayout;
    /**
     * Filter bar inside the list header. Its position on screen drives both onScroll visibility
     * and computeScrollOffset.
     */
    private LinearLayout headerNavLayout;

    /**
     * Inflated once in init and added as a list header after the first non-empty result. It also
     * holds the eight tag text views filled by bindLabels.
     */
    private View headerView;
    private View footerView;
    private View lineView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    private NearbyCityAdapter adapter;
    private CommonBottomFloatView bottomFloatView;

    /**
     * City shown in the title, tab texts, tag searches and the search page. setCityName calls
     * length() on it, so it must be non-null whenever setCityName runs.
     */
    private String currentCityName;
    private ImageView backButton;
    /**
     * Holds the coordinates used for the city-name lookup, the saved lat and lon preferences, and
     * the area passed to search.
     */
    private NearbyLocationModel locationModel = new NearbyLocationModel();
    /**
     * Paging cursor: each successful response adds pageSize to pageOffset, so after two pages the
     * offset is 40. requestTime is copied from the server response, and both return to 0 on a full
     * reload.
     */
    private int pageSize = 20;
    private int pageOffset = 0;
    private long requestTime = 0;

    /**
     * Labels from the latest successful response. Label i is shown in the view tagTextIds[i].
     */
    private List<Label> labels;

    /**
     * Rebuilt on each initDropDownMenu call, so each menu gets its own set of child views.
     */
    private List<View> filterViews = new ArrayList<View>();

    /**
     * District and category sent with every search. It is created at the end of init and replaced
     * piecemeal by the dropdown callbacks.
     */
    private FilterOptions filterOptions;

    private DropDownMenu headerDropDownMenu;
    private DropDownMenu dropDownMenu;

    /**
     * initDropDownMenu runs twice, so after init these fields point to the views built for
     * dropDownMenu, the second call. The header menu's views still report their clicks to this
     * fragment.
     */
    private LqDropDownAreaView areaDropDownView;
    private LqDropDownCategoryView categoryDropDownView;
    private LqDropDownSortView sortDropDownView;
    private ProductFilterView productFilterView;

    /**
     * Number of remaining rows below the screen that starts a preload; setListeners sets it to 8.
     */
    private int preloadLineNum = 0;
    /**
     * Compared with the new first visible row so that preloading only starts while scrolling down.
     */
    private int lastFirstVisibleItem = 0;
    /**
     * Guards onPreLoad against starting a second page request while one is in flight.
     */
    private boolean loadingMore = false;
    /**
     * Becomes false only when a response brings no products while the adapter already has rows.
     */
    private boolean hasMore = true;
    private List<Product> products = new ArrayList<Product>();
    /**
     * Set after the first non-empty page. Until then onScroll leaves the pinned filter bar alone.
     */
    private boolean hasProducts = false;
    private boolean keepScrollPosition = false;

    /**
     * Raw strings read from the lat and lon preferences in checkNearbyNetWork; they are parsed
     * with Double.valueOf when used.
     */
    private String savedLatitude;
    private String savedLongitude;

    /**
     * 上一次的定位方式 0：定位 1：选择城市
     */
    private int locationMode;

    /**
     * Ids of the eight tag text views in the header, matched to labels by position.
     */
    private int[] tagTextIds = new int[]{R.id.tag_text_one, R.id.tag_text_two, R.id.tag_text_three,
            R.id.tag_text_four, R.id.tag_text_five, R.id.tag_text_six, R.id.tag_text_seven, R.id.tag_text_eight};
    /**
     * 搜索排序方式
     */
    private Search.SEARCH_SORT_TYPE sortType = Search.SEARCH_SORT_TYPE.DATE_ONLY;

    /**
     * Used as the scroll duration and the list's disabled window, both 400 ms. A quarter of it
     * (100 ms) delays changes to pinned-bar visibility.
     */
    public static final int MIN_CLICK_DELAY_TIME = 400;

    /**
     * Only a switch to TabTwo does anything: it makes the category dropdown re-mark its checked
     * category. The TabOne test adds nothing beyond the TabTwo test.
     */
    private void handleTabSwitch(DropDownMenu.TabIndex tabIndex) {
        if (tabIndex != DropDownMenu.TabIndex.TabOne && tabIndex == DropDownMenu.TabIndex.TabTwo) {
            categoryDropDownView.checkedCategory();
        }
    }

    /**
     * 初始化DropDownMenu
     */
    private void initDropDownMenu(final DropDownMenu menu) {
        // A fresh list and fresh views on every call, because an Android View can belong to only
        // one parent, and both menus need their own set.
        filterViews = new ArrayList<View>();

        areaDropDownView = new LqDropDownAreaView(getContext());
        areaDropDownView.setOnAreaClickListener(this);

        categoryDropDownView = new LqDropDownCategoryView(getContext());
        categoryDropDownView.setOnCategoryClickListener(this);

        sortDropDownView = new LqDropDownSortView(getContext());
        sortDropDownView.setSortData();
        sortDropDownView.setOnSortTypeClickListener(this);
        sortDropDownView.setOnSwitchCurrentLocationListener(this);

        productFilterView = new ProductFilterView(getContext());

        filterViews.add(areaDropDownView);
        filterViews.add(categoryDropDownView);
        filterViews.add(sortDropDownView);
        filterViews.add(productFilterView);

        // Transparent full-size placeholder passed as the menu's main content. The real list lives
        // outside the menu.
        View mainContentView = new View(getContext());
        mainContentView.setBackgroundColor(Color.TRANSPARENT);
        mainContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Tab titles come from the filter_type string array, in the same order as the views in
        // filterViews.
        menu.setDropDownMenu(Arrays.asList(getResources().getStringArray(R.array.filter_type)), filterViews,
                mainContentView);
    }

    /**
     * 处理定位结果
     */
    private void applyLocation(LocModel locModel) {
        // Marks the session as location-based, saves the coordinates to preferences, then asks the
        // server for the city name. Products are only requested once that lookup succeeds.
        locationMode = T_TYPE_LOCATION;
        locationModel.latitude = locModel.getLatitude();
        locationModel.longitude = locModel.getLongitude();
        saveLocationPrefs();
        requestCityName(locModel.getCity(), locationModel);
    }

    /**
     * 根据坐标获取城市名
     */
    private void requestCityName(String cityName, final NearbyLocationModel nearbyLocationModel) {
        // On success the returned name is stored as localName and the chosen-city preference is
        // cleared, so checkNearbyNetWork later prefers the located city. On failure or an
        // unsuccessful result, nothing further happens.
        NearbyApis.getCityName(nearbyLocationModel.latitude, nearbyLocationModel.longitude, cityName,
                new ResponseCallbackImpl(CityNameResult.class) {

                    @Override
                    public Object getContextOrFragment() {
                        return NearbyCityFragment.this;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        CityNameResult cityNameResult = (CityNameResult) result;
                        if (cityNameResult != null && cityNameResult.isSucceeded()) {
                            ConfigUtils.putString("localName", cityNameResult.getCityName());
                            ConfigUtils.putString("cityName", "");
                            currentCityName = cityNameResult.getCityName();
                            setCityName();
                            // Full reload that also jumps the list to the top.
                            requestData(true);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailed(Throwable tr, int errCode) {
                    }
                });
    }

    /**
     * Only runs when the latitude string is non-empty. Both strings are parsed with
     * Double.valueOf, so "31.2" becomes 31.2; a non-numeric string throws NumberFormatException.
     */
    private void updateCoordinates(String lat, String lon) {
        if (!TextUtils.isEmpty(lat) && locationModel != null) {
            locationModel.setLatitude(Double.valueOf(lat));
            locationModel.setLongitude(Double.valueOf(lon));
        }
    }

    /**
     * 是否是当地地区
     */
    private boolean isLocalArea(YMCtoCArea area) {
        // An area counts as local when its own name or its parent's name equals the stored
        // localName. For example, with localName "A", an area named "B" whose parent is "A" is
        // local. As a side effect, a local area gets the saved coordinates.
        boolean isLocal = true;
        if (area == null || TextUtils.isEmpty(area.getName())) {
            return false;
        } else {
            String localCityName = ConfigUtils.getString("localName");
            if (localCityName != null && localCityName.equals(area.getName())) {
                isLocal = true;
                fillAreaCoordinates(area);
            } else if ((area.getParentName() != null) && area.getParentName().equals(localCityName)) {
                isLocal = true;
                fillAreaCoordinates(area);
            } else {
                isLocal = false;
            }
        }
        return isLocal;
    }

    /**
     * Overwrites the area's coordinates with the saved preference values, but only if a saved
     * latitude exists.
     */
    private void fillAreaCoordinates(YMCtoCArea area) {
        if (!TextUtils.isEmpty(savedLatitude)) {
            area.setLatitude(Double.valueOf(savedLatitude));
            area.setLongitude(Double.valueOf(savedLongitude));
        }
    }

    /**
     * Replaces the district with a new area that has only a name and the current coordinates,
     * which drops any sub-district chosen before. Does nothing until init has created
     * filterOptions.
     */
    private void setDistrictByName(String cityName) {
        if (filterOptions != null) {
            YMCtoCArea area = new YMCtoCArea();
            area.setName(cityName);
            if (locationModel != null) {
                area.setLatitude(locationModel.getLatitude());
                area.setLongitude(locationModel.getLongitude());
            }
            filterOptions.setDistrict(area);
        }
    }

    /**
     * 请求地理位置
     */
    private void requestLocation() {
        ((BaseActivity) getActivity()).showLoadingProgress();
        // Both callbacks return early if the fragment has lost its activity. A fix goes through
        // applyLocation; a failure hides the progress indicator and falls back to the city picker.
        LocationManager.getInstance(getActivity()).getLocation(new LocationUpdateListener() {
            @Override
            public void OnLocationUpdateSuccess(LocModel locModel) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideLoadingProgress();
                applyLocation(locModel);
            }

            @Override
            public void OnLocationFailedWithError(String error) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideLoadingProgress();
                openCitySelector();
            }
        });
    }

    /**
     * Values stored in locationMode and sent with each search. Zero also selects the
     * distance-based empty text in requestData.
     */
    private static final int T_TYPE_LOCATION = 0;
    private static final int T_TYPE_SELECT_CITY = 1;

    /**
     * 打开城市选择
     */
    private void openCitySelector() {
        // The mode is set before the picker opens. onActivityResult recomputes it from the
        // returned city.
        locationMode = T_TYPE_SELECT_CITY;
        YmAnalysisUtils.customEventWithLable(getActivity(), "50", "选择城市");
        SelectCityActivity.startActivityForResult(NearbyCityFragment.this, 103, true);
    }

    /**
     * 滚动列表，隐藏header
     */
    private void scrollHeaderOut() {
        // Scrolls the header out over 400 ms and disables the list for the same time, so taps
        // during the animation are ignored.
        final int scrollHeight = computeScrollOffset();
        productListView.getRefreshableView().smoothScrollBy(scrollHeight, MIN_CLICK_DELAY_TIME);
        productListView.getRefreshableView().setEnabled(false);
        YmApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                productListView.getRefreshableView().setEnabled(true);
            }
        }, MIN_CLICK_DELAY_TIME);
    }

    /**
     * Vertical distance from the title bar's bottom to the header filter bar. For example, header
     * bar at y=900 and title at y=50 with getBottom 120 gives curY 170 and an offset of 730. A
     * positive value means the header bar still sits below the title.
     */
    private int computeScrollOffset() {
        int[] loc = new int[2];
        headerNavLayout.getLocationOnScreen(loc);
        int[] loc1 = new int[2];
        titleLayout.getLocationOnScreen(loc1);
        final int curY = loc1[1] + titleLayout.getBottom();
        final int scrollHeight = loc[1] - curY;
        return scrollHeight;
    }

    /**
     * 绑定标签数据
     */
    private void bindLabels() {
        // Fills each non-empty label's text view and attaches a click handler. The index is copied
        // into a final local so the anonymous listener can capture it.
        if (labels != null) {//显示tag
            for (int i = 0; i < labels.size(); i++) {
                if (!TextUtils.isEmpty(labels.get(i).getLabelName())) {
                    ((TextView) headerView.findViewById(tagTextIds[i])).setText(labels.get(i).getLabelName());
                    final int index = i;
                    headerView.findViewById(tagTextIds[i]).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            YmAnalysisUtils.customEventWithLable(getActivity(), "108", "同城标签");

                            // labels.get(index) is read at click time, so it uses the labels from
                            // the most recent response. If UiNavigation does not handle the label
                            // URL, a result page opens with the label as the keyword, limited to a
                            // district named currentCityName.
                            boolean handled = UiNavigation.handlUri(getContext(), labels.get(index).getUrl(),
                                    Search.SEARCH_FROM.TAG, currentCityName);
                            if (!handled) {
                                SearchKeyword sk = new SearchKeyword();
                                sk.setLabel(labels.get(index));
                                FilterOptions option = new FilterOptions();
                                YMCtoCArea district = new YMCtoCArea();
                                district.setName(currentCityName);
                                option.setDistrict(district);
                                ProductResultActivity.startActivity(getContext(), Search.SEARCH_FROM.TAG, option, sk, 0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 重置筛选项
     */
    private void resetFilters() {
        // Clears the area selection and shows the whole-city text on tab 0 of both menus, then
        // resets sort and category.
        areaDropDownView.clearCheckedDistrict();
        dropDownMenu.setTabText(0, "全" + currentCityName);
        headerDropDownMenu.setTabText(0, "全" + currentCityName);

        resetSortType();
        resetCategory();
    }

    /**
     * 保存定位信息
     */
    private void saveLocationPrefs() {
        // Stored as strings built by concatenation. checkNearbyNetWork reads them back and
        // updateCoordinates parses them.
        ConfigUtils.putString("lat", locationModel.latitude + "");
        ConfigUtils.putString("lon", locationModel.longitude + "");
    }

    /**
     * 重置排序
     */
    private void resetSortType() {
        // Resets to ALL, which differs from the field's starting value DATE_ONLY. Tab index 4
        // carries the sort title on both menus.
        sortType = Search.SEARCH_SORT_TYPE.ALL;
        dropDownMenu.setTabText(4, "排序");
        headerDropDownMenu.setTabText(4, "排序");
        sortDropDownView.setCheckedItem("");
    }

    /**
     * 重置分类
     */
    private void resetCategory() {
        // Also removes the category from filterOptions, so the next search is not filtered by
        // category.
        dropDownMenu.setTabText(2, "分类");
        headerDropDownMenu.setTabText(2, "分类");
        categoryDropDownView.resetChecked();
        filterOptions.setCategory(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nearby_city, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // baseActivity must be set before checkNearbyNetWork, because initAdapter passes it to the
        // adapter.
        baseActivity = (BaseActivity) getActivity();
        init(view);
        checkNearbyNetWork();
        cityLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dropDownMenu.closeMenu(false);
                YmAnalysisUtils.customEventWithLable(getActivity(), "50", "同城选择城市");
                SelectCityActivity.startActivityForResult(NearbyCityFragment.this, 103, false);
            }
        });
        setListeners();
    }

    public void adapterBindData() {
        adapter.setData(products);
    }

    /**
     * Rebuilds the adapter on every call, including from the reload button. The cityName
     * preference holds a picked city and localName a located one; when both are empty the fragment
     * uses a cached fix or asks for a new location. Otherwise a picked city takes precedence.
     */
    public void checkNearbyNetWork() {
        initAdapter();
        if (NetworkUtils.isConnected()) {
            String cityName = ConfigUtils.getString("cityName");
            String localCityName = ConfigUtils.getString("localName");
            savedLatitude = ConfigUtils.getString("lat");
            savedLongitude = ConfigUtils.getString("lon");

            if ((TextUtils.isEmpty(cityName) && TextUtils.isEmpty(localCityName))) {
                // A cached LocModel skips the location request entirely and goes straight to the
                // city-name lookup.
                if (LocationManager.getInstance(getActivity()).getLocModel() != null) {
                    applyLocation(LocationManager.getInstance(getActivity()).getLocModel());
                } else {
                    ((BaseActivity) getActivity()).showLoadingProgress();
                    requestLocation();
                }
            } else {
                if (!TextUtils.isEmpty(cityName)) {
                    locationMode = T_TYPE_SELECT_CITY;
                    currentCityName = cityName;
                } else if (!TextUtils.isEmpty(localCityName)) {
                    locationMode = T_TYPE_LOCATION;
                    currentCityName = localCityName;
                }

                // Reuses the last saved coordinates so the district and search area carry a
                // position without a new fix.
                updateCoordinates(savedLatitude, savedLongitude);

                // Without a city name the title and tabs stay unchanged, but the product request
                // still runs.
                if (!TextUtils.isEmpty(currentCityName)) {
                    setCityName();
                }
                requestData(true);
            }
        } else {
            // Offline: only the error layout with its reload button is shown.
            initLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            productListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化控件
     */
    @SuppressLint("InflateParams")
    public void init(View view) {
        // Header and footer are inflated without a parent, because the ListView attaches them
        // later.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.nearby_header, null, false);
        headerNavLayout = (LinearLayout) headerView.findViewById(R.id.header_nav_layout);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.common_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        emptyText = (TextView) view.findViewById(R.id.emptytxt);
        navLayout = (LinearLayout) view.findViewById(R.id.nav_layout);
        lineView = (View) view.findViewById(R.id.nearby_line);
        cityNameView = (TextView) view.findViewById(R.id.cityname);
        cityLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
        searchLayout = view.findViewById(R.id.search_layout);
        initLayout = (LinearLayout) view.findViewById(R.id.init_layout);

        titleLayout = (LinearLayout) view.findViewById(R.id.titlelayout);

        productListView = (PullToRefreshListView) view.findViewById(R.id.nearby_listview);
        bottomFloatView = (CommonBottomFloatView) view.findViewById(R.id.view_common_bottom_float);

        networkErrorLayout = (LinearLayout) view.findViewById(R.id.network_error);
        // The error layout fills the screen height minus the header_footer_height dimension.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) networkErrorLayout.getLayoutParams();
        lp.height = DeviceInfoUtils.getScreenHeight(getActivity()) - getResources().getDimensionPixelSize(R.dimen.header_footer_height);
        networkErrorLayout.setLayoutParams(lp);

        reloadButton = (TextView) networkErrorLayout.findViewById(R.id.search_reload_button);

        backButton = (ImageView) view.findViewById(R.id.go_back);

        // Both menus are built with identical dropdown contents.
        headerDropDownMenu = (DropDownMenu) headerView.findViewById(R.id.dropDownMenu);
        dropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);
        initDropDownMenu(headerDropDownMenu);
        initDropDownMenu(dropDownMenu);

        // A header-menu tap closes the header menu. With more than one adapter row, the list
        // scrolls the header out and the pinned menu opens the same tab. With fewer, the pinned
        // bar is shown and the tab opened after 100 ms.
        headerDropDownMenu.setOnSwitchListener(new DropDownMenu.OnSwitchListener() {
            @Override
            public void onSwitch(final DropDownMenu.TabIndex tabIndex) {
                headerDropDownMenu.closeMenu();
                if (adapter.getCount() > 1) {
                    scrollHeaderOut();
                    dropDownMenu.performClick(tabIndex);
                } else {
                    YmApp.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navLayout.setVisibility(View.VISIBLE);
                            dropDownMenu.performClick(tabIndex);
                        }
                    }, MIN_CLICK_DELAY_TIME / 4);
                }
            }
        });

        dropDownMenu.setOnSwitchListener(new DropDownMenu.OnSwitchListener() {
            @Override
            public void onSwitch(final DropDownMenu.TabIndex tabIndex) {
                handleTabSwitch(tabIndex);
            }
        });

        // When the pinned menu closes while the header bar is visible and still below the title,
        // the pinned bar is hidden after 100 ms, so only one bar shows.
        dropDownMenu.setOnDropDismissListener(new DropDownMenu.OnDropDismissListener() {
            @Override
            public void onDropDismiss() {
                if (headerNavLayout.isShown() && computeScrollOffset() > 0) {
                    YmApp.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navLayout.setVisibility(View.INVISIBLE);
                        }
                    }, MIN_CLICK_DELAY_TIME / 4);
                }
            }
        });

        // Created last. Every requestData call dereferences it, so no request may run before init.
        filterOptions = new FilterOptions();
    }

    /**
     * The footer is removed before being added, so repeated calls leave exactly one footer.
     */
    public void initAdapter() {
        adapter = new NearbyCityAdapter(baseActivity);
        productListView.getRefreshableView().removeFooterView(footerView);
        productListView.getRefreshableView().addFooterView(footerView);
        productListView.setAdapter(adapter);
    }

    /**
     * The isChanged value of false keeps the current scroll position while the next page is
     * appended.
     */
    public void onPreLoad() {
        if (!loadingMore && hasMore) {
            loadingMore = true;
            requestData(false, false);
        }
    }

    /**
     * 刷新完毕任务
     */
    private Runnable refreshCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 300 ms after a failed request. A pull-down removes any pending copy before
            // starting a new reload.
            productListView.onRefreshComplete();
        }
    };

    /**
     * Convenience form with isChanged true, which scrolls to the top once results arrive.
     */
    public void requestData(boolean replaceData) {
        requestData(replaceData, true);
    }

    /**
     * A full reload resets the paging cursor, recomputes locationMode from the current district
     * and re-enables both pull directions. Otherwise the request continues from the stored
     * pageOffset and requestTime.
     */
    @SuppressLint("InflateParams")
    public void requestData(final boolean replaceData, final boolean isChanged) {
        if (replaceData) {
            if (getActivity() == null) {
                return;
            }
            ((BaseActivity) getActivity()).showLoadingProgress();
            pageOffset = 0;
            requestTime = 0;
            // A district that matches the located city, itself or through its parent, makes the
            // search location-based.
            if (filterOptions.getDistrict() != null && isLocalArea(filterOptions.getDistrict())) {
                locationMode = T_TYPE_LOCATION;
            } else {
                locationMode = T_TYPE_SELECT_CITY;
            }

            productListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        SearchApis.searchProductByKey(null, ProductResultFrom.NEARBY_HOME, pageOffset, pageSize, sortType,
                filterOptions, requestTime, null, locationMode, null, new ResponseCallbackImpl(CityProductResult.class) {

                    @SuppressLint("InflateParams")
                    public void handleProductResult(CityProductResult cityProductResult) {
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).hideLoadingProgress();
                        productListView.onRefreshComplete();
                        loadingMore = false;
                        // Layouts and paging only change on a successful result. An unsuccessful
                        // one just clears the refresh and loading state above.
                        if (cityProductResult != null && cityProductResult.isSucceeded()) {
                            requestTime = cityProductResult.getTime();
                            pageOffset = pageOffset + pageSize;
                            emptyLayout.setVisibility(View.GONE);
                            networkErrorLayout.setVisibility(View.GONE);
                            initLayout.setVisibility(View.GONE);

                            // Labels are rebound on every success, page appends included.
                            labels = cityProductResult.getLabels();
                            bindLabels();

                            if (cityProductResult.getProductList() != null && cityProductResult.getProductList().size() > 0) {
                                loadingMore = false;
                                hasProducts = true;

                                //清空listView的items
                                if (replaceData) {
                                    // A full reload swaps in the response's list; a page append
                                    // adds to the existing list.
                                    products = cityProductResult.getProductList();
                                    if(!hasMore){
                                        productListView.getFooterLayout().resetHeaderLabel();
                                    }

                                } else {
                                    products.addAll(cityProductResult.getProductList());
                                }
                                // The header is added only while the list reports fewer than two
                                // header views, so later responses do not add it again.
                                if (headerView != null && ((ListView) productListView.getRefreshableView()).getHeaderViewsCount() < 2) {
                                    ((ListView) productListView.getRefreshableView()).addHeaderView(headerView);
                                }
                                productListView.setVisibility(View.VISIBLE);
                                adapterBindData();

                                if (keepScrollPosition
                                        && ((ListView) productListView.getRefreshableView()).getFirstVisiblePosition() != 0) {
                                    if (replaceData) {
                                        ((ListView) productListView.getRefreshableView()).setSelectionFromTop(
                                                ((ListView) productListView.getRefreshableView()).getHeaderViewsCount(), navLayout.getHeight());
                                    }
                                }
                                // Jumps to the top after filter changes and full reloads, but not
                                // after a page append.
                                if (isChanged) {
                                    ((ListView) productListView.getRefreshableView()).setSelection(0);
                                }
                                navLayout.setVisibility(View.VISIBLE);

                            } else if (replaceData) {
                                navLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                networkErrorLayout.setVisibility(View.GONE);
                                productListView.setVisibility(View.GONE);
                                if (locationMode == 0) {
                                    emptyText.setText(cityProductResult.getAllDistanceNodataDes());
                                } else {
                                    emptyText.setText(cityProductResult.getCityResultNoDataDes());
                                }
                            }

                            //判断当前数据是否已经全部加载完毕
                            int productCount = cityProductResult.getProductList() == null
                                    ? 0 : cityProductResult.getProductList().size();
                            // An empty page ends paging only when rows are already shown. For
                            // example, a reply with 0 products after 40 loaded shows the no-more
                            // label, while an empty first result leaves hasMore true.
                            if (productCount <= 0 && adapter.getCount() != 0) {
                                hasMore = false;
                                productListView.getFooterLayout().showNoMoreLabel();
                            } else {
                                hasMore = true;
                            }
                           // A page with fewer than 5 items turns off pull-up loading. For
                           // example, 3 items against 2 adapter rows hides the footer, while 3
                           // items against 25 rows keeps it.
                           if(productCount<5){
                               productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                               if(adapter.getCount()<3){
                                   footerLayout.setVisibility(View.GONE);
                               }else{
                                   footerLayout.setVisibility(View.VISIBLE);
                               }
                           }
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return NearbyCityFragment.this;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailed(Throwable tr, int errCode) {
                        // The error layout replaces the list only when nothing is loaded; loaded
                        // rows stay visible. The refresh indicator ends after 300 ms.
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseActivity) getActivity()).hideLoadingProgress();
                        loadingMore = false;
                        if (products == null || products.isEmpty()) {
                            networkErrorLayout.setVisibility(View.VISIBLE);
                            productListView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        YmApp.getHandler().postDelayed(refreshCompleteRunnable, 300);
                    }

                    @Override
                    @SuppressLint("InflateParams")
                    public void onSuccess(Object result) {
                        handleProductResult((CityProductResult) result);
                    }
                });
    }

    /**
     * Fetches the area list and keeps the entries that AreaApis derives from the current district,
     * marking the district's name as checked. It dereferences filterOptions.getDistrict(), so a
     * district must be set first, as setCityName does.
     */
    public void requestDistricts() {
        AreaApis.requestAreaList(new ResponseCallbackImpl(AreaResult.class) {
            @Override
            public Object getContextOrFragment() {
                return NearbyCityFragment.this;
            }

            @Override
            public void onSuccess(Object result) {
                AreaResult areaResult = (AreaResult) result;
                if (areaResult != null && areaResult.isSucceeded()) {
                    YMCtoCArea currentArea = filterOptions.getDistrict();
                    List<YMCtoCArea> areas = AreaApis.getDistrictsByCityArea(areaResult.getAreaList(), currentArea);
                    areaDropDownView.setDistrictsData(areas, currentArea.getName());
                }
            }

            @Override
            public void onFailed(Throwable tr, int errCode) {

            }
        });
    }

    /**
     * Uses text size 15 for names longer than four characters and 17 otherwise; for example, a
     * five-character name gets 15. It resets the district to the whole city and refetches
     * districts, but requests no products itself.
     */
    public void setCityName() {
        cityNameView.setText(currentCityName);
        if (currentCityName.length() > 4) {
            cityNameView.setTextSize(15);
        } else {
            cityNameView.setTextSize(17);
        }
        dropDownMenu.setTabText(0, "全" + currentCityName);
        headerDropDownMenu.setTabText(0, "全" + currentCityName);
        sortDropDownView.setSelectCity(currentCityName);
        areaDropDownView.checkedDistrictArea(0);

        setDistrictByName(currentCityName);
        requestDistricts();
    }

    public void setListeners() {
        productListView.setShowIndicator(false);
        productListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        productListView.setOnScrollListener(this);
        // Preloads when eight or fewer rows remain below the visible ones.
        setPreloadLineNum(8);

        bottomFloatView.setOnClickBackUpViewListener(new CommonBottomFloatView.OnClickBackUpViewListener() {
            @Override
            public void onClickBackUpView() {
                YmAnalysisUtils.customEventWithLable(getActivity(), "67", "回顶部");
                ((ListView) productListView.getRefreshableView()).setSelection(0);
            }
        });
        reloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Pull-down reloads from the first page and returns to the top. Pull-up appends the next
        // page without scrolling.
        productListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageOffset = 0;
                // Drops a completion still pending from an earlier failure, so it cannot end this
                // new refresh early.
                YmApp.getHandler().removeCallbacks(refreshCompleteRunnable);
                requestData(true);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                requestData(false, false);
            }
        });

        // Search needs a city; otherwise a toast asks the user to choose one. The search page
        // receives an area with the city name and the current coordinates.
        NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dropDownMenu.closeMenu(false);
                YmAnalysisUtils.customEventWithLable(getActivity(), "95", "同城页搜索");
                if (TextUtils.isEmpty(currentCityName)) {
                    YmToastUtils.showToast(getActivity(), "请先选择城市");
                } else {
                    YMCtoCArea area = new YMCtoCArea();
                    area.setName(currentCityName);
                    if (locationModel != null) {
                        area.setLatitude(locationModel.getLatitude());
                        area.setLongitude(locationModel.getLongitude());
                    }
                    SearchActivity.startSearchActivity(getContext(), Search.SEARCH_FROM.NEARBY_SEARCH, area);
                }
            }
        };

        searchLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The threshold is the display height minus the content area height plus the title height.
        // For example, 1920 − 1800 + 120 = 240, so a header bar at y=200 shows the pinned bar.
        int[] loc = new int[2];
        headerNavLayout.getLocationOnScreen(loc);
        int curY = loc[1];
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Rect outRect = new Rect();
        getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect);
        if (hasProducts) {
            if (curY <= (size.y - outRect.height() + titleLayout.getHeight())) {
                navLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
            } else {
                navLayout.setVisibility(View.INVISIBLE);
                lineView.setVisibility(View.GONE);
            }
        }

        // Only while scrolling down. The number of rows remaining is total − (first + visible);
        // for example, 45 − (30 + 10) = 5, which is at most 8 and triggers a preload. Exactly 0
        // remaining does not.
        if (lastFirstVisibleItem < firstVisibleItem) {
            int surplusItemCount = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (surplusItemCount > 0 && surplusItemCount <= preloadLineNum) {
                onPreLoad();
            }
        }

        lastFirstVisibleItem = firstVisibleItem;
        // The back-to-top button appears once the last visible row passes position 8.
        if (firstVisibleItem + visibleItemCount > 8) {
            bottomFloatView.showBackUpView();
        } else {
            bottomFloatView.hideBackUpView();
        }
    }


    public void setPreloadLineNum(int preloadLineNum) {
        this.preloadLineNum = preloadLineNum;
    }

    @Override
    public void onAreaClick(YMCtoCArea area) {
        if (sortType == Search.SEARCH_SORT_TYPE.DISTAN) {//在离我最近下，改成区域筛选时，排序变成所有
            resetSortType();
        }
        // The one-argument setTabText labels the pinned menu's current tab; the header menu is
        // updated at the same index to stay in step.
        dropDownMenu.setTabText(area.getDisplayName());
        headerDropDownMenu.setTabText(dropDownMenu.getCurrentTab(), area.getDisplayName());
        // Replaces the whole district and tells the sort view the area name before the full
        // reload.
        filterOptions.setDistrict(area);
        sortDropDownView.setSelectCity(area.getName());
        requestData(true);
        dropDownMenu.closeMenu();
        YmAnalysisUtils.customEventWithLable(getContext(), "94", "搜索结果页-区域");
    }

    @Override
    public void onCategoryClick(Category category) {
        // The chosen category is stored in filterOptions and marked checked after the reload
        // starts.
        dropDownMenu.setTabText(category.getName());
        headerDropDownMenu.setTabText(dropDownMenu.getCurrentTab(), category.getName());
        filterOptions.setCategory(category);
        requestData(true);
        dropDownMenu.closeMenu();
        categoryDropDownView.setCheckedCategory(category);
        YmAnalysisUtils.customEventWithLable(getContext(), "94", "搜索结果页-分类");
    }

    @Override
    public void onSortTypeClick(LqSortType lqSortType) {
        // Stores the chosen sort type and marks it checked; the next search uses it through the
        // full reload.
        dropDownMenu.setTabText(lqSortType.getSortText());
        headerDropDownMenu.setTabText(dropDownMenu.getCurrentTab(), lqSortType.getSortText());

        sortType = lqSortType.getSortType();
        sortDropDownView.setCheckedItem(lqSortType.getSortText());
        requestData(true);
        dropDownMenu.closeMenu();
        YmAnalysisUtils.customEventWithLable(getContext(), "94", "搜索结果页-排序");
    }

    @Override
    public void onSwitchCurrentLocation(LqSortType lqSortType) {
        // Switches the district to the area built by YmLocationInfo. onSortTypeClick sends the
        // reload and sets the sort tab, which the two lines after it then overwrite. locationMode
        // is not set here; requestData derives it from the new district.
        YMCtoCArea area = YmLocationInfo.constructLocationArea();
        currentCityName = area.getName();
        filterOptions.setDistrict(area);

        requestDistricts();
        dropDownMenu.setTabText(0, "全" + currentCityName);
        headerDropDownMenu.setTabText(0, "全" + currentCityName);
        onSortTypeClick(lqSortType);
        dropDownMenu.setTabText(4, "离我最近");
        headerDropDownMenu.setTabText(4, "离我最近");
        cityNameView.setText(currentCityName);
        sortDropDownView.setSelectCity(currentCityName);
        areaDropDownView.checkedDistrictArea(0);

        // Clearing the picked city means later checkNearbyNetWork calls fall back to localName.
        ConfigUtils.putString("cityName", "");
    }

    @Override
    public void onClick(View view) {
        // Reload repeats the whole network and city check; back finishes the host activity.
        switch (view.getId()) {
            case R.id.ablum_gallery_title:
                YmAnalysisUtils.customEventWithLable(getActivity(), "50", "选择城市");
                SelectCityActivity.startActivityForResult(NearbyCityFragment.this, 103, false);
                dropDownMenu.closeMenu(false);
                break;
            case R.id.search_reload_button:
                checkNearbyNetWork();
                break;
            case R.id.go_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCloseDropDownView() {
        dropDownMenu.closeMenu();
        headerDropDownMenu.closeMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(data != null){
                currentCityName = data.getStringExtra("cityName");
                if (!TextUtils.isEmpty(currentCityName)) {
                    if (currentCityName.equals(ConfigUtils.getString("localName"))) {
                        locationMode = T_TYPE_LOCATION;
                    } else {
                        locationMode = T_TYPE_SELECT_CITY;
                        sortDropDownView.setSelectCity(currentCityName);
                    }
                     // Missing extras default to −1 for both coordinates.
                     locationModel.latitude = data.getDoubleExtra("lat", -1);
                    locationModel.longitude = data.getDoubleExtra("lon", -1);
                }
            }else if (TextUtils.isEmpty(ConfigUtils.getString("localName")) && TextUtils.isEmpty(ConfigUtils.getString("cityName"))){
                 currentCityName = "北京";
                 locationModel.latitude = 39.904989;
                 locationModel.longitude = 116.405285;
                 locationMode = T_TYPE_SELECT_CITY;
            }
            // Only a picked city is saved as cityName; a located city clears it so localName is
            // used next time.
            if (locationMode == T_TYPE_SELECT_CITY) {
                ConfigUtils.putString("cityName", currentCityName);
            } else {
                ConfigUtils.putString("cityName", "");
            }
            // resetFilters must run first, because setCityName then sets the district and
            // requestData recomputes locationMode from it.
            resetFilters();
            setCityName();
            requestData(true, true);
        }
    }

}
