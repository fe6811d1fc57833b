/*
 * Shows paged search results for the keyword passed in the launching intent, with price and date
 * sorting and a filter popup. Every request goes through loadProducts, which sends the keyword,
 * page, pageSize, the orderType value and the current filterOptions to SearchApis, with
 * goodsCallback as the handler. The callback advances page, adds to products, feeds the adapter
 * and swaps an empty view in or out of contentLayout. Sort taps, filter choices and retry each
 * reset or reuse page and then call loadProducts. Scrolling near the end calls onPreLoad, where
 * the loading and hasMore flags allow at most one next-page request until a response arrives.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.response.GoodsResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.widget.SearchFilterPopupWindow;
import com.bravero.ymctoc.utility.NetworkUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

public class SearchResultActivity
        extends BaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, SearchFilterPopupWindow.onFilterListener {
    private TextView retryView;

    private ImageView clearIcon;

    private View backToTopView;

    EditText searchEditText;

    private TextView filterButton;

    PullToRefreshListView listView;

    private SearchFilterPopupWindow filterPopupWindow;

    LinearLayout topLayout;

    LinearLayout contentLayout;

    private TextView backView;

    TextView priceSortView;

    TextView dateSortView;

    private LinearLayout sortLayout;

    TextView filterView;

    /**
     * Count of items left below the visible window at which onScroll starts a preload. It stays 0
     * until initData sets it to 8, and with 0 no scroll can trigger a preload.
     */
    private int preloadLineNum = 0;

    /**
     * Page index sent to the API, starting at 0. goodsCallback treats page 0 as a fresh load and
     * advances page only when the result reports a next page.
     */
    int page = 0;
    int pageSize = 20;

    boolean loading = false;
    boolean hasMore = true;

    // 上一列表第一个可见的item的index
    private int lastFirstVisibleItem = 0;

    /**
     * The value of each constant is the numeric sort code sent to the search API. orderBy holds
     * the matching string that drives the price toggle.
     */
    public enum ORDER_TYPES {
        ALL(0),
        PRICE_ONLY_DESC(1), //价格降序
        PRICE_ONLY_ASC(2), //价格升序
        DATE_ONLY(3);

        int value;

        ORDER_TYPES(int type) {
            this.value = type;
        }
    }

    ORDER_TYPES orderType = ORDER_TYPES.ALL;

    private String keyword;
    HotAdapter adapter;
    boolean reloadPending = false;

    /**
     * "score_desc" matches neither price branch, so the first price tap goes to the descending
     * branch.
     */
    String orderBy = "score_desc";

    int sortIndex = 0;

    /**
     * Every row received since the last first-page load, created on the first response. It is used
     * for the empty-result check.
     */
    ArrayList<BaseProduct> products;
    private FilterOptions filterOptions;

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // sortIndex holds the id of the last tapped view. Tapping the same view again does
            // nothing until a different view is tapped in between, except the price sort, which
            // toggles on every tap.
            if (sortIndex != v.getId() || v.getId() == R.id.sortLayoutView) {
                sortIndex = v.getId();
                int id = v.getId();
                switch (id) {
                    case R.id.sortLayoutView:
                        // Worked cycle: from "score_desc" or "default" a tap gives "price_desc"
                        // (high to low), the next tap "price_asc", and the one after that
                        // "price_desc" again.
                        if ("price_desc".equals(orderBy)) {
                            orderBy = "price_asc";
                            orderType = ORDER_TYPES.PRICE_ONLY_ASC;
                            priceSortView.setText(R.string.text_lowtohigh);
                        } else if ("price_asc".equals(orderBy)) {
                            orderBy = "price_desc";
                            orderType = ORDER_TYPES.PRICE_ONLY_DESC;
                            priceSortView.setText(R.string.text_hightolow);
                        } else {
                            // 不是按价格排序，默认按从高到低排序
                            YmAnalysisUtils.customEventWithLable(SearchResultActivity.this, "29", "搜索结果价格排序");
                            orderBy = "price_desc";
                            orderType = ORDER_TYPES.PRICE_ONLY_DESC;

                            priceSortView.setText(R.string.text_hightolow);
                            priceSortView.setTag(R.string.text_hightolow);
                        }

                        // 默认重新加载
                        reloadPending = false;

                        // A new sort restarts at page 0, so goodsCallback clears the old rows and
                        // shows the content view again.
                        page = 0;
                        loadProducts(true);

                        break;

                    case R.id.dateSort:
                        YmAnalysisUtils.customEventWithLable(SearchResultActivity.this, "30", "搜索结果时间排序");

                        orderBy = "default";
                        orderType = ORDER_TYPES.DATE_ONLY;
                        page = 0;
                        loadProducts(true);

                        // The label is reset because orderBy is now "default", so the next price
                        // tap starts again at high to low.
                        priceSortView.setText(R.string.text_priceSort);
                        priceSortView.setTag(R.string.text_priceSort);
                        break;
                }
            }

        }
    };

    /**
     * The popup is built once with the current keyword and then reused. The listener is set again
     * on every show so a selection reaches onFilterSelecter.
     */
    private void showFilterPopup() {
        YmAnalysisUtils.customEventWithLable(SearchResultActivity.this, "31", "\u641c\u7d22\u7ed3\u679c\u7b5b\u9009");

        if (filterPopupWindow == null) {
            filterPopupWindow = new SearchFilterPopupWindow(SearchResultActivity.this, SearchFilterPopupWindow.FilterType.SEARCH, keyword,
                    0);
        }

        filterPopupWindow.setOnFilterListener(SearchResultActivity.this);
        filterPopupWindow.showAsDropDown(filterButton, 0, 0);
    }

    @Override
    public void onFilterReset() {
    }

    @Override
    public void onFilterSelecter(FilterOptions filterOptions) {
        // Restarts at page 0 and stores the options, which this call and every later loadProducts
        // call send. Clearing products and setting the adapter again drops the old rows before the
        // response arrives.
        page = 0;
        this.filterOptions = filterOptions;
        if (products != null && !products.isEmpty()) {
            products.clear();
        }

        adapter.setOptions(filterOptions);
        listView.setAdapter(adapter);

        loadProducts(true);
    }

    /**
     * refreshProduct only decides whether the loading progress is shown. Whether the response
     * replaces or extends the list depends only on page being 0 in goodsCallback.
     */
    final void loadProducts(boolean refreshProduct) {
        if (refreshProduct) {
            showLoadingProgress();
        }

        SearchApis.searchProductByKey_Two(keyword, page, pageSize, orderType.value, filterOptions, goodsCallback);
    }

    @SuppressLint("InflateParams")
    ResponseCallbackImpl<GoodsResult> goodsCallback = new ResponseCallbackImpl<GoodsResult>() {
        @Override
        public void onSuccess(final GoodsResult result) {
            // 第一页的数据视为刷新
            final boolean refreshProduct = page == 0;
            loading = false;
            // page moves on only when the server reports more. For example, page 0 with hasNext
            // gives 1. On the last page, page stays the same and hasMore false stops scroll
            // preloading.
            hasMore = result.hasNext();

            if (hasMore) {
                ++page;
            }

            if (products == null) {
                products = new ArrayList<BaseProduct>();
            }

            if (refreshProduct) {
                products.clear();
            }

            products.addAll(result.productList);

            // The adapter gets only this response's productList, while products keeps the running
            // total that the empty check below uses.
            adapter.setData(SearchResultActivity.this, result.productList);
            listView.onRefreshComplete();
            adapter.notifyDataSetChanged();

            if (refreshProduct) {
                showContentView();
            }

            // contentLayout holds the list first, at index 0, and at most one more child at index
            // 1. That child is removed before any new empty view is added, so repeated empty
            // results never stack. The empty view fills the screen below topLayout, for example
            // 1920 − 240 = 1680 pixels.
            if (products.size() == 0) {
                if (contentLayout.getChildCount() > 1) {
                    contentLayout.removeViewAt(1);
                }

                View emptyView = LayoutInflater.from(SearchResultActivity.this)
                        .inflate(R.layout.custom_empty_view, null, false);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        DeviceInfoUtils.getScreenHeight(SearchResultActivity.this) - topLayout.getHeight());

                contentLayout.addView(emptyView, layoutParams);
            } else {
                if (contentLayout.getChildCount() > 1) {
                    contentLayout.removeViewAt(1);
                }
            }
        }

        @Override
        public void onFailure(final int statusCode, final Error errorMsg) {
            // A failure sets hasMore false, so scroll preloading stays off until a later success
            // sets it again. The reload layout appears only when the first page fails; a later
            // page failure keeps the rows already shown.
            final boolean refreshProduct = page == 0;
            loading = false;
            hasMore = false;
            listView.onRefreshComplete();

            if (refreshProduct) {
                showReloadLayout();
            }
        }
    };

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.search_box:
                finish();
                break;

            case R.id.exoression_show:
                showFilterPopup();
                break;

            // Retry reuses the current page value and only requests when a connection is present;
            // otherwise it shows a toast.
            case R.id.com_error_retry:
                if (NetworkUtils.isConnected()) {
                    loadProducts(true);
                } else {
                    showToast(R.string.no_data_connection);
                }
                break;

            case R.id.back_view:
                finish();
                break;

            case R.id.back_to_top:
                YmAnalysisUtils.customEventWithLable(SearchResultActivity.this, "67", "\u56de\u9876\u90e8");
                listView.getRefreshableView().setSelection(0);
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        // The back-to-top view appears once the last visible position passes 10. For example,
        // first 3 plus 8 visible gives 11, which shows it.
        if ((firstVisibleItem + visibleItemCount) > 10) {
            backToTopView.setVisibility(View.VISIBLE);
        } else {
            backToTopView.setVisibility(View.GONE);
        }

        // 向下滑动
        if (lastFirstVisibleItem < firstVisibleItem) {
            // 剩余item不多于预加载行数时触发加载
            int leftItem = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (leftItem > 0 && leftItem <= preloadLineNum) {
                onPreLoad();
            }
        }

        // Kept so the next call can tell a downward scroll from an upward one.
        lastFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);

        // Views must be found before listeners are bound, and initData runs last because it uses
        // searchEditText and listView.
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        retryView = (TextView) findViewById(R.id.com_error_retry);
        clearIcon = (ImageView) findViewById(R.id.cancel_search);
        backToTopView = findViewById(R.id.back_to_top);
        clearIcon.setVisibility(View.GONE);

        searchEditText = (EditText) findViewById(R.id.search_box);
        filterButton = (TextView) findViewById(R.id.exoression_show);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        backView = (TextView) findViewById(R.id.back_view);
        priceSortView = (TextView) findViewById(R.id.priceSort);
        dateSortView = (TextView) findViewById(R.id.dateSort);
        sortLayout = (LinearLayout) findViewById(R.id.sortLayoutView);
        filterView = (TextView) findViewById(R.id.filterLayout);

        priceSortView.setOnClickListener(filterClickListener);
        dateSortView.setOnClickListener(filterClickListener);
        sortLayout.setOnClickListener(filterClickListener);
        filterView.setOnClickListener(filterClickListener);
    }

    private void bindListeners() {
        retryView.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setShowIndicator(false);

        listView.setOnScrollListener(this);
        backToTopView.setOnClickListener(this);

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // The pull gesture hands paging to the adapter when it reports more and is idle.
                // Otherwise the refresh is completed at once so the header does not stay open.
                if (adapter.hasMore() && !adapter.isLoading()) {
                    adapter.loadMore();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    private void initData() {
        // The launching intent must carry extras with a "key" string. getExtras returns null when
        // there are no extras, and this line would then throw.
        keyword = getIntent().getExtras().getString("key");
        searchEditText.setText(keyword);
        loadProducts(true);
        // The adapter gets orderBy and filterOptions as they are at this point, which in this flow
        // are "score_desc" and null.
        adapter = new HotAdapter(SearchResultActivity.this, "global_search", keyword, null, null, orderBy,
                filterOptions, null);
        setPreloadLineNum(8);
        listView.setAdapter(adapter);
    }

    public void onPreLoad() {
        // The loading flag and hasMore gate this, and both callbacks clear the flag.
        if (!loading && hasMore) {
            loading = true;
            loadProducts(false);
        }
    }

    public void setPreloadLineNum(int preloadLineNum) {
        this.preloadLineNum = preloadLineNum;
    }

}
