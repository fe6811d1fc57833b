/*
 * Shows a paged list of goods from IdleApis below a header of banners and category labels, inside
 * a pull-to-refresh list. loadData is the single entry point for requests. A refresh resets page
 * and lastTimestamp and shows the host activity's progress; each success moves page on by
 * pageSize, merges rows through onDataLoaded and sizes the empty footer through updateEmptyView.
 * Pull down, pull up and scroll preloading all reach loadData, and scroll preloading is gated by
 * the loading and hasMore flags. onViewCreated runs initView before the first loadData because the
 * callbacks use the listView, adapter and emptyView built there.
 */
package com.bravero.ymctoc.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.IdleApis;
import com.bravero.ymctoc.net.http.response.HomeResult;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.adapter.NearbyCityAdapter;
import com.bravero.ymctoc.ui.widget.BannerView;
import com.bravero.ymctoc.ui.widget.CategoryLabelView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class HomeNearCityFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Every row loaded since the last refresh. The adapter is handed this whole list after each
     * page.
     */
    ArrayList<Product> goodsList = new ArrayList<Product>();

    private View rootView;
    PullToRefreshListView listView;

    View footerView;
    View bannerHeaderView;

    private int preloadLineNum = 0;

    /**
     * Set to the instance whose view was most recently created, in onViewCreated.
     */
    public static HomeNearCityFragment homeFragment;

    public static int startPage = 1;
    NearbyCityAdapter adapter;

    private int lastFirstVisibleItem = 0;

    boolean loading = false;
    boolean hasMore = true;

    /**
     * An item offset rather than a page number: it grows by pageSize on each success, so 0, then
     * 20, then 40.
     */
    int page = 0;
    int pageSize = 20;
    BaseActivity activity;
    public LinearLayout mListViewLayout_Two;

    private CategoryLabelView categoryLabelView;
    private View backTopView;
    private RelativeLayout cityLayout;
    private TextView cityNameText;
    private BannerView bannerView;
    private RelativeLayout emptyView;

    /**
     * Sent with every request and reset to 0 on refresh.
     */
    long lastTimestamp;

    /* 监听用户下拉动作，以刷新数据 */
    private void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    private void showBanners(ArrayList<Banner> mBanner){
        if (mBanner != null && mBanner.size() > 0) {
            if (null != bannerView) {
                bannerView.setData(mBanner);
                bannerView.viewPager.setVisibility(View.VISIBLE);
                // The tips indicator appears only for more than one banner. With no banners, the
                // pager and tips are hidden and mListViewLayout_Two is shown instead.
                if (mBanner.size() > 1) {
                    bannerView.mTipsGroup.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mListViewLayout_Two.setVisibility(View.VISIBLE);

            bannerView.viewPager.setVisibility(View.GONE);
            bannerView.mTipsGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 显示全部商品
     */
    private void onDataLoaded(final boolean isRefresh, final HomeResult result) {
        // A null or empty page sets hasMore false, which stops scroll preloading. Any page with
        // items turns it back on.
        if (null == result.getGoodList() || result.getGoodList().size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        // 下拉刷新要先清空数据
        if (isRefresh) {
            goodsList.clear();
        }

        if (result.getGoodList() != null) {
            goodsList.addAll(result.getGoodList()); // 加入数据
        }

        adapter.setData(getActivity(), goodsList, "");
        adapter.notifyDataSetChanged();

    }

    /**
     * 加载更多全部商品
     */
    private void onLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    /*
     * 设置空View是否显示
     */
    final void updateEmptyView() {
        // The empty footer is added only while the list has exactly one footer, so once it is
        // added the count is two and later calls do not add it again. Its height is the screen
        // height minus 600 pixels, for example 1920 → 1320. When rows exist it is shrunk to height
        // 0 and hidden rather than removed.
        if (goodsList.size() == 0) {
            if (listView.getRefreshableView().getFooterViewsCount() == 1) {
                listView.getRefreshableView().addFooterView(emptyView);
            }
            AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DeviceInfoUtils.getScreenHeight(getActivity()) - 600);
            emptyView.setLayoutParams(layoutparams);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    0);
            emptyView.setLayoutParams(layoutparams);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void backTop() {
        // Jumps only when the adapter has rows.
        if (adapter != null && adapter.getCount() > 0) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    public void initView() {
        // 找到PullToRefreshListView控件
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);

        // The back-to-top button is the view with id pull_to_refresh.
        backTopView = rootView.findViewById(R.id.pull_to_refresh);

        cityLayout = (RelativeLayout) rootView.findViewById(R.id.cityLayout);
        cityNameText = (TextView) rootView.findViewById(R.id.primCityText);

        mListViewLayout_Two = (LinearLayout) rootView.findViewById(R.id.listViewLayout_Two);
        bannerHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.search_product_title, null);
        categoryLabelView = (CategoryLabelView) bannerHeaderView.findViewById(R.id.categoryLabelView);
        bannerView = (BannerView) bannerHeaderView.findViewById(R.id.bannerView);

        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setCurrentTab(MainActivity.TAB_NEARBY);
            }
        });

        cityNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setCurrentTab(MainActivity.TAB_NEARBY);
            }
        });

        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                YmAnalysisUtils.customEventWithLable(HomeNearCityFragment.this.getActivity(), "67", "回顶部");
                listView.getRefreshableView().setSelection(0);
            }
        });

        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        listView.getRefreshableView().addHeaderView(bannerHeaderView);
        listView.setShowIndicator(false);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        adapter = new NearbyCityAdapter(getActivity(), "new", null, null);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        setPreloadLineNum(8);

        // Inflated without a parent; updateEmptyView attaches it as a footer only when the list is
        // empty.
        emptyView = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.custom_empty_view, null, false);

        AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DeviceInfoUtils.getScreenHeight(getActivity()) - 600);
        emptyView.setLayoutParams(layoutparams);
        // OnRefreshListener2 splits the two directions: pull down reloads from offset 0, and pull
        // up fetches the next offset.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                onRefresh(refreshView);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                onLoadMore(refreshView);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 初始化布局
        rootView = inflater.inflate(R.layout.fragment_home_alllist, container, false);
        return rootView;
    }

    public void onPreLoad() {
        if (!loading && hasMore) {
            loading = true;
            loadData(false);

        }
    }

    public void setPreloadLineNum(int preloadLineNum) {
        this.preloadLineNum = preloadLineNum;
    }

    /**
     * 刷新轮播数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Banners are requested again on every resume; the check skips this until initView has
        // built bannerView.
        if (bannerView != null) {
            bannerView.requestBannerData();
        }
    }

    /**
     * 显示标签
     */
    public void showLabelView(ArrayList<Label> labelList) {
        categoryLabelView.setData(labelList);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // activity is captured once here, and loadData depends on it for the progress and reload
        // layouts.
        homeFragment = this;
        if (getActivity() != null) {
            activity = (BaseActivity) getActivity();
        }

        initView();
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            page = 0;
            lastTimestamp = 0;
            // With no host activity, a refresh returns before any request is sent, although page
            // and lastTimestamp are already reset.
            if (activity == null) {
                return;
            }
            activity.showLoadingProgress();
        }
        IdleApis.requestGetIdleGoodsList(pageSize, page, lastTimestamp, new ResponseCallbackImpl<HomeResult>() {
            @Override
            public void onSuccess(final HomeResult result) {
                loading = false;
                listView.onRefreshComplete();
                // Only a refresh hides the progress and replaces the banners; appended pages leave
                // the header as it is.
                if (isRefresh) {
                    if (activity != null) {
                        activity.hideLoadingProgress();
                        activity.showContentView();
                    }
                    showBanners(result.getmBanner());
                }
                // Example: after the first page the offset goes from 0 to 20, and the next request
                // asks from 20.
                page = page + pageSize;

                // 显示数据列表
                onDataLoaded(isRefresh, result);
                updateEmptyView();
            }

            @Override
            public void onFailure(final int statusCode, final Error errorMsg) {
                loading = false;
                listView.onRefreshComplete();
                updateEmptyView();
                if (isRefresh && activity != null) {
                    activity.hideLoadingProgress();
                }
                // After a failed refresh, the reload layout appears only when no rows remain;
                // otherwise the earlier rows stay visible.
                if (isRefresh && goodsList.isEmpty() && activity != null) {
                    activity.showReloadLayout();
                }
            }
        });
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {

        // Positions are counted as the inner ListView reports them, with header rows included.
        if ((firstVisibleItem + visibleItemCount) > 8) {
            backTopView.setVisibility(View.VISIBLE);
        } else {
            backTopView.setVisibility(View.GONE);
        }

        // 向下滑动

        if (lastFirstVisibleItem < firstVisibleItem) {

            // 剩余item不多于预加载行数时触发加载

            int leftItem = totalItemCount - (firstVisibleItem + visibleItemCount);

            // Same window as the search screen. For example, total 45, first 30, 9 visible leaves
            // 6, which is within 8, so onPreLoad runs.
            if (leftItem > 0 && leftItem <= preloadLineNum) {

                onPreLoad();
            }

        }

        // Stored so the next call can detect a downward scroll.
        lastFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

}
