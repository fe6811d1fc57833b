/*
 * Shows the products for one label in a pull-to-refresh list with sort tabs, a filter popup and an
 * ad header. Every load goes through requestPage, which numbers the request and passes only the
 * newest reply to goodsCallback. That callback fills the shared products list, advances pageIndex,
 * stores pageCursor and sets hasMore. Sort clicks, filter choices and pull-to-refresh reset
 * pageIndex to 0 so the next reply replaces the list, while onScroll calls onPreLoad near the
 * bottom to append the next page. onCreate must run initViews, bindListeners and initList in that
 * order, since initList uses the title bar and list that initViews binds.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.bravero.ymctoc.liequnet.api.IdleApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.widget.AdPositionImageView;
import com.bravero.ymctoc.ui.widget.FilterPopupWindow;
import com.bravero.ymctoc.ui.widget.FilterPopupWindow.FilterType;
import com.bravero.ymctoc.ui.widget.SearchFilterPopupWindow;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.ui.widget.YmTitleBar.TitleBarLeftBtnClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar.TitleBarRightBtnClickListener;
import com.bravero.ymsdk.net.HttpManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.model.RestRequestInfo;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

/**
 * Also acts as the list's scroll listener and as a SearchFilterPopupWindow listener whose
 * onFilterSelecter repeats the reset done by the popup listener in showFilterPopup.
 */
public class SearchLabelResultActivity extends BaseActivity implements OnClickListener, OnScrollListener,
		SearchFilterPopupWindow.onFilterListener {

	private String labelName;
	private String labelId;
	private YmTitleBar titleBar;
	LinearLayout tabLayoutOne;
	LinearLayout tabLayoutTwo;
	TextView defaultSortText;
	TextView dateSortText;
	TextView priceSortText;
	private TextView searchTextView;
	private View backToTopButton;
	View placeholderView;
    PullToRefreshListView listView;
    private View adHeaderView;
    private AdPositionImageView adImageView;
    
    private LinearLayout priceSortLayout;
	/**
	 * Count of rows left below the visible ones at which onScroll starts the next page. At 0 no
	 * preload can fire, because lastLeft must be above 0; initList sets it to 8.
	 */
	private int preloadLineNum = 0;

	/**
	 * Next page number to request; goodsCallback increments it after each page it appends, so a
	 * value of 0 means the next accepted reply replaces the list.
	 */
	int pageIndex = 0;
	int pageSize = 20;
	ArrayList<BaseProduct> products = new ArrayList<BaseProduct>();
	HotAdapter adapter;
	private Label label;

	private FilterPopupWindow filterPopup;
	FilterOptions filterOptions;
	// 数据是否还有下一页
	boolean hasMore = true;
	// 是否已经在拉取数据了
	boolean isLoading = false;

	// 滑动前一位Item
	private int lastFirstVisible = 0;
	/**
	 * Current sort mode; requestPage sends its code, not sortOrder, as the order type.
	 */
	ORDER_TYPES orderType = ORDER_TYPES.ALL;

	boolean isPriceAsc = false;
	/**
	 * Server-supplied position for the next page, copied from each accepted reply and reset to 0
	 * whenever page 0 is requested.
	 */
	long pageCursor = 0;
	// Number of the latest page request; replies to earlier requests are ignored.
	int requestSeq = 0;
	/**
	 * Sort key handed to HotAdapter when initList builds it; the tab clicks update it afterwards,
	 * but requestPage does not send it.
	 */
	String sortOrder = "score_desc";

	int tagTag = 0;

	/**
	 * Sort modes with the numeric code sent to the server; in this screen ALL is 1.
	 */
	public enum ORDER_TYPES {
		ALL(1),
		
		PRICE_ONLY_DESC(2),
		
		PRICE_ONLY_ASC(3),
		
		DATE_ONLY(4);
		
		int code;
		private ORDER_TYPES(int code){
			this.code = code;
		}
	}

	/**
	 * Switches on the ids that initViews binds to defaultSortText, priceSortLayout, priceSortText
	 * and dateSortText. Each branch that changes the sort resets pageIndex to 0, so the reply
	 * replaces the list.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case 2131165371:
				defaultSortText.setSelected(true);
				dateSortText.setSelected(false);
				priceSortText.setSelected(false);
				priceSortLayout.setSelected(false);
				orderType = ORDER_TYPES.ALL;
				pageIndex = 0;
				sortOrder = "score_desc";
				showLoadingProgress();
				requestPage();
				break;
			case 2131165372:
			case 2131165374:
				// From any other sort the first price click picks ascending, then each click flips
				// it: ALL, click gives PRICE_ONLY_ASC, again PRICE_ONLY_DESC, again ascending. The
				// layout's selected state marks ascending, the text's marks descending.
				if (orderType == ORDER_TYPES.PRICE_ONLY_ASC) {
					orderType = ORDER_TYPES.PRICE_ONLY_DESC;
					priceSortLayout.setSelected(false);
					priceSortText.setSelected(true);
					sortOrder = "price_desc";
				} else {
					orderType = ORDER_TYPES.PRICE_ONLY_ASC;
					priceSortLayout.setSelected(true);
					priceSortText.setSelected(false);
					sortOrder = "price_asc";
				}
				defaultSortText.setSelected(false);
				dateSortText.setSelected(false);
				pageIndex = 0;
				showLoadingProgress();
				requestPage();
				break;
			case 2131165373:
				// A click on the date tab while it is already active does nothing; the default tab
				// has no such check and reloads every time.
				if(orderType == ORDER_TYPES.DATE_ONLY)
					break;
				dateSortText.setSelected(true);
				defaultSortText.setSelected(false);
				orderType = ORDER_TYPES.DATE_ONLY;
				pageIndex = 0;
				priceSortText.setSelected(false);
				priceSortLayout.setSelected(false);
				sortOrder = "time_create_desc";
				showLoadingProgress();
				requestPage();
				break;
			}

		}
	};

	@SuppressLint("InflateParams")
	ResponseCallbackImpl<GoodsResult> goodsCallback = new ResponseCallbackImpl<GoodsResult>() {
		public void onCompleted(RestRequestInfo info, GoodsResult data, Error error) {

			// Loading flag, progress and refresh animation are cleared before the cancel and error
			// checks, so a cancelled or failed reply still leaves the screen ready for the next
			// request.
			isLoading = false;
			hideLoadingProgress();
			listView.post(refreshCompleteRunnable);
			if (info.isCancelled)
				return;

			if (!handleError(data, error)) {
				return;
			}

			GoodsResult goodsResult = data;

			// The cursor is stored even when listProd is null, so the next request continues from
			// the position the server returned.
			pageCursor = goodsResult.pageCursor;
			ArrayList<BaseProduct> products = goodsResult.listProd;

			// A page-0 reply empties the list first. pageIndex only advances when listProd is
			// non-null, so after a null page the next preload asks for the same index again.
			if (pageIndex == 0) {
				SearchLabelResultActivity.this.products.clear();
			}
			if (products != null) {
				SearchLabelResultActivity.this.products.addAll(products);
				SearchLabelResultActivity.this.pageIndex++;
			}

			if (goodsResult.hasNextPage) {
				hasMore = true;
			}else{
				hasMore = false;
			}
		
			// The adapter already holds this same list instance from initList; setProducts and
			// notifyDataSetChanged make it redraw the changed contents.
			adapter.setProducts(SearchLabelResultActivity.this.products);
			adapter.notifyDataSetChanged();

		}

	};

	// Ends the pull-to-refresh animation of the list
	Runnable refreshCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			listView.onRefreshComplete();
		}
	};
  
    /**
     * Gives the header image the ad and the screen width from DeviceInfoUtils, and sets the
     * analytics label its events use.
     */
    private void bindAdPosition(AdPosition adPosition) {
        adImageView.setAdPosition(adPosition, DeviceInfoUtils.getScreenWidth(this));
        adImageView.setEventLabel("首页标签");
    }
	
	/**
	 * The popup is built once with the label name and reused, but its listener is set again on
	 * every show. A choice resets to page 0, empties the list and sets the adapter on the list
	 * again before asking for the filtered first page.
	 */
	final void showFilterPopup() {
		if (filterPopup == null) {			
			filterPopup = new FilterPopupWindow(this, FilterType.HOME,labelName,0);
		}
		filterPopup.setOnFilterListener(new FilterPopupWindow.onFilterListener() {
				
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
		});
		filterPopup.showAsDropDown(titleBar, 0, 0);
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void initViews() {
		LayoutInflater.from(this).inflate(R.layout.search_filter_popup_layout, null, false);
		// The ad header is added to the inner ListView here, before initList calls setAdapter,
		// which older ListView versions require; it counts among the items onScroll sees.
		adHeaderView = LayoutInflater.from(this).inflate(R.layout.ad_header_view, null);
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.getRefreshableView().addHeaderView(adHeaderView);
        adImageView = (AdPositionImageView) adHeaderView.findViewById(R.id.ad_img);
		// The same id is matched in onClick to scroll back to the top.
		backToTopButton = findViewById(2131165718);
		
		tabLayoutOne = (LinearLayout)findViewById(R.id.search_tab_layout_one);
		tabLayoutTwo = (LinearLayout)findViewById(R.id.search_tab_layout_two);
		searchTextView = (TextView) findViewById(R.id.search_text);

		// Each sort view is looked up by the id that clickListener switches on, and all four share
		// that listener.
		defaultSortText = (TextView) findViewById(2131165371);
		dateSortText = (TextView) findViewById(2131165373);
		priceSortLayout = (LinearLayout) findViewById(2131165372);
		priceSortText = (TextView) findViewById(2131165374);

		defaultSortText.setOnClickListener(clickListener);
		dateSortText.setOnClickListener(clickListener);
		priceSortLayout.setOnClickListener(clickListener);
		priceSortText.setOnClickListener(clickListener);
		
		titleBar.setLeftVisiable(0);
		titleBar.setRightVisible(0);
		titleBar.setTitleColor(R.color.color_black);
		titleBar.setLeftDrawable(R.drawable.icon_back);
		titleBar.setBackgroundColor(getResources().getColor(R.color.color_white));
		titleBar.setRightText("筛选");
		titleBar.setRightTextColor(R.color.color_black);
		titleBar.setRightMargins(0, 0, 10, 0);
		titleBar.setRightBtnListener(new TitleBarRightBtnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFilterPopup();
			}
		});
		titleBar.setLeftBtnListener(new TitleBarLeftBtnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindListeners() {
		searchTextView.setOnClickListener(this);
		backToTopButton.setOnClickListener(this);

		// Pull-to-refresh restarts from page 0 with a zero cursor; refreshCompleteRunnable stops
		// the animation once a reply arrives.
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                pageCursor = 0;
               showLoadingProgress();        
                requestPage();
            }
        });
		
	}

	private void initList() {
		// The label extra must be present, as both start methods put it; its name and id become
		// the query values and the title.
		label = (Label) this.getIntent().getSerializableExtra("label");
		labelName = label.getLabelName();
		labelId = label.getId();
		titleBar.setTitle(labelName);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setShowIndicator(false);
		listView.setOnScrollListener(this);
	
		// The adapter is built before requestPage because goodsCallback writes to it; it receives
		// the same products list that the callback fills in place.
		adapter = new HotAdapter(this, "global_tag", null, null, labelName,sortOrder,filterOptions,null);
		requestPage();
		adapter.setProducts(products);
		// With 8, onScroll preloads when between 1 and 8 items remain below the last visible one.
		setPreloadLineNum(8);
		listView.setAdapter(adapter);
	}

	/**
	 * Page 0 resets the cursor and shows progress. Each call takes the next sequence number, and
	 * the wrapper forwards a reply only if no later call has been made since. For example, a
	 * preload sent as 5 followed by a sort click sent as 6 drops the reply to 5. isLoading is
	 * cleared only in goodsCallback, so a dropped reply leaves that to the newest one.
	 */
	final void requestPage() {
		if (pageIndex == 0) {
			pageCursor = 0;

			this.showLoadingProgress();
		}
		final int seq = ++requestSeq;
		IdleApis.requestGetSearchLabelList(labelId,pageSize, pageIndex,pageCursor,labelName,orderType.code,filterOptions,
				new ResponseCallbackImpl<GoodsResult>() {
					public void onCompleted(RestRequestInfo info, GoodsResult data, Error error) {
						if (seq == requestSeq) {
							goodsCallback.onCompleted(info, data, error);
						}
					}
				});
	}

	public static void startActivity(Context context, Label label) {
		Intent intent = new Intent(context, SearchLabelResultActivity.class);
		intent.putExtra("label", label);
		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity, which
	 * Android requires for such starts.
	 */
	public static void startActivityFromPush(Context context, Label labelpush) {
		Intent intent = new Intent(context, SearchLabelResultActivity.class);
		intent.putExtra("label", labelpush);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * Back-to-top logs an analytics event and selects row 0 of the inner list, which is the ad
	 * header.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131165718:
			YmAnalysisUtils.customEventWithLable(this, "67", "回顶部");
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

		setContentView(2130903127);
		initViews();
		bindListeners();
		initList();
	}

	/**
	 * Cancels this activity's outstanding HTTP requests; a reply flagged as cancelled is dropped
	 * by goodsCallback after it hides progress.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpManager.cancelRequests(this, true);
	}

	/**
	 * Leaves pageIndex alone, since the previous accepted reply already advanced it. Skips while a
	 * request is in flight or after a reply reported no next page.
	 */
	public void onPreLoad() {
		if (isLoading || !hasMore)
			return;
		isLoading = true;
		requestPage();
	}

	/**
	 * Back-to-top shows once first plus visible count passes 10, e.g. first 5 with 6 visible gives
	 * 11. Preload is checked only when the first visible row moved down: with total 40, first 26
	 * and visible 6, lastLeft is 8 and a preload starts, while lastLeft 0 at the very end starts
	 * none.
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
	 * Same reset as the popup listener in showFilterPopup: page 0, emptied list, adapter set
	 * again, then a request for the new first page.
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
