/*
 * A FrameLayout page that shows one label's goods in a pull-to-refresh list backed by HotAdapter
 * and fetched in pages from IdleApis.requestGetIdleHotGoodsList. setLabel must run first: it
 * creates the adapter, wires scrolling and refresh, and makes the first flush load, and most other
 * methods dereference adapter. Pull-down, pull-up and scroll preloading all funnel into loadGoods,
 * where a flush restarts at offset 0 and otherwise the offset is the number of products already
 * held; handleResult then merges results into products and the adapter. The loadingMore flag keeps
 * at most one load-more request outstanding. onLabelClicked switches between goods labels and
 * web-content labels and, through the static LabelFragment.labelFragment, toggles the title bar's
 * filter button and the banner header.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.IdleApis;
import com.bravero.ymctoc.net.http.HttpCallback;
import com.bravero.ymctoc.net.http.response.IdleResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.widget.BannerView;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

public class TabPageFragment extends FrameLayout implements AbsListView.OnScrollListener {

    Context context;
    View contentView;
    View placeholderView;
    PullToRefreshListView listView = null;
    HotAdapter adapter;
    public static boolean isFocus;
    long lastHappenTime;
    /**
     * Reset to null by onLabelClicked and replaced by any non-null options given to setLabel; code
     * that writes happenTime checks for null first.
     */
    FilterOptions filterOptions = new FilterOptions();
    public boolean labelFlag = true;
    public TabPageFragment(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TabPageFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TabPageFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    Label currentLabel;
    ArrayList<Label> labelList;
    ArrayList<BaseProduct> products = new ArrayList<BaseProduct>();
    /**
     * Rows left below the visible window at which onScroll triggers a preload; while it is 0 the
     * check can never pass, so preloading starts only after setLabel sets it to 8.
     */
    private int preloadLineNum = 0;
    /**
     * First visible position from the previous onScroll call, compared against the new one to
     * detect downward scrolling.
     */
    private int lastVisibleItem = 0;
    int pageSize;
    RelativeLayout loadingLayout;

    /**
     * True while a load-more request is outstanding; the response callback clears it, errors
     * included.
     */
    boolean loadingMore = false;
    private boolean hasGoods = true;
    private boolean refreshable = true;
    /**
     * Guards the one-time setup in setLabel.
     */
    private Boolean isInit = false;
    Boolean selected = false;
    boolean enabledFlag = true;

    public void initView() {
        // The layout is inflated without a parent and then added as this view's child.
        contentView = LayoutInflater.from(context).inflate(2130903190, null);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.page_listview);
        headerLayout = (RelativeLayout) contentView.findViewById(R.id.page_header_layout);
        addView(contentView);

        listView.setShowIndicator(false);
        // A pull from the top flushes; a pull from the bottom loads the next page.
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    onListPullDown(refreshView);
                } else if (refreshView.isFooterShown()) {
                    onListPullUp(refreshView);
                }
            }
        });
    }

    public void onListPullDown(
            PullToRefreshBase<ListView> refreshView) {
        // Pull-down drops labelList, zeroes happenTime and reloads from offset 0, then refreshes
        // an existing banner header.
        labelList = null;
        if (filterOptions != null) {
            filterOptions.happenTime = 0;
        }
        loadGoods(true, currentLabel, filterOptions);
        //每次头部刷新时，同步更新头部的内容
        if (bannerView != null) {
            bannerView.requestBannerData();
        }
    }

    public void onListPullUp(
            PullToRefreshBase<ListView> refreshView) {
        // A pending preload's callback completes this refresh as well.
        if (!loadingMore) {
            loadingMore = true;
            loadGoods(false, currentLabel, filterOptions);
        }
    }

    final void handleResult(boolean flush, IdleResult response) {
        // hasGoods gates preloading: an empty page stops onPreLoad until a later response brings
        // goods.
        if (response.getGoodList() == null || response.getGoodList().size() == 0) {
            hasGoods = false;
        } else {
            hasGoods = true;
        }
        // A flush replaces the accumulated list, otherwise the new page is appended; e.g. 40 held
        // plus 20 returned gives 60 rows.
        if (flush) {
            products.clear();
        }
        if (response.getGoodList() != null) {
            products.addAll(response.getGoodList());
        }
        adapter.setProducts(products);
        // An empty countdown description keeps the adapter's previous tip.
        if (!TextUtils.isEmpty(response.countDownDes)) {
            adapter.setCountDownTip(response.countDownDes);
        }
        if (currentLabel == null && response.labelList != null
                && response.labelList.size() > 0) {
            currentLabel = response.labelList.get(0);
        }
        // The countdown is set from every successful response, whatever its fields hold.
        adapter.setCountDown(response.countDownMsg, response.curTime,
                response.endTime);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载数据
     * @param flush 是否是刷新
     * @param label 当前标签
     * @param option 当前筛选项
     */
    final void loadGoods(final boolean flush, final Label label,
            final FilterOptions option) {
        if (context == null)
            return;
        // A flush zeroes both filterOptions.happenTime and lastHappenTime.
        if (flush && filterOptions != null) {
            filterOptions.happenTime = 0;
            lastHappenTime = 0;
        }
        // The spinner shows only when the list is still empty; this dereferences adapter, so
        // setLabel must have run.
        if (flush && adapter.getCount() == 0) {
            ((BaseActivity) context).showLoadingProgress();
        }
        pageSize = 20;
        FilterOptions option_ = option;
        // For no label, id "-1", or the "热门" label, pages are 30 and a load-more sends a new
        // FilterOptions carrying only lastHappenTime instead of the caller's option; other labels
        // use 20 and the given option.
        if (currentLabel == null || "-1".equals(currentLabel.getId())
                || currentLabel.getLabelName().equals("热门")) {
            pageSize = 30;
            if (!flush) {
                option_ = new FilterOptions();
                option_.happenTime = lastHappenTime;
            }
        }
        
        // 0 on flush, else the products already held, e.g. 40 after two 20-item pages.
        final int requestPage = flush ? 0 : products.size();
        
        IdleApis.requestGetIdleHotGoodsList(pageSize, requestPage,
                label != null && !"-1".equals(label.getId()) ? label.getLabelName() : "",
                        option_, new HttpCallback<IdleResult>() {

                            @Override
                            public void onResponse(String path, VolleyError error,
                                    IdleResult response) {
                                if (context == null) {
                                    return;
                                }
                                // The refresh indicator, spinner and loadingMore flag are reset
                                // before the error check so a failed request does not block the
                                // next pull or preload.
                                listView.onRefreshComplete();
                                ((BaseActivity) context).dismissLoadingProgress();
                                loadingMore = false;
                                if (error != null || response == null) {
                                    return;
                                }
                                if (response.isSuccess()) {
                                    // 刷新列表数据
                                    if (flush) {
                                        //将分页的开关打开
                                        refreshable = true;
                                    }
                                    handleResult(flush, response);
                                }
                            }
                        });
    }

    /**
     * 分类的Tag不发生变更时不做刷新处理
     * @param label
     */
    public void onLabelClicked(Label label) {
        // The analytics event fires on every call, including re-selection of the current label.
        YmAnalysisUtils
                .customEventWithLable(context, "9", label.getLabelName());

        // Labels are compared by reference, so passing the same object skips the reload and only
        // rechecks the filter button and banner below.
        if (currentLabel != label) {
            currentLabel = label;
            filterOptions = null;
            // A label without a url shows goods: web data is cleared and a flush load starts. A
            // label with a url clears products and countdown and hands the url to the adapter
            // instead, hiding the filter button.
            if (TextUtils.isEmpty(label.url)) {
                adapter.setWebData(null);
                ((BaseActivity) context).showLoadingProgress();
                loadGoods(true, label, filterOptions);

                LabelFragment.labelFragment.titleBar.setRightVisiable(View.VISIBLE);
            } else {
                adapter.setProducts(null);
                adapter.setCountDown(null, null,
                        null);
                adapter.setWebData(label.url);
                adapter.notifyDataSetChanged();
                LabelFragment.labelFragment.titleBar.setRightVisiable(View.GONE);
            }
            adapter.updateLabelData(currentLabel);
        }
        final String labelId = label.getId();

        // The filter button shows only for goods labels with a non-empty id other than "-1"; any
        // other label hides it and gets a banner header, created and added to the list once and
        // refreshed on later visits.
        if (TextUtils.isEmpty(label.url) && !TextUtils.isEmpty(labelId) && !labelId.equals("-1")) {
            LabelFragment.labelFragment.titleBar.setRightVisiable(View.VISIBLE);
        } else {
            // 刷新banner列表
            LabelFragment.labelFragment.titleBar.setRightVisiable(View.GONE);
            if (bannerView == null) {
                bannerView = new BannerView(context);
                listView.getRefreshableView().addHeaderView(bannerView);
            } else {
                bannerView.requestBannerData();
            }
        }

    }

    /**
     * 列表返回顶部
     */
    public void backTop() {
        // Skipped while the adapter is empty.
        if (adapter.getCount() > 0) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Preloading fires only while scrolling down, when 1 to preloadLineNum rows remain below
        // the window; e.g. total 40, first 25, visible 10 leaves 5, which with 8 triggers
        // onPreLoad.
        if (this.lastVisibleItem < firstVisibleItem) {
            int nExtraCount = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (nExtraCount > 0 && nExtraCount <= preloadLineNum) {
                onPreLoad();
            }
        }
        this.lastVisibleItem = firstVisibleItem;
    }

    public void onPreLoad() {
        // Skipped while a load-more is outstanding or the last page came back empty.
        if (!loadingMore && hasGoods) {
            loadingMore = true;
            loadGoods(false, currentLabel, filterOptions);
        }
    }

    public void stop() {
        if (bannerView != null) {
            bannerView.stopHandler();
        }
    }

    private RelativeLayout headerLayout;
    private BannerView bannerView;

    /**
     * 首次设置标签时初始化列表并加载数据
     */
    public synchronized void setLabel(Label label, FilterOptions filterOptions) {
        // Non-null options replace the page's filter on every call, but the rest of the setup and
        // the first load happen only once.
        if (filterOptions != null) {
            this.filterOptions = filterOptions;
        }
        if (!getmIsInit()) {
            setmIsInit(true);
            currentLabel = label;
            listView.setShowIndicator(false);
            listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (refreshView.isHeaderShown()) {
                        onListPullDown(refreshView);
                    } else if (refreshView.isFooterShown()) {
                        onListPullUp(refreshView);
                    }
                }

            });

            // This PauseOnScrollListener is replaced by setOnScrollListener(this) below, so
            // onScroll is what receives scroll events.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                    .getInstance(), true, true));

            // Tapping the title bar's title scrolls this page's list to the top when it has rows.
            LabelFragment.labelFragment.titleBar.setTitleListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //回到顶部    
                    if (adapter.getCount() > 0) {
                        listView.getRefreshableView().setSelection(0);
                    }
                }
            });

            // The adapter is created only here, so loadGoods, backTop and onLabelClicked must not
            // run on this page before setLabel.
            adapter = new HotAdapter(context);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            setPreloadLineNum(8);

            // Its height is the screen height minus 600 pixels.
            loadingLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                    2130903181, null, false);
            android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceInfoUtils.getScreenHeight(context) - 600);
            loadingLayout.setLayoutParams(params);

            loadGoods(true, currentLabel, filterOptions);
        }
    }

    public void setPreloadLineNum(int preloadLineNum) {
        this.preloadLineNum = preloadLineNum;
    }

    /**
     * 刷新Banner数据
     */
    public void setRequestBanner() {
        // Does nothing until onLabelClicked has created the banner.
        if (bannerView != null) {
            bannerView.requestBannerData();
        }
    }

    public Boolean getmIsInit() {
        return isInit;
    }

    public void setmIsInit(Boolean mIsInit) {
        this.isInit = mIsInit;
    }
}
