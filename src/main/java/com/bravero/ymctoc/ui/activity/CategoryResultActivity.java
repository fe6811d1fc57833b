/*
 * Lists the products of one category with sort tabs, a filter popup, paging on scroll,
 * pull-to-refresh and an ad image in the list header. Each loadProducts call builds a new
 * CategoryGoodsCallback and stores it in goodsCallback. Each callback compares itself with that
 * field and ignores any response whose request a later one has replaced. Sorting, filtering and
 * refreshing all reset pageOffset to 0, so the next successful page replaces the list.
 * Scroll-triggered loads append pages until one comes back empty. The first successful response
 * also requests the category's ad for the header.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.liequnet.api.AdPositionApis;
import com.bravero.ymctoc.net.http.response.CategoryInfoResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.ProductApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.widget.AdPositionImageView;
import com.bravero.ymctoc.ui.widget.FilterPopupWindow;
import com.bravero.ymctoc.ui.widget.FilterPopupWindow.FilterType;
import com.bravero.ymctoc.ui.widget.FilterPopupWindow.onFilterListener;
import com.bravero.ymctoc.ui.widget.TopSearchView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CategoryResultActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		FilterPopupWindow.onFilterListener {
	/**
	 * These are read from this instance's intent, which startActivity fills in.
	 */
	private Category category;
	/**
	 * Level sent with each request. It is forced to 1 for a category named 全部, and the filter
	 * window is opened one level deeper.
	 */
	private int categoryLevel = 1;
	private LinearLayout priceSortContainer;
	private TextView priceSortText;
	private TextView comprehensiveSortText;
	private TextView timeSortText;
	private FilterPopupWindow filterWindow;
	LinearLayout searchTab;
	LinearLayout filterTab;
	private TextView filterText;
	private View backToTopView;
	private View headerView;
	private AdPositionImageView adImage;
	private TopSearchView topSearchView;
	PullToRefreshListView listView;
	ArrayList<BaseProduct> products;
	HotAdapter adapter;
	private FilterOptions filterOptions;
	int pageSize = 20;
	/**
	 * Offset of the next page to request. At 0, loadProducts shows the loading progress and the
	 * next successful page replaces the list instead of extending it.
	 */
	int pageOffset = 0;
	/**
	 * Recomputed on every successful page; while false, scroll preloads are skipped, but sort,
	 * filter and refresh loads still run.
	 */
	private boolean hasMore = true;
	private int preloadLineNum = 0;
	/**
	 * Set by onPreLoad and cleared by the current callback on success or failure, so scroll loads
	 * do not overlap.
	 */
	boolean loadingMore = false;
	private int lastFirstVisibleItem = 0;
	/**
	 * True from a price tab tap until another sort tab is chosen; it decides whether
	 * priceSortState is flipped back on leaving price sort.
	 */
	private boolean orderChanged = false;
	/**
	 * Lets the ad request go out only once, after the first successful page.
	 */
	boolean initialLoad = true;
	/**
	 * Its orderCode is the sort value that each request sends.
	 */
	private ORDER_TYPES orderType = ORDER_TYPES.ALL;
	String orderBy = "score_desc";
	/**
	 * Callback of the most recent request; earlier callbacks find they no longer match it and do
	 * nothing.
	 */
	ResponseCallbackImpl<GoodsResult> goodsCallback = new CategoryGoodsCallback(this);
	/**
	 * 0 before the price tab has been used; 2 means the next price tap sorts by price_desc, and 1
	 * means it sorts by price_asc.
	 */
	private int priceSortState = 0;

	/**
	 * The ad is sized to the screen width. Its event label depends on the category name: 全部 gets
	 * one label and any other non-empty name gets another; a null category or an empty name leaves
	 * the label unset.
	 */
	private void bindAdPosition(final AdPosition adPosition) {
		adImage.setAdPosition(adPosition, DeviceInfoUtils.getScreenWidth(this));
		if (category == null) {
			return;
		}
		if (!TextUtils.isEmpty(category.getName())) {
			if ("全部".equals(category.getName())) {
				adImage.setEventLabel("一级类目全部");
			} else {
				adImage.setEventLabel("二级类目结果");
			}
		}
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.category_goods_list);
		// The header is inflated with no parent view, which the class-level SuppressLint covers,
		// and is added before initList sets the adapter.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_category_result, null);
		listView.getRefreshableView().addHeaderView(headerView);
		adImage = (AdPositionImageView) headerView.findViewById(R.id.sale_image);
		backToTopView = findViewById(R.id.goto_toptips);
		priceSortText = (TextView) findViewById(R.id.sort_price);
		priceSortContainer = (LinearLayout) findViewById(R.id.price_tab);
		comprehensiveSortText = (TextView) findViewById(R.id.sort_comprehensive);
		timeSortText = (TextView) findViewById(R.id.sort_time);
		searchTab = (LinearLayout) findViewById(R.id.search_tab);
		filterTab = (LinearLayout) findViewById(R.id.filter_tab);
		filterText = (TextView) findViewById(R.id.filter_text);
		comprehensiveSortText.setOnClickListener(this);
		priceSortText.setOnClickListener(this);
		priceSortContainer.setOnClickListener(this);
		timeSortText.setOnClickListener(this);
		filterText.setOnClickListener(this);
		// Back-to-top has its own listener instead of onClick, so tapping it scrolls to the top
		// without reloading.
		backToTopView.setOnClickListener(new CategoryBackToTopListener(this));
	}

	private void initList() {
		// category and categoryLevel are read from the intent.
		category = (Category) getIntent().getSerializableExtra("category");
		categoryLevel = getIntent().getIntExtra("level", 1);
		adapter = new HotAdapter(this, "navigate", null, null, null, orderBy, filterOptions, null);
		// The category extra must be present. A category named 全部 points the adapter at its parent
		// at level 1, but the request itself still sends category.id.
		if (category.name.equals("全部")) {
			adapter.setCategoryId(category.getParentId());
			categoryLevel = 1;
		} else {
			adapter.setCategoryId(category.id);
		}
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setShowIndicator(false);
		listView.setOnScrollListener(this);
		setPreloadLineNum(8);
		loadProducts();
		listView.setOnRefreshListener(new CategoryRefreshListener(this));
	}

	final void loadProducts() {
		// The progress indicator is shown only for a first-page load; the current callback's
		// onFinish hides it.
		if (pageOffset == 0) {
			showLoadingProgress();
		}
		// A fresh callback for each request makes any callback still waiting on an earlier request
		// stale.
		goodsCallback = new CategoryGoodsCallback(this);
		ProductApis.getProductsByFilterTwo(categoryLevel, category.id, filterOptions, pageOffset, pageSize,
				orderType.orderCode, goodsCallback);
	}

	final void showFilterWindow() {
		YmAnalysisUtils.customEventWithLable(this, "32", "类目结果筛选");
		// The window is built once and reused, so the category and level it filters by are fixed
		// when it is first opened.
		if (filterWindow == null) {
			filterWindow = new FilterPopupWindow(this, FilterPopupWindow.FilterType.CATEGORY, category.id, categoryLevel + 1);
		}
		filterWindow.showAsDropDown(topSearchView, 0, 0);
		filterWindow.setOnFilterListener(this);
	}

	private void initTopSearch() {
		topSearchView = (TopSearchView) findViewById(R.id.top_search);
		topSearchView.setOnClickRightButtonListener(new CategorySearchListener(this));
		topSearchView.setEventLabelName("类目首页搜索");
	}

	public static void startActivity(Context context, Category category, int level) {
		final Intent intent = new Intent(context, CategoryResultActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("level", level);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sort_comprehensive:
				 YmAnalysisUtils.customEventWithLable(this, "28", "综合");
				this.orderBy = "score_desc";
				comprehensiveSortText.setTextColor(this.getResources().getColor(R.color.master_upgrade_security));
				priceSortText.setTextColor(this.getResources().getColor(R.color.color_main_title));
				timeSortText.setTextColor(this.getResources().getColor(R.color.color_main_title));
				// 综合消除价格排序的箭头
				if (orderType == ORDER_TYPES.PRICE_ONLY_DESC) {
					Drawable drawable = getResources().getDrawable(R.drawable.homesale_sorttop_normal);
					// The bounds must be set because setCompoundDrawables draws the drawable with
					// whatever bounds it already has; this swaps the price arrow back to its
					// unselected form in the last direction used.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					priceSortText.setCompoundDrawables(null, null, drawable, null);
				} else if (orderType == ORDER_TYPES.PRICE_ONLY_ASC) {
					Drawable drawable = getResources().getDrawable(R.drawable.homesale_sortdown_normal);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					priceSortText.setCompoundDrawables(null, null, drawable, null);
				}
				orderType = ORDER_TYPES.ALL;
				// Flipping the state back makes the next price tap repeat the direction last
				// shown. A tap sorting price_asc leaves state 2, leaving price sort flips it to 1,
				// and the next price tap sorts price_asc again.
				if (orderChanged == true) {
					if (priceSortState == 1) {
						priceSortState = 2;
					} else if (priceSortState == 2) {
						priceSortState = 1;
					}
				}
				orderChanged = false;
				listView.getRefreshableView().setSelection(0);
				break;
			case R.id.sort_price:
			case R.id.price_tab:
				YmAnalysisUtils.customEventWithLable(this, "28", "价格");
				priceSortText.setTextColor(this.getResources().getColor(R.color.master_upgrade_security));
				comprehensiveSortText.setTextColor(this.getResources().getColor(R.color.color_main_title));
				timeSortText.setTextColor(this.getResources().getColor(R.color.color_main_title));
				// The price tap alternates directions: state 0 or 1 sorts price_asc with the up
				// arrow selected and moves to 2; state 2 sorts price_desc with the down arrow
				// selected and moves to 1.
				if (priceSortState == 1) {
					orderType = ORDER_TYPES.PRICE_ONLY_DESC;
					orderBy = "price_asc";
					Drawable drawable = getResources().getDrawable(R.drawable.homesale_sorttop_selected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					priceSortText.setCompoundDrawables(null, null, drawable, null);
					priceSortState = 2;
				} else if (priceSortState == 2) {
					orderBy = "price_desc";
					 orderType = ORDER_TYPES.PRICE_ONLY_ASC;
					Drawable drawable = getResources().getDrawable(R.drawable.homesale_sortdown_selected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					priceSortText.setCompoundDrawables(null, null, drawable, null);
					priceSortState = 1;
				} else if (priceSortState == 0) {
					orderBy = "price_asc";
					orderType = ORDER_TYPES.PRICE_ONLY_DESC;
					Drawable drawable = getResources().getDrawable(R.drawable.homesale_sorttop_selected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					priceSortText.setCompoundDrawables(null, null, drawable, null);
					priceSortState = 2;
				}
				orderChanged = true;
				listView.getRefreshableView().setSelection(0);
				break;
			case R.id.sort_time:
				this.orderBy = "updata_time_desc";
				YmAnalysisUtils.customEventWithLable(this, "28", "时间");
				comprehensiveSortText.setTextColor(this.getResources().getColor(R.color.color_main_title));
				priceSortText.setTextColor(this.getResources().getColor(R.color.color_main_title));
				timeSortText.setTextColor(this.getResources().getColor(R.color.master_upgrade_security));
				// 时间消除价格排序的箭头
				if (orderType == ORDER_TYPES.PRICE_ONLY_DESC) {
					Drawable drawable = getResources().getDrawable(R.drawable.homesale_sorttop_normal);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					priceSortText.setCompoundDrawables(null, null, drawable, null);
				} else if (orderType == ORDER_TYPES.PRICE_ONLY_ASC) {
					Drawable drawable = getResources().getDrawable(R.drawable.homesale_sortdown_normal);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					priceSortText.setCompoundDrawables(null, null, drawable, null);
				}
				orderType = ORDER_TYPES.DATE_ONLY;
				if (orderChanged == true) {
					if (priceSortState == 1) {
						priceSortState = 2;
					} else if (priceSortState == 2) {
						priceSortState = 1;
					}
				}
				orderChanged = false;
				listView.getRefreshableView().setSelection(0);
				break;
		}
		// Every click that reaches this method resets to the first page and reloads, including
		// views that no case matches, such as the filter text.
		pageOffset = 0;
		loadProducts();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_result);
		initViews();
		initTopSearch();
		initList();
		 YmAnalysisUtils.customEventWithLable(this, "25", "类目结果页");
	}

	@Override
	public void onFilterReset() {

	}

	@Override
	public void onFilterSelecter(FilterOptions filterOptions) {
		// The list is emptied in place and the adapter is set again with the new options before
		// reloading from offset 0.
		this.filterOptions = filterOptions;
		pageOffset = 0;
		if (products != null) {
			products.clear();
		}
		adapter.setOptions(filterOptions);
		listView.setAdapter(adapter);
		loadProducts();
	}

	public void onPreLoad() {
		// A scroll preload starts only when no load is open and the last page was not empty.
		if (!loadingMore) {
			if (hasMore) {
				loadingMore = true;
				loadProducts();
			}
		}

	}

	public void setPreloadLineNum(int lineNum) {
		this.preloadLineNum = lineNum;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount) > 10) {
			backToTopView.setVisibility(View.VISIBLE);
		} else {
			backToTopView.setVisibility(View.GONE);
		}
		// gap counts the rows below the screen: with a total of 30, first 18 and 5 visible, gap is
		// 7, which is within the threshold of 8 and triggers onPreLoad.
		if (lastFirstVisibleItem < firstVisibleItem) {
			int gap = totalItemCount - (firstVisibleItem + visibleItemCount);
			if (gap > 0 && gap <= preloadLineNum) {
				onPreLoad();
			}
		}

		lastFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 排序的方式：综合，价格，时间

	public enum ORDER_TYPES {
		// 综合
		ALL(0),
		// 价格降序
		PRICE_ONLY_DESC(1),
		//价格升序
		PRICE_ONLY_ASC(2),
		// 时间
		DATE_ONLY(3);
	

		/**
		 * Value that loadProducts sends to the server as the sort order.
		 */
		int orderCode;

		ORDER_TYPES(int orderCode) {
			this.orderCode = orderCode;
		

		}

	}

	/**
	 * A page of the category's products: the first page replaces the list, later ones are
	 * appended; an empty page ends the paging. After the first page the category's ad is loaded
	 * into the header.
	 */
	static class CategoryGoodsCallback extends ResponseCallbackImpl<GoodsResult> {
		private final CategoryResultActivity activity;

		CategoryGoodsCallback(CategoryResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(GoodsResult result) {
			// Drops the response if a later request has replaced this one.
			if (activity.goodsCallback != this) {
				return;
			}
			// The refresh indicator and loadingMore are released before the result is checked, so
			// a failed result does not block later loads.
			activity.listView.onRefreshComplete();
			activity.loadingMore = false;
			if (result == null || !result.isSucceeded()) {
				return;
			}
			ArrayList<BaseProduct> page = result.getGoodsList();
			// At offset 0 the previous products are replaced by a new list; otherwise the page is
			// appended to the existing one.
			if (activity.pageOffset == 0 || activity.products == null) {
				activity.products = new ArrayList<BaseProduct>();
			}
			if (page != null) {
				activity.products.addAll(page);
			}
			// A missing or empty page stops scroll preloading.
			activity.hasMore = page != null && !page.isEmpty();
			// The offset advances by pageSize on every successful response, 0 to 20 to 40, even
			// when the page is empty.
			activity.pageOffset += activity.pageSize;
			activity.adapter.setProducts(activity.products);
			activity.adapter.notifyDataSetChanged();
			// The ad is fetched once, after the first successful page; an error on that request
			// shows no toast.
			if (activity.initialLoad) {
				activity.initialLoad = false;
				AdPositionApis.getCategoryAdPosition(activity.category.id, new ResponseCallbackImpl<CategoryInfoResult>() {
					@Override
					public void onSuccess(CategoryInfoResult info) {
						if (info != null && info.isSucceeded() && info.getAdPosition() != null) {
							activity.bindAdPosition(info.getAdPosition());
						}
					}

					@Override
					public boolean isShowErrorToast() {
						return false;
					}

					@Override
					public Object getContextOrFragment() {
						return activity;
					}
				});
			}
		}

		@Override
		public void onFailed(Throwable t, int httpStatusCode) {
			if (activity.goodsCallback != this) {
				return;
			}
			// A failed request releases the same state as a successful one, so scrolling can try
			// again.
			activity.listView.onRefreshComplete();
			activity.loadingMore = false;
		}

		@Override
		public void onFinish() {
			if (activity.goodsCallback != this) {
				return;
			}
			// Hides the progress indicator only if this callback belongs to the most recent
			// request.
			activity.hideLoadingProgress();
		}

		@Override
		public Object getContextOrFragment() {
			return activity;
		}
	}

	static class CategoryBackToTopListener implements View.OnClickListener {
		private final CategoryResultActivity activity;

		CategoryBackToTopListener(CategoryResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			YmAnalysisUtils.customEventWithLable(activity, "67", "回顶部");
			activity.listView.getRefreshableView().setSelection(0);
		}
	}

	/**
	 * A pull reloads from the first page.
	 */
	static class CategoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final CategoryResultActivity activity;

		CategoryRefreshListener(CategoryResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Offset 0 makes the response replace the list; unlike onPreLoad, this load does not
			// check loadingMore or hasMore.
			activity.pageOffset = 0;
			activity.loadProducts();
		}
	}

	/**
	 * The search bar's right button opens the filter.
	 */
	static class CategorySearchListener implements TopSearchView.OnClickRightButtonListener {
		private final CategoryResultActivity activity;

		CategorySearchListener(CategoryResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClickRightButton() {
			activity.showFilterWindow();
		}
	}
}
