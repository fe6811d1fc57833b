/*
 * Shows the products for a tapped nearby tag in a pull-to-refresh list with distance, default and
 * date sort tabs, a title-bar filter button and back-to-top. requestPage starts a new generation
 * whenever it asks for page 0, and passes a reply to goodsCallback only if no newer page 0 was
 * requested since. goodsCallback clears the list on page 0, appends the page and advances
 * pageIndex. Sort clicks, filter choices and pull-to-refresh reset to page 0, while onScroll
 * triggers onPreLoad near the end. initData reads the start extras, sets up the title bar and
 * sends the first request, so it must follow initViews and bindListeners.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.widget.NearbyFilterPopupWindow;
import com.bravero.ymctoc.ui.widget.SearchFilterPopupWindow;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.ui.widget.YmTitleBar.TitleBarLeftBtnClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar.TitleBarRightBtnClickListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.model.RestRequestInfo;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

public class SearchNearbyTagsActivity extends BaseActivity implements OnClickListener, OnScrollListener, SearchFilterPopupWindow.onFilterListener {

	private YmTitleBar titleBar;
	LinearLayout tabLayoutOne;
	LinearLayout tabLayoutTwo;
	TextView distanceSortText;
	TextView defaultSortText;
	TextView dateSortText;
	private TextView searchButton;
	private View backToTopButton;
	View placeholderView;
	PullToRefreshListView listView;
	private String city;
	/**
	 * Taken from the start extras; it picks the first tab's text and is passed to the filter
	 * popup.
	 */
	boolean flagCity;
	private NearbyLocationModel location;

	private LinearLayout sortLayout;
	/**
	 * Rows left below the visible ones at which onScroll preloads; 0 blocks preloading until
	 * initData sets 8.
	 */
	private int preloadLineNum = 0;

	private String keyword;
	/**
	 * Next page to ask for; goodsCallback advances it for each non-null page, and every reset sets
	 * it back to 0.
	 */
	int pageIndex = 0;
	int pageSize = 20;
	/**
	 * Null until the first accepted reply creates it; after that it is kept and changed in place.
	 */
	ArrayList<BaseProduct> products;
	HotAdapter adapter;
	private NearbyFilterPopupWindow filterPopup;

	FilterOptions filterOptions;
	// 是否已经在拉取数据了
	boolean loading = false;
	// Bumped whenever page 0 is requested, so responses to earlier requests are dropped.
	int requestGeneration = 0;

	// 滑动前一位Item
	private int lastFirstVisible = 0;
	/**
	 * Starts in date order; requestPage sends its code as the order type.
	 */
	ORDER_TYPES orderType = ORDER_TYPES.DATE_ONLY;

	boolean unusedFlag = false;
	/**
	 * Handed to HotAdapter at construction; the tab clicks change it later without resending it.
	 */
	String sortOrder = "update_time_des";

	int unusedCounter = 0;

	/**
	 * Codes sent as the order type; ALL is 0 here.
	 */
	public enum ORDER_TYPES {
		ALL(0),
		DISTANCE(1),
		PRICE_ONLY_DESC(2),
		PRICE_ONLY_ASC(3),
		DATE_ONLY(4);

		int code;

		private ORDER_TYPES(int code) {
			this.code = code;
		}
	}

	/**
	 * Each tab sets its order, resets to page 0, scrolls to the top and reloads; none of these
	 * cases skips a click on the tab that is already active.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case 2131165729:
				distanceSortText.setSelected(true);
				dateSortText.setSelected(false);
				defaultSortText.setSelected(false);
				sortLayout.setSelected(false);
				dateSortText.setSelected(false);
				orderType = ORDER_TYPES.DISTANCE;
				pageIndex = 0;
				sortOrder = "distance_asc";
				listView.getRefreshableView().setSelection(0);
				showLoadingProgress();
				requestPage();
				break;
			case 2131165728:
				distanceSortText.setSelected(false);
				defaultSortText.setSelected(true);
				dateSortText.setSelected(false);
				sortLayout.setSelected(false);
				dateSortText.setSelected(false);
				orderType = ORDER_TYPES.ALL;
				pageIndex = 0;
				sortOrder = "score_desc";
				listView.getRefreshableView().setSelection(0);
				showLoadingProgress();
				requestPage();
				break;
			case 2131165726:
				distanceSortText.setSelected(false);
				defaultSortText.setSelected(false);
				sortLayout.setSelected(false);
				dateSortText.setSelected(true);
				orderType = ORDER_TYPES.DATE_ONLY;
				sortOrder = "update_time_des";
				pageIndex = 0;
				listView.getRefreshableView().setSelection(0);
				showLoadingProgress();
				requestPage();
				break;

			default:
				break;
			}

		}
	};

	@SuppressLint("InflateParams")
	ResponseCallbackImpl<GoodsResult> goodsCallback = new ResponseCallbackImpl<GoodsResult>() {
		public void onCompleted(RestRequestInfo info, GoodsResult data, Error error) {
			// Cleared before the cancel and error checks, so a cancelled or failed reply does not
			// leave onPreLoad blocked.
			loading = false;
			hideLoadingProgress();
			listView.onRefreshComplete();
			if (info.isCancelled)
				return;

			if (!handleError(data, error)) {
				return;
			}

			ArrayList<BaseProduct> products = data.listProd;
			
			// Created on the first accepted reply, so the adapter, first handed null, receives a
			// real list through setProducts below.
			if (SearchNearbyTagsActivity.this.products == null) {
				SearchNearbyTagsActivity.this.products = new ArrayList<BaseProduct>();
			}
			// A page-0 reply with 20 items leaves 20 in the list and pageIndex at 1, so the next
			// preload asks for page 1. A null listProd leaves pageIndex unchanged.
			if (pageIndex == 0) {
				SearchNearbyTagsActivity.this.products.clear();
			}
			if (products != null) {
				SearchNearbyTagsActivity.this.products.addAll(products);
				SearchNearbyTagsActivity.this.pageIndex++;
			}

			adapter.setProducts(SearchNearbyTagsActivity.this.products);
			adapter.notifyDataSetChanged();
		};
	};

	/**
	 * Built once with the keyword, location, city, filters and flagCity as they are at the first
	 * show, then reused with a fresh listener. A choice resets to page 0, empties any list and
	 * sets the adapter again before requesting.
	 */
	final void showFilterPopup() {
		if (filterPopup == null) {
			filterPopup = new NearbyFilterPopupWindow(this, keyword, location, city, filterOptions, flagCity);
		}
		filterPopup.setOnFilterListener(new NearbyFilterPopupWindow.onFilterListener() {

			@Override
			public void onFilterSelecter(FilterOptions criteria) {
				pageIndex = 0;
				filterOptions = criteria;
				if (products != null) {
					products.clear();
				}
				adapter.setOptions(filterOptions);
				listView.setAdapter(adapter);
				requestPage();
			}

			@Override
			public void onFilterReset() {
			}
		});

		filterPopup.showAsDropDown(titleBar, 0, 0);
	}

	private void initViews() {
		titleBar = (YmTitleBar) findViewById(R.id.title_bar);
		// Bound here rather than in bindListeners; onClick matches the same id.
		backToTopButton = findViewById(2131165731);
		backToTopButton.setOnClickListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.list);
		tabLayoutOne = (LinearLayout) findViewById(R.id.search_tab_layout_one);
		tabLayoutTwo = (LinearLayout) findViewById(R.id.search_tab_layout_two);
		searchButton = (TextView) findViewById(R.id.search_text);

		// The ids looked up here match the cases in clickListener, which all four sort views
		// share.
		distanceSortText = (TextView) findViewById(2131165729);
		defaultSortText = (TextView) findViewById(2131165728);
		sortLayout = (LinearLayout) findViewById(2131165727);
		dateSortText = (TextView) findViewById(2131165726);

		distanceSortText.setOnClickListener(clickListener);
		defaultSortText.setOnClickListener(clickListener);
		sortLayout.setOnClickListener(clickListener);
		dateSortText.setOnClickListener(clickListener);

	}

	private void bindListeners() {

		searchButton.setOnClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setShowIndicator(false);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh only resets the page; requestPage shows progress and starts a new
				// generation for page 0.
				pageIndex = 0;
				requestPage();
			}
		});

	}

	/**
	 * Sets up the title bar with back and filter buttons, then builds the adapter before
	 * requestPage, because goodsCallback uses it.
	 */
	@SuppressLint("ResourceAsColor")
	private void initData() {
		keyword = getIntent().getStringExtra("key");
		city = getIntent().getStringExtra("city");
		flagCity = getIntent().getBooleanExtra("flagCity", false);
		location = (NearbyLocationModel) getIntent().getSerializableExtra("location");
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setTitle(keyword);
		titleBar.setTitleColor(R.color.color_black);
		titleBar.setLeftVisiable(0);
		titleBar.setRightVisible(0);
		titleBar.setLeftDrawable(R.drawable.icon_back);
		titleBar.setLeftBtnListener(new TitleBarLeftBtnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightText("筛选");
		titleBar.setRightTextColor(R.color.color_black);
		titleBar.setRightMargins(0, 0, 10, 0);
		titleBar.setBackgroundResource(R.color.color_white);
		titleBar.setRightBtnListener(new TitleBarRightBtnClickListener() {

			@Override
			public void onClick(View v) {
				showFilterPopup();
			}
		});

		// Only the tab text depends on flagCity; a click on the tab selects DISTANCE either way.
		if(flagCity){
			distanceSortText.setText("距离");
		}else{
			distanceSortText.setText("综合");
		}
		adapter = new HotAdapter(this, "city_tag", null, null, keyword,sortOrder,filterOptions,city);
		requestPage();
		// products is null here until goodsCallback creates it and hands it back through
		// setProducts.
		adapter.setProducts(products);
		setPreloadLineNum(8);
		listView.setAdapter(adapter);
	}

	/**
	 * Only page-0 requests bump the generation, so preloads within one generation are all
	 * accepted, while anything sent before the latest page-0 request is dropped. For example, a
	 * page-2 reply sent under generation 3 that arrives after a sort click set generation 4 is
	 * ignored.
	 */
	final void requestPage() {
		if (pageIndex == 0) {
			requestGeneration++;
			this.showLoadingProgress();
		}
		// Captured per call so the wrapper compares the generation it was sent under with the
		// current one.
		final int generation = requestGeneration;
		// Sends pageIndex as it stands. Unlike the label screen, there is no cursor; page 0 only
		// shows progress and starts a new generation.
		NearbyApis.requestCitySearchTagByTagClick(keyword, pageIndex, pageSize, orderType.code, location, city, filterOptions, new ResponseCallbackImpl<GoodsResult>() {
			public void onCompleted(RestRequestInfo info, GoodsResult data, Error error) {
				if (generation != requestGeneration)
					return;
				goodsCallback.onCompleted(info, data, error);
			}
		});
	}

	public static void startActivity(Context context, String key,boolean flagCity,NearbyLocationModel location, String city) {
		Intent intent = new Intent(context, SearchNearbyTagsActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("flagCity", flagCity);
		intent.putExtra("location", location);
		intent.putExtra("city", city);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logs an analytics event, then jumps to the first row of the inner list.
		case 2131165731:
			YmAnalysisUtils.customEventWithLable(this, "67", "回顶部");
			listView.getRefreshableView().setSelection(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2130903129);
		initViews();
		bindListeners();
		initData();
	}

	/**
	 * Leaves pageIndex alone, since the last accepted reply already advanced it; only the loading
	 * flag stops a repeat while a request is out.
	 */
	public void onPreLoad() {
		if (loading)
			return;
		loading = true;
		requestPage();
	}

	/**
	 * Back-to-top shows past 10 items. While scrolling down, a preload starts when 1 to
	 * preloadLineNum items remain below, e.g. total 40, first 27 and visible 5 leave 8.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem + visibleItemCount > 10) {

			backToTopButton.setVisibility(View.VISIBLE);
		} else {
			backToTopButton.setVisibility(View.GONE);

		}
		if (lastFirstVisible < firstVisibleItem) { // 上滑
			int lastVisibleItemPosition = firstVisibleItem + visibleItemCount;
			int lastLeft = totalItemCount - lastVisibleItemPosition;
			if (lastLeft > 0 && lastLeft <= preloadLineNum) {
				onPreLoad();
			}
		}
		lastFirstVisible = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void setPreloadLineNum(int lineNum) {
		preloadLineNum = lineNum;
	}

	/**
	 * Also scrolls to the top before setting the adapter again and asking for page 0 with the new
	 * criteria.
	 */
	@Override
	public void onFilterSelecter(FilterOptions criteria) {
		pageIndex = 0;
		filterOptions = criteria;
		products.clear();
		listView.getRefreshableView().setSelection(0);
		adapter.setOptions(filterOptions);
		listView.setAdapter(adapter);
		requestPage();
	}
	
	@Override
	public void onFilterReset() {
		
	}


}
