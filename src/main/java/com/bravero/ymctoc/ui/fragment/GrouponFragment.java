/*
 * Lists group-buy products for an optional label, loading pages from DiscountApis by an offset
 * that moves 20 per non-empty page. initView builds the list with an ad header and an end-of-list
 * footer. processLogic reads the label and a preloaded result from the arguments and picks the
 * adapter; it uses listView, so initView must run first. onFirstUserVisible shows the preloaded
 * goods or requests the first page. The shared offset decides replace versus append: pull down and
 * error retry reset it to 0, and pull up fetches from the current offset.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.net.http.response.GrouponProductsResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.ui.activity.MyGrouponActivity;
import com.bravero.ymctoc.ui.adapter.GrouponAdater;
import com.bravero.ymctoc.ui.adapter.TwoColumnAdapter;
import com.bravero.ymctoc.ui.adapter.YMBaseAdapter;
import com.bravero.ymctoc.ui.widget.AdPositionImageView;
import com.bravero.ymctoc.ui.widget.CommonBottomFloatView;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

/**
 * @Description: 拼团列表页
 */

public class GrouponFragment extends Base2Fragment implements AbsListView.OnScrollListener,PullToRefreshBase.OnRefreshListener2,NetErrorView.OnNetWorkErrorRefreshListener {
    /**
     * A null label or empty label id selects GrouponAdater; otherwise TwoColumnAdapter. The same
     * test also decides how showProducts feeds the adapter.
     */
    private Label label;
    private ArrayList<BaseProduct> products;
    YMBaseAdapter adapter;
    /**
     * Preloaded result from the arguments; its goods and ad position are shown on first visibility
     * without a request.
     */
    private GrouponProductsResult productsResult;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private View titleBar;
    private AdPositionImageView adImageView;
    private NetErrorView networkErrorView;
    private CommonBottomFloatView bottomFloatView;
    private View adHeaderView;
    private LinearLayout footerLayout;

    // 记录最新加载数据的位置
    private int offset = 0;
    /**
     * A null ad leaves the header without bottom padding. Otherwise it gets px20 of padding, and
     * the image is laid out for the screen width.
     */
    private void showAdPosition(AdPosition adPosition) {
        if (adPosition != null) {
            adHeaderView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.px20));
            adImageView.setAdPosition(adPosition, DeviceInfoUtils.getScreenWidth(mActivity));
        }
    }
    private void showProducts(ArrayList<BaseProduct> products){
        // Offset 0 replaces the adapter's data, and any other offset appends a page. The cast
        // matches processLogic, which builds TwoColumnAdapter exactly when a label id exists.
        boolean force = offset == 0;
        if (force) {
            if (hasNoLabelId()) {
                adapter.setData(products);
            } else {
                ((TwoColumnAdapter) adapter).setProductData(products);
            }
        } else {
            if (hasNoLabelId()) {
                adapter.addData(products);
            } else {
                ((TwoColumnAdapter) adapter).addProductData(products);
            }
        }
    }
    private boolean hasNoLabelId() {
        return label == null || TextUtils.isEmpty(label.getId());
    }

    private void requestGoods(){
        showLoadingProgress();
        // The request carries the current offset; the callback advances it only after a non-empty
        // page is shown.
        DiscountApis.requestGrouponList(label, offset, new ResponseCallbackImpl(GrouponProductsResult.class) {
            public void onProductsLoaded(GrouponProductsResult result) {
                GrouponFragment.this.hideLoadingProgress();
                refreshListView.onRefreshComplete();
                // A result that is not successful only clears the progress and refresh indicator,
                // and the views stay as they were.
                if( result != null && result.isSucceeded() ) {
                    showListView();
                    showAdPosition(result.getAdPosition());
                    if (result.getGoodsList() != null && !result.getGoodsList().isEmpty()){
                        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        // showProducts must run before offset is advanced, so the first page sees
                        // offset 0 and replaces. Example: a first page gives offset 20, and a pull
                        // up then requests from 20 and appends.
                        showProducts(result.getGoodsList());
                        offset += 20;
                        footerLayout.setVisibility(View.GONE);
                    }else{
                        // An empty page turns off pull up. The footer stays hidden when the
                        // adapter holds fewer than 3 items, so a short list shows no end marker.
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        if (adapter.getCount() < 3){
                            footerLayout.setVisibility(View.GONE);
                        }else {
                            footerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            @Override
            public void onSuccess(Object resultObj) {
               onProductsLoaded((GrouponProductsResult)resultObj);
            }
            @Override
            public Object getContextOrFragment() {
                return GrouponFragment.this;
            }

            // The offset is kept, so a retry after failure resumes from the same page.
            @Override
            public void onFailed(Throwable paramThrowable, int paramInt) {
                GrouponFragment.this.hideLoadingProgress();
                refreshListView.onRefreshComplete();
                showErrorView();
            }
        });
    }

    /**
     * 加载商品成功后显示ListView
     */
    private void showListView() {
        if (!refreshListView.isShown()) {
            refreshListView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
        }
    }
    /**
     * 加载商品出错后显示错误视图
     */
    private void showErrorView() {
        if (!networkErrorView.isShown()) {
            refreshListView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The shared list layout's title bar is hidden. The ad header and footer are added once here
     * and stay in the list even when empty.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.common_list_page);
        titleBar = getViewById(R.id.ll_title_bar);
        titleBar.setVisibility(View.GONE);
        refreshListView = (PullToRefreshListView) getViewById(R.id.pull_refresh_list);
        listView = refreshListView.getRefreshableView();

        adHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.plug_ad_view, null);
        listView.addHeaderView(adHeaderView);

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.common_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        refreshListView.getRefreshableView().addFooterView(footerView);

        adImageView = (AdPositionImageView) adHeaderView.findViewById(R.id.iv_ad_position);

        networkErrorView = (NetErrorView) getViewById(R.id.network_error_view);
        bottomFloatView = (CommonBottomFloatView) getViewById(R.id.view_common_bottom_float);
        bottomFloatView.showExtraView();
    }

    @Override
    protected void onFirstUserVisible() {
        // Sends an analytics event with the label name only when a name exists.
        if (label != null && !TextUtils.isEmpty(label.getLabelName())) {
            YmAnalysisUtils.customEventWithLable(getContext(), "113", label.getLabelName());
        }
        // products is only ever taken from productsResult, so productsResult is non-null in this
        // branch. The offset is advanced as if the first page had been fetched, so the next pull
        // up continues from 20.
        if( products != null && !products.isEmpty() ) {
            hideLoadingProgress();
            showProducts(products);
            offset += 20;
            showAdPosition(productsResult.getAdPosition());
        } else {
            requestGoods();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        onRefresh();
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        requestGoods();
    }

    /**
     * Resetting offset makes the next page replace the list rather than append.
     */
    @Override
    public void onRefresh() {
        offset = 0;
        requestGoods();
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The back-to-top button appears once the last visible position passes 8. Example: first 5
        // plus 4 visible gives 9, so it is shown.
        int count = firstVisibleItem + visibleItemCount;
        if (hasNoLabelId()) {
        }
        if (count > 8) {
            bottomFloatView.showBackUpView();
        } else {
            bottomFloatView.hideBackUpView();
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        label = (Label) getArguments().getSerializable("label");
        productsResult = (GrouponProductsResult) getArguments().getSerializable("common_obj");
        if (productsResult != null) {
            products = productsResult.getGoodsList();
        }
        if (hasNoLabelId()) {
            adapter = new GrouponAdater(mActivity);
        } else {
            adapter = new TwoColumnAdapter(mActivity);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Overloads the framework setArguments and returns this so it can be chained after
     * construction; both values travel as Serializable.
     */
    public GrouponFragment setArguments(Label label, GrouponProductsResult productsResult) {
        Bundle args = new Bundle();
        args.putSerializable("label", label);
        args.putSerializable("common_obj", productsResult);
        setArguments(args);
        return this;
    }
    @Override
    protected void setListener() {
        refreshListView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);

        networkErrorView.setOnNetWorkErrorRefreshListener(this);
        // Back-to-top scrolls smoothly to position 0, which is the ad header.
        bottomFloatView.setOnClickBackUpViewListener(new CommonBottomFloatView.OnClickBackUpViewListener() {
            @Override
            public void onClickBackUpView() {
                listView.smoothScrollToPosition(0);
            }
        });
        // The extra view opens the user's group-buy list and logs an analytics event with a fixed
        // label.
        bottomFloatView.setOnClickExtraViewListener(new CommonBottomFloatView.OnClickExtraViewListener() {
            @Override
            public void onClickExtraView() {
                MyGrouponActivity.startActivity(getContext());
                YmAnalysisUtils.customEventWithLable(getContext(), "116", "\u62fc\u56e2\u9875\u9762-\u6211\u7684\u56e2");
            }
        },true);
    }

}
