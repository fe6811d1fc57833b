/*
 * Shows nearby search results for a keyword in a pull-to-refresh list, with distance, price and
 * date sort tabs and a filter popup. requestPage sends the keyword, page, order code, location,
 * city and filters and hands the reply straight to goodsCallback, which replaces products on page
 * 0 and appends on later pages. Sort clicks, filter choices and pull-to-refresh reset pageIndex to
 * 0, while onScroll calls onPreLoad near the end, which moves pageIndex forward before requesting.
 * initData reads the start extras after initViews and bindListeners have bound the views it writes
 * to.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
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
import com.bravero.ymsdk.net.HttpManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.model.RestRequestInfo;

import java.util.ArrayList;

public class SearchNearbyResultActivity extends BaseActivity implements OnClickListener, OnScrollListener,SearchFilterPopupWindow.onFilterListener {

	private TextView backButton;
	private TextView searchButton;
	private EditText searchEditText;
	private TextView filterButton;
	LinearLayout tabLayoutOne;
	LinearLayout tabLayoutTwo;
	TextView distanceSortText;
	TextView dateSortText;
	TextView priceSortText;
	private View backToTopButton;
	View placeholderView;
	PullToRefreshListView listView;
	private String city;
	/**
	 * Taken from the start extras; it picks the first tab's text and is passed to the filter popup
	 * and the search screen.
	 */
	boolean flagCity;
	private NearbyLocationModel location;

	private LinearLayout sortLayout;
	/**
	 * Rows left below the visible ones at which onScroll preloads; 0 blocks preloading until
	 * initData sets 8.
	 */
	private int preloadLineNum = 0;


	String keyword;
	/**
	 * Page being requested; onPreLoad increments it before sending, and every reset puts it back
	 * to 0.
	 */
	int pageIndex = 0;
	int pageSize = 20;
	/**
	 * Null until the first reply; goodsCallback then replaces or extends it, so the instance can
	 * change between pages.
	 */
	ArrayList<BaseProduct> products;
	HotAdapter adapter;
	private NearbyFilterPopupWindow filterPopup;

	FilterOptions filterOptions;
	// 是否已经在拉取数据了
	boolean isLoading = false;

	// 滑动前一位Item
	private int lastFirstVisible = 0;
	/**
	 * Starts in date order; requestPage sends its code as the order type.
	 */
	ORDER_TYPES orderType = ORDER_TYPES.DATE_ONLY;

	boolean isPriceAsc = false;
	/**
	 * Handed to HotAdapter at construction; later tab clicks change it, but it is not sent again.
	 */
	String sortOrder = "updata_time_desc";

	/**
	 * Read from the code extra, which only startActivityForResult puts; 0 otherwise.
	 */
	private int requestCode;

	int tagTag = 0;

	/**
	 * Codes sent as the order type; here ALL is 0, whereas SearchLabelResultActivity uses 1 for
	 * ALL.
	 */
	public enum ORDER_TYPES {
		ALL(0),
		DISTANCE(1),
		PRICE_ONLY_DESC(2),
		PRICE_ONLY_ASC(3),
		DATE_ONLY(4);
		
		int code;
		private ORDER_TYPES(int code){
			this.code = code;
		}
	}

	/**
	 * Switches on the ids that initViews binds to distanceSortText, priceSortText and
	 * dateSortText; each branch that changes the sort resets pageIndex to 0.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case 2131165371:
				distanceSortText.setSelected(true);
				priceSortText.setSelected(false);
				sortLayout.setSelected(false);
				dateSortText.setSelected(false);
				orderType = ORDER_TYPES.DISTANCE;
				pageIndex = 0;
				sortOrder = "distance_asc";
				showLoadingProgress();
				requestPage();
				break;
			case 2131165373:
				distanceSortText.setSelected(false);
				priceSortText.setSelected(false);
				dateSortText.setSelected(false);
				sortLayout.setSelected(true);
				// From any other sort the first price click picks ascending, then clicks
				// alternate: DATE_ONLY, click gives PRICE_ONLY_ASC, again PRICE_ONLY_DESC, again
				// ascending. sortLayout stays selected for both directions.
				if (orderType == ORDER_TYPES.PRICE_ONLY_ASC) {
					orderType = ORDER_TYPES.PRICE_ONLY_DESC;
					sortOrder = "price_desc";
				} else {
					orderType = ORDER_TYPES.PRICE_ONLY_ASC;
					sortOrder = "price_asc";
				}
				pageIndex = 0;
				showLoadingProgress();
				requestPage();
				break;
			case 2131165374:
				// A click on the active date tab does nothing; since the screen starts in
				// DATE_ONLY, the date tab only reloads after another sort has been chosen.
				if(orderType == ORDER_TYPES.DATE_ONLY)
					break;
				distanceSortText.setSelected(false);
				v.setSelected(true);
				priceSortText.setSelected(false);
				sortLayout.setSelected(false);
				dateSortText.setSelected(true);
				orderType = ORDER_TYPES.DATE_ONLY;
				sortOrder = "updata_time_desc";
				pageIndex = 0;
				showLoadingProgress();
				requestPage();
				break;

			default:
				break;
			}

		}
	};

	ResponseCallbackImpl<GoodsResult> goodsCallback = new ResponseCallbackImpl<GoodsResult>() {
		public void onCompleted(RestRequestInfo info, GoodsResult data, Error error) {
			// Cleared before the cancel and error checks, so a failed reply does not block
			// onPreLoad; only onPreLoad sets it.
			isLoading = false;
			hideLoadingProgress();
			listView.onRefreshComplete();
			if (info.isCancelled)
			return;
			
			if (!handleError(data, error)) {
				return;
			}
			// A first-page response replaces the shown list and later pages are appended; a missing
			// listProd yields an empty list.
			if (pageIndex > 0 && products != null) {
				if (data.listProd != null) {
					products.addAll(data.listProd);
				}
			}
			else if(data.listProd!=null){
				// On page 0, or when no list exists yet, the response's own list becomes products,
				// and later pages are appended to that instance.
				products = data.listProd;
			}
			else{
				products = new ArrayList<BaseProduct>();
			}
			// Needed on every reply because products may be a new instance.
			adapter.setProducts(products);
			adapter.notifyDataSetChanged();
		};
	};

	/**
	 * Built once with the keyword, location, city, filters and flagCity as they are at the first
	 * show; later shows reuse it with a fresh listener. A choice resets to page 0, empties any
	 * list and sets the adapter again before requesting.
	 */
	private void showFilterPopup() {
		if (filterPopup == null) {
			filterPopup = new NearbyFilterPopupWindow(this,keyword,location,city,filterOptions,flagCity);
		}
		filterPopup.setOnFilterListener(new NearbyFilterPopupWindow.onFilterListener() {

			@Override
			public void onFilterSelecter(FilterOptions criteria) {				
				pageIndex = 0;
				filterOptions = criteria;
				if (products != null)
					products.clear();
				adapter.setOptions(filterOptions);
				listView.setAdapter(adapter);
				requestPage();
			}

			@Override
			public void onFilterReset() {
			}
		});
		filterPopup.showAsDropDown(filterButton, 0, 0);
	}


	private void initViews() {
		backToTopButton = findViewById(R.id.cityresult_back_to_top);
		backButton = (TextView) findViewById(R.id.left_button);
		
		searchEditText = (EditText) findViewById(R.id.search);
		filterButton = (TextView) findViewById(R.id.right_button);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		tabLayoutOne = (LinearLayout)findViewById(R.id.search_tab_layout_one);
		tabLayoutTwo = (LinearLayout)findViewById(R.id.search_tab_layout_two);
		searchButton = (TextView) findViewById(R.id.search_text);

		// The ids looked up here match the cases in clickListener, which all four sort views
		// share.
		distanceSortText = (TextView) findViewById(2131165371);
		priceSortText = (TextView) findViewById(2131165373);
		sortLayout = (LinearLayout) findViewById(2131165372);
		dateSortText = (TextView) findViewById(2131165374);

		distanceSortText.setOnClickListener(clickListener);
		priceSortText.setOnClickListener(clickListener);
		sortLayout.setOnClickListener(clickListener);
		dateSortText.setOnClickListener(clickListener);

	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		backToTopButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setShowIndicator(false);
		listView.setOnScrollListener(this);
		searchEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Opens SearchNearbyActivity for a result, passing the city, flagCity, location
				// and request code 2.
				SearchNearbyActivity.startActivityForResult(SearchNearbyResultActivity.this,city,flagCity,location,2);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-to-refresh goes back to page 0; goodsCallback stops the animation when the
				// reply arrives.
				pageIndex = 0;
				showLoadingProgress();
				requestPage();
			}
		});
		
	}

	/**
	 * location comes from getSerializableExtra, which yields null when the extra is absent. The
	 * adapter is built before requestPage because goodsCallback uses it.
	 */
	private void initData() {
		keyword = getIntent().getStringExtra("key");
		city = getIntent().getStringExtra("city");
		flagCity = getIntent().getBooleanExtra("flagCity", false);
		requestCode = getIntent().getIntExtra("code", 0);
		location = (NearbyLocationModel) getIntent().getSerializableExtra("location");
		searchEditText.setText(keyword);
		// Only the tab text depends on flagCity; a click on the tab selects DISTANCE either way.
		if(flagCity){
			distanceSortText.setText("距离");
		}else{
			distanceSortText.setText("综合");
		}
		
		adapter = new HotAdapter(this, "city_search", keyword, null, null,sortOrder,filterOptions,city);
		requestPage();
		// products is still null here until a reply arrives; goodsCallback passes each new list to
		// setProducts.
		adapter.setProducts(products);
		setPreloadLineNum(8);
		listView.setAdapter(adapter);
	}

	/**
	 * Sends pageIndex as it stands, with no cursor, and passes goodsCallback itself, so every
	 * reply that is not cancelled and passes handleError updates the list.
	 */
	final void requestPage() {
		if (pageIndex == 0) {
			this.showLoadingProgress();
		}
		NearbyApis.requestCitySearchTag(keyword, pageIndex, pageSize, orderType.code, location, city,filterOptions, goodsCallback);
	}

	public static void startActivity(Context context, String key,boolean flagCity, NearbyLocationModel location, String city) {
		Intent intent = new Intent(context, SearchNearbyResultActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("flagCity", flagCity);
		intent.putExtra("location", location);
		intent.putExtra("city", city);
		context.startActivity(intent);
	}

	/**
	 * Also stores the request code in the code extra so the started screen can read it back in
	 * initData.
	 */
	public static void startActivityForResult(Activity context, String key,boolean flagCity, int requestCode, NearbyLocationModel location, String city) {
		Intent intent = new Intent(context, SearchNearbyResultActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("flagCity", flagCity);
		intent.putExtra("location", location);
		intent.putExtra("code", requestCode);
		intent.putExtra("city", city);
		context.startActivityForResult(intent,requestCode);
	}

	/**
	 * Handles back-to-top, back and filter; ids without a case, such as searchButton's, fall to
	 * default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cityresult_back_to_top:
			listView.getRefreshableView().setSelection(0);
			break;
		case R.id.left_button:
			this.finish();
			break;
		case R.id.right_button:
			showFilterPopup();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_nearby_result_layout);
		initViews();
		bindListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels this activity's outstanding requests; goodsCallback returns early on a reply
		// flagged as cancelled, after clearing progress.
		HttpManager.cancelRequests(this, true);
	}

	/**
	 * Moves to the next page before requesting, e.g. after page 0 is shown the first preload asks
	 * for page 1. Only isLoading prevents a second call, and goodsCallback clears it.
	 */
	public void onPreLoad() {
		if (isLoading)
			return;
		isLoading = true;
		pageIndex++;
		requestPage();
	}

	/**
	 * Back-to-top shows past 10 items. While scrolling down, a preload starts when 1 to
	 * preloadLineNum items remain, e.g. total 30, first 16 and visible 6 leave 8.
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
	 * Resets to page 0 with the new criteria, empties the list, sets the adapter again and
	 * requests the first filtered page.
	 */
	@Override
	public void onFilterSelecter(FilterOptions criteria) {
		
		pageIndex = 0;
		filterOptions = criteria;
		products.clear();
		adapter.setOptions(filterOptions);
		listView.setAdapter(adapter);
		requestPage();
		
	}


	@Override
	public void onFilterReset() {
		
		
	}

}
