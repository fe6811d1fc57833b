/*
 * Shows a paged product list for category or keyword results, fetched through
 * SearchApis.searchProductByKey. processLogic stores the query state (source, filters, keyword,
 * sort), creates the adapter and sends the first request. Later pages and refreshes reuse that
 * state through offset, which the callback advances by pageSize after each page that carries a
 * product list. Scrolling near the end preloads, pull gestures reload or load more, and vertical
 * swipes or flings on the list ask the FragmentEventListener to show or hide the search bar. The
 * loading and hasMore flags keep extra requests from being sent.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.eventbus.SearchHistoryEvent;
import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.http.response.CityProductResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductAttr;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;
import com.bravero.ymctoc.ui.adapter.SearchAdapter;
import com.bravero.ymctoc.ui.widget.AdPositionImageView;
import com.bravero.ymctoc.ui.widget.CommonBottomFloatView;
import com.bravero.ymctoc.utility.modal.ProductResultFrom;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.richtext.RoundedCornersBackgroundSpan;
import com.bravero.ymsdk.widget.richtext.YmRichText;
import com.bravero.ymsdk.widget.richtext.YmTextSpan;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 分类结果页面,以及其他搜索结果页面
 */
public class ProductResultFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Set by a cast in onCreateView; receives the loading, empty, error and filter-result calls
     * made from the request callback.
     */
    private ProductResultActivity     activity;
    /**
     * Replaced by a first page's list and extended by later pages; its contents are what the
     * adapter is given.
     */
    private ArrayList<Product>        productList;
    private int                       pageSize        = 20;                                // 搜索每页条目
    /**
     * Start index for the next request. Zero means a first page, which resets searchTime and
     * districtFlag and rebuilds the header; after two pages it is 40.
     */
    private int                       offset          = 0;
    /**
     * Set false when a later page comes back empty while the adapter already shows items; pull-up
     * and preload then send nothing.
     */
    private boolean                   hasMore         = true;
    /**
     * Set only by onPreLoad and cleared in onFinish and onFailed, so a preload and a pull-up do
     * not overlap it.
     */
    private boolean                   loading         = false;
    /**
     * Previous first visible row, used by onScroll to detect downward scrolling.
     */
    private int                       lastFirstVisibleItem = 0;
    /**
     * Rows from the end that trigger a preload; while it is 0 the check in onScroll can never
     * pass, and processLogic sets it to 8.
     */
    private int                       preloadLineNum  = 0;
    private PullToRefreshListView     pullToRefreshListView;
    private SearchAdapter             searchAdapter;
    private FilterOptions             filterOptions;
    private Search.SEARCH_SORT_TYPE   sortType        = Search.SEARCH_SORT_TYPE.ALL;
    private String                    sortOrder       = "score_desc";
    /**
     * 0 for a first page, then the server time from that page's result, sent with each later page.
     */
    private long                      searchTime      = 0;
	/**
	 * 1 unless the chosen district's name equals the stored "localName", then 0; recomputed only
	 * for a first page.
	 */
	private int                       districtFlag    = 0;
	private View                      footerView;
	private SearchKeyword             searchKeyword;

	// header items
	private View                      headerView;
    private LinearLayout              adContainer;
    private ArrayList<ProductAttr> productAttrs;
    private YmRichText                recommendText;
    private View                      recommendLayout;
    private FragmentEventListener     listener;

    /**
     * Derived from productResultFrom and the keyword in processLogic.
     */
    private AdPosition.AdPositionCode adPositionCode;
    private ProductResultFrom         productResultFrom;
    /**
     * Hidden when a short page leaves the adapter with fewer than 3 items.
     */
    private LinearLayout              footerContainer;
    /**
     * 底部浮动试图
     */
    private CommonBottomFloatView     bottomFloatView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a ProductResultActivity, otherwise this cast throws ClassCastException.
        activity = (ProductResultActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_category_result_content, container, false);
        // Views must exist before processLogic, which sets the adapter and uses the list.
        initViews(view);
        return view;
    }

	private void initViews(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_product_result_header, null);
        // Header and footer are attached here, before processLogic sets the adapter.
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        recommendLayout = headerView.findViewById(R.id.rl_search_recommend);
        recommendText = (YmRichText) headerView.findViewById(R.id.tv_search_recommend);
        adContainer = (LinearLayout) headerView.findViewById(R.id.product_result_ad_parent);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.common_footer, null);
        footerContainer = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        pullToRefreshListView.getRefreshableView().addFooterView(footerView);
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        pullToRefreshListView.setShowIndicator(false);
        // The fragment's onScroll drives the back-to-top button and preloading.
        pullToRefreshListView.setOnScrollListener(this);
		/**
		 * 根据列表上下滑动显示或隐藏搜索条
		 */
		pullToRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			// -1 means no move has been seen in the current gesture; it holds the raw Y of the
			// first move.
			private float	startY	= -1;

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 第一次down没有传给gestureDetector,补发一个down事件
					if (startY < 0) {
						// The copy comes from the MotionEvent pool, so it is recycled once the
						// detector has used it.
						MotionEvent e = MotionEvent.obtain(event);
						e.setAction(MotionEvent.ACTION_DOWN);
						gestureDetector.onTouchEvent(e);
						e.recycle();
						startY = event.getRawY();
					} else {
						// 调用onGestureListener中的onScroll(),onFling()方法
						gestureDetector.onTouchEvent(event);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Reset so the next gesture again sends a synthetic down to the detector.
					if (startY >= 0) {
						startY = -1;
					}
					// 结束本次手势
					gestureDetector.onTouchEvent(event);
					break;
				}
				// Returning false leaves the touch to the ListView, so scrolling still works.
				return false;
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
              @Override
              public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                  // Pull-down discards loaded items and requests a first page again.
                  if (productList != null) {
                      productList.clear();
                  }
                  offset = 0;
                  reload();
              }

              @Override
              public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                  // With no more pages, completion is posted so it runs after this callback
                  // returns, closing the pull-up indicator without a request.
                  if (!hasMore) {
                      pullToRefreshListView.post(new Runnable() {
                          @Override
                          public void run() {
                              pullToRefreshListView.onRefreshComplete();
                          }
                      });
                  } else if (!loading) {
                      reload();
                  }
              }
          }
        );
        bottomFloatView = (CommonBottomFloatView) view.findViewById(R.id.view_common_bottom_float);
        bottomFloatView.setOnClickBackUpViewListener(new CommonBottomFloatView.OnClickBackUpViewListener() {
            @Override
            public void onClickBackUpView() {
                // Records an analytics event, then jumps the list to its first row.
                YmAnalysisUtils.customEventWithLable(getContext(), "67",
                        "回顶部");
                ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(0);
            }
        });
    }

    /**
     * A category named "全部" gets the first-level label, any other named category the second-level
     * one; no filter or an unnamed category leaves the label as is.
     */
    private void updateEventLabel(final AdPositionImageView view) {
        if (filterOptions == null) {
            return;
        }

        Category category = filterOptions.getCategory();
        if (category == null || TextUtils.isEmpty(category.getName())) {
            return;
        }

        if ("全部".equals(category.getName())) {
		    view.setEventLabel("一级类目全部");
		} else {
		    view.setEventLabel("二级类目结果");
		}
	}

	private void bindAdPosition(final AdPositionImageView view, AdPosition data) {
		int width = DeviceInfoUtils.getScreenWidth(activity);
        view.setAdPosition(data, width);
        updateEventLabel(view);
        // Runs after the category label, so a keyword with a label overrides it.
        setHomeEventLabel(view);
    }

    private void showRecommendKeywords(ArrayList<String> keywords) {
        // Hidden first, so a null or empty keyword list leaves the row hidden.
        recommendLayout.setVisibility(View.GONE);
        if (keywords == null || keywords.isEmpty()) {
            return;
        }
        recommendLayout.setVisibility(View.VISIBLE);
        buildRecommendText(keywords);
    }

    /**
     * 加载数据
     * @param showFilter 筛选选项是否显示
     */
    private void loadData(boolean showFilter) {
    	requestProducts(showFilter, false);
    }

	/**
	 * When isAttrs is true, productAttrs is cleared before sending, so this request carries no
	 * attributes.
	 */
	private void requestProducts(final boolean showFilter, final boolean isAttrs) {
		// First page only: show progress, drop the old search time and recompute districtFlag.
		if (0 == offset) {
			activity.showLoadingProgress();
			searchTime = 0;
			districtFlag = 1;
			// 所选城市与本地城市相同时districtFlag为0
			String localName = ConfigUtils.getString("localName");
			// Without a district, districtFlag stays 1.
			if (null != filterOptions.getDistrict()) {
				String cityName = filterOptions.getDistrict().getName();
				if (!TextUtils.isEmpty(localName) && localName.equals(cityName)) {
					districtFlag = 0;
				}
			}
		}
		if (isAttrs) {
			// 清空已选属性
			productAttrs = null;
		}
		SearchApis.searchProductByKey(searchKeyword, productResultFrom,
                offset, pageSize, sortType, filterOptions, searchTime,
                adPositionCode, districtFlag, productAttrs, new ResponseCallbackImpl(CityProductResult.class) {
                    @Override
                    public Object getContextOrFragment() {
                        return activity;
                    }

                    public void handleResult(CityProductResult result) {
                        // A null or failed result only hides the progress here; loading is still
                        // cleared in onFinish.
                        activity.hideLoadingProgress();
                        if (result == null || !result.isSucceeded()) {
                            return;
                        }
                        // Both pull directions are re-enabled on each success; a short page below
                        // narrows this again.
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

                        // The first page's time is kept for paging later requests, and its filter
                        // options go to the activity.
                        if (offset == 0) {
                            searchTime = result.getTime();
                            activity.setFilterOptionsResult(result.getFilterOptions(), showFilter);
                        }

                        if(result.getProductList() != null) {
                            // On a first page, ads are rebuilt only when the result lists some;
                            // otherwise the previous ad views stay.
                            if (offset == 0) { // reload
                                productList = result.getProductList();
                                ArrayList<AdPosition> adPositionList = result.getAdPositions();
                                if (adPositionList != null) {
                                    adContainer.removeAllViews();
                                    for (AdPosition data : adPositionList) {
                                        AdPositionImageView view = new AdPositionImageView(getContext());
                                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        view.setBackgroundResource(android.R.color.transparent);
                                        adContainer.addView(view);
                                        bindAdPosition(view, data);
                                    }
                                }
                                if (listener != null) {
                                    // The listener gets the base attribute options and whether
                                    // this was an attribute refresh.
                                    listener.onGetAttrs(result.getBaseOptions(), isAttrs);
                                }
                                showRecommendKeywords(result.getRecommandKeyword());

								if (!hasMore) {
									// 解决footer显示的标签和header显示的标签不同时，当显示'没有更多了'时，重新调整显示其对应的标签
									pullToRefreshListView.getFooterLayout().resetHeaderLabel();
								}
							} else { // loadmore
								// A later page is appended to the existing list.
								productList.addAll(result.getProductList());
							}

							// Advances by pageSize, not by the count received: a page of 7 at
							// offset 20 still moves it to 40.
							offset += pageSize;

							// The adapter count here still reflects the previous update, since
							// setProducts runs later; an empty first page on an empty adapter
							// therefore keeps hasMore true.
							if (result.getProductList().size() <= 0 && searchAdapter.getCount() != 0) {
								hasMore = false;
								pullToRefreshListView.getFooterLayout().showNoMoreLabel();
							} else {
								hasMore = true;
							}

							// Fewer than 10 items allows only pull-down. The footer shows only
							// when the adapter already held 3 or more items.
							if (result.getProductList().size() < 10) {
								pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								if (searchAdapter.getCount() < 3) {
									footerContainer.setVisibility(View.GONE);
								} else {
									footerContainer.setVisibility(View.VISIBLE);
								}
                            }
                        }

                        // productList stays null until a first page with a product list has
                        // arrived.
                        if (productList == null || productList.size() == 0) {
                            pullToRefreshListView.setVisibility(View.GONE);
                            activity.showEmptyView();
                        } else {
                            // A non-empty list is shown, handed to the adapter and triggers the
                            // search-history event.
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                            activity.showDataView();
                            searchAdapter.setProducts(productList);
                            searchAdapter.notifyDataSetChanged();
                            recordSearchHistory();
                        }
                    }

                    @Override
                    public void onFailed(Throwable exception, int errorCode) {
                        // Hiding the list makes the first condition in showSearchViewIfEmpty true.
                        loading = false;
                        if (activity != null) {
                            activity.hideLoadingProgress();
                            activity.showErrorView();
                        }
                        pullToRefreshListView.setVisibility(View.GONE);
                        recordSearchHistory();
                    }

                    @Override
                    public void onFinish() {
                        // The refresh indicator is closed 200 ms later through the app handler;
                        // the search bar check runs at once.
                        loading = false;
                        YmApp.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshListView.onRefreshComplete();
                            }
                        }, 200);
                        showSearchViewIfEmpty();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The cast matches the class given to ResponseCallbackImpl.
                        handleResult((CityProductResult) result);
                    }
                });
    }

	private void setHomeEventLabel(AdPositionImageView view) {
		if (searchKeyword != null && searchKeyword.getLabel() != null) {
			view.setEventLabel("首页标签");
		}
	}

	/**
	 * 根据推荐关键字,重新搜索
	 */
	private void searchByKeyword(String desc) {
		// Updates the activity's search text and the keyword, then restarts from the first page.
		activity.setSearchText(desc);
		searchKeyword.setKeyword(desc);
		if (null != productList) {
			productList.clear();
		}
		offset = 0;
		reload();
    }

    private void buildRecommendText(ArrayList<String> keywords) {
        // Keywords are joined with DEFAULT_SEPARATOR, with none after the last, so spans can be
        // placed by length: "ab","cd" becomes "ab", separator, "cd".
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < keywords.size(); i++) {
            String keyword = keywords.get(i);
            if (i != keywords.size() - 1) {
                builder.append(keyword + RoundedCornersBackgroundSpan.DEFAULT_SEPARATOR);
            } else {
                builder.append(keyword);
            }
        }
        int gapLen = RoundedCornersBackgroundSpan.DEFAULT_SEPARATOR.length();
        RoundedCornersBackgroundSpan.EntireTextBuilder spanBuilder = new RoundedCornersBackgroundSpan.EntireTextBuilder(getContext(), builder)
                .setTextPadding(getResources().getDimensionPixelSize(R.dimen.px4))
                .setCornersRadius(getResources().getDimensionPixelSize(R.dimen.px8));
        // preWordBegin walks each keyword's start. The first keyword (start 0) and empty keywords
        // get no background; with a 1-character separator, "ab","cd" gives starts 0 and 3, and
        // only 3 to 5 is styled.
        int preWordBegin = 0;
        for (int i = 0; i < keywords.size(); i++) {
            int keywordLen = keywords.get(i).length();
            if (preWordBegin > 0  && keywordLen > 0) {
                spanBuilder.addBackground(getResources().getColor(R.color.c_f5), preWordBegin, preWordBegin + keywordLen);
            }
            preWordBegin += gapLen + keywordLen;
        }
        Spanned spans = spanBuilder.build();
        SpannableStringBuilder spannedTag = new SpannableStringBuilder(spans);

        // A second pass over the same offsets adds a clickable span whose click searches the
        // trimmed keyword.
        preWordBegin = 0;
        for (int i = 0; i < keywords.size(); i++) {
            final String text = keywords.get(i);
            int keywordLen = text.length();
            if (preWordBegin > 0  && keywordLen > 0) {
                YmTextSpan omgTextSpan = new YmTextSpan(
                        getResources().getColor(R.color.c_66),
                        getResources().getColor(R.color.black),
                        getResources().getColor(R.color.c_f5),
                        getResources().getColor(R.color.c_f5),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	searchByKeyword(text.trim());
                            }
                        });
                spannedTag.setSpan(omgTextSpan, preWordBegin, preWordBegin + keywordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            preWordBegin += gapLen + keywordLen;
        }
        recommendText.setText(spannedTag);
        // LinkMovementMethod is needed for clicks on the spans to reach their listeners.
        recommendText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void reload() {
    	// Every reload sends showFilter as false.
    	loadData(false);
    }

	/**
	 * 列表隐藏或没有数据时显示搜索条
	 */
	private void showSearchViewIfEmpty() {
		// && binds tighter than ||, so this is true if the list is gone, or if a listener exists
		// and the adapter is empty.
		if (pullToRefreshListView.getVisibility() == View.GONE
				|| listener != null && searchAdapter != null && searchAdapter.getCount() <= 0) {
			listener.showSearchView();
		}
	}

    /**
     * 记录本地搜索历史记录
     */
    private void recordSearchHistory() {
    	// Only search sources post the history event.
    	if (null != productResultFrom && productResultFrom.isSearch()) {
    		EventBus.getDefault().post(new SearchHistoryEvent());
    	}
    }

    /**
     * 切换筛选列表的内容
     */
    public void onFilterSelected(FilterOptions filterOptions) {
        // A new filter resets paging, clears loaded items and reattaches the adapter before
        // reloading.
        this.filterOptions = filterOptions;
        this.offset = 0;
        if (productList != null) {
            productList.clear();
        }
        pullToRefreshListView.setAdapter(searchAdapter);
        this.reload();
    }

    public void onPreLoad() {
        // loading is set before the request and cleared by the callback in onFinish or onFailed.
        if (!loading && hasMore) {
            loading = true;
            this.reload();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 列表滚动的监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //显示底部浮动回顶视图
        if (firstVisibleItem + visibleItemCount > 8) {
            // The button shows once the last visible row index passes 8: first 3 with 6 visible
            // gives 9.
            bottomFloatView.showBackUpView();
        } else {
            bottomFloatView.hideBackUpView();
        }

        // Preload only while scrolling down. Counts include header and footer rows: total 40,
        // first 28, visible 6 leaves 6 rows, within 8, so it loads.
        if (this.lastFirstVisibleItem < firstVisibleItem) {
            int len = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (len > 0 && len <= preloadLineNum) {
                onPreLoad();
            }
        }
        lastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * setPreloadLineNum 设置预加载有多少行
     * @param nums 行数
     */
    public void setPreloadLineNum(int nums) {
        this.preloadLineNum = nums;
    }

    /**
     * reload
     */
    public void refreshData() {
        // productList is not cleared here; a successful first page replaces it.
        this.offset = 0;
        reload();
    }

	/**
	 * 使用attr参数刷新列表数据
	 */
	public void refreshDataWithAttr(ArrayList<ProductAttr> attrs) {
		// These attributes stay in use for later requests until a request with isAttrs true clears
		// them.
		productAttrs = attrs;
		refreshData();
	}

    /**
     * @param canPullStart 是否可以下拉刷新
     */
    public void setCanPullStart(boolean canPullStart) {
        this.pullToRefreshListView.setCanPullStart(canPullStart);
    }

    public void setFragmentEventListener(FragmentEventListener listener) {
        this.listener = listener;
    }

	public void processLogic(ProductResultFrom resultFrom, FilterOptions filterOptions, SearchKeyword keyword,
			Search.SEARCH_SORT_TYPE sortType, boolean showFilter) {
		processLogic(resultFrom, filterOptions, keyword, sortType, showFilter, false);
	}

	public void processLogic(ProductResultFrom resultFrom, FilterOptions filterOptions, SearchKeyword keyword,
			Search.SEARCH_SORT_TYPE sortType, boolean showFilter, boolean isAttrs) {
        // Preloading starts when 8 or fewer rows remain below the visible ones.
        setPreloadLineNum(8);
        this.offset = 0;
        this.productResultFrom = resultFrom;
        this.searchKeyword = keyword;
        this.filterOptions = filterOptions;
        this.sortType = sortType;
        if (this.productResultFrom != null) {
            // Without a source the previous adPositionCode is kept.
            this.adPositionCode = this.productResultFrom.getAdPositionCode(keyword);
        }
		// Each call creates a new adapter, so items from an earlier query are not shown.
		this.searchAdapter = new SearchAdapter(activity);
        pullToRefreshListView.setAdapter(searchAdapter);
        this.requestProducts(showFilter, isAttrs);
    }

    public void setRequestLayoutFlag(boolean hasGrids) {
        searchAdapter.isRefreshData(hasGrids);
    }

    /**
     * Implemented by the host to toggle the search bar and to receive attribute options from a
     * first page.
     */
    public interface FragmentEventListener{
        void dismissSearchView();
        void showSearchView();
		void onGetAttrs(ArrayList<ProductAttr> baseOptions, boolean isAttrs);
    }

	/**
	 * 添加手指滑动监听
	 */
	GestureDetector	gestureDetector	= new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
										// Thresholds scale with screen height against 1920: on a
										// 1280-pixel screen scale is about 0.67, so a fling needs
										// about 667 px/s and a drag about 133 px.
										private float	scale	= DeviceInfoUtils.getScreenHeight(getContext()) / 1920f;

										@Override
										public boolean onDown(MotionEvent e) {
											return false;
										}

										// Upward flings beyond the threshold hide the search bar,
										// downward ones show it; slower flings change nothing.
										@Override
										public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
												float velocityY) {
											// 上滑,速度小于0
											if (velocityY < -1000 * scale) {
												listener.dismissSearchView();
											} else if (velocityY > 1000 * scale) {
												listener.showSearchView();
											}
											return false;
										}

										@Override
										public void onLongPress(MotionEvent e) {

										}

										@Override
										public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
												float distanceY) {
											// The distance is from the gesture's down event e1,
											// which is why a down is synthesized on the first
											// move.
											if (null != listener) {
												if (null != e2 && null != e1) {
													// 下滑,调整距离
													if (e2.getRawY() - e1.getRawY() > 200 * scale) {
														listener.showSearchView();
													}
													// 上滑,调整距离
													else if (e2.getRawY() - e1.getRawY() < -200 * scale) {
														listener.dismissSearchView();
													}
												}
											}
											return false;
										}

										@Override
										public void onShowPress(MotionEvent e) {

										}

										@Override
										public boolean onSingleTapUp(MotionEvent e) {
											return false;
										}
									});
}
