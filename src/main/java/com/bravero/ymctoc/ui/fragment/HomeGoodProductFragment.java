/*
 * Shows the "good product" tab as a paged ListView. requestRefresh resets the inherited cursors
 * mLastId and mTime and loads the first page, while requestLoadMore continues from the current
 * cursors. A non-empty page replaces the rows on refresh or is appended otherwise, then advances
 * mLastId by 20 and takes mTime from the server's happen time. An empty page sets mHasMore to
 * false. A failed refresh on an empty list swaps in the NetErrorView, whose retry calls onRefresh.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.IdleApis;
import com.bravero.ymctoc.net.http.response.HomeResult;
import com.bravero.ymctoc.ui.adapter.HomeAdapter;
import com.bravero.ymctoc.ui.widget.CommonBottomFloatView;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.List;

/**
 * 好物
 *
 */
public class HomeGoodProductFragment extends BaseHomeFragment implements NetErrorView.OnNetWorkErrorRefreshListener{

    private ListView listView;
    private HomeAdapter adapter;
    private View footerView ;
    /**
     * Footer shown at the end of the list once paging stops, but only when there are at least
     * three rows.
     */
    private LinearLayout footerLayout ;
    private NetErrorView netErrorView;
    private CommonBottomFloatView bottomFloatView;

    /**
     * Requests 20 items per page, matching the step by which showProductData advances mLastId.
     */
    private void loadProducts(final boolean refresh){
        if(mActivity!=null && mActivity.isProgressShowing())mActivity.showLoadingProgress();
        IdleApis.requestGetIdleGoodsList(20,mLastId,mTime,new ResponseCallbackImpl(HomeResult.class) {
            public void handleResult(HomeResult homeResult) {
                if(homeResult!=null && homeResult.isSucceeded()){
                    List goodList = homeResult.getGoodList();
                    // An empty page ends paging. On a refresh the old rows stay, because clearData
                    // runs only in showProductData.
                    if(goodList == null || goodList.isEmpty()){
                        mHasMore = false ;
                        if(adapter.getCount() < 3)footerLayout.setVisibility(View.GONE);
                        else footerLayout.setVisibility(View.VISIBLE);
                    }else{
                        mHasMore = true ;
                        showProductData(homeResult, refresh);
                    }
                }
            }

            @Override
            public Object getContextOrFragment() {
                return HomeGoodProductFragment.this;
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                // Only a failed refresh with no rows shows the error view; a failed load-more
                // keeps the existing list.
                if(refresh && (adapter == null || adapter.getCount() <= 0))showErrorView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mActivity.hideLoadingProgress();
                mPreLoading = true ;
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((HomeResult) result);
            }
        }) ;
    }

    private void showErrorView() {
        listView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
    }

    public void backTop(){
        if(adapter != null){
            if(adapter.getCount() > 0){
                listView.setSelection(0);
            }
        }
    }

    @Override
    public View getScrollableView() {
        return listView ;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.home_view_pager_item_fragment);
        listView = (ListView) getViewById(R.id.list_view);
        netErrorView = (NetErrorView) getViewById(R.id.network_error_view);
        bottomFloatView = (CommonBottomFloatView) getViewById(R.id.view_common_bottom_float);
    }

    @Override
    protected void onFirstUserVisible() {
        requestRefresh();
    }

    @Override
    public void onRefresh() {
        requestRefresh();
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        adapter = new HomeAdapter(getActivity());
        footerView = View.inflate(getActivity(), R.layout.common_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void requestLoadMore() {
        loadProducts(false);
    }

    /**
     * Resetting both cursors to zero makes the request fetch the first page again.
     */
    @Override
    public void requestRefresh() {
        mLastId = 0 ;
        mTime = 0L ;
        loadProducts(true);
    }

    @Override
    protected void setListener() {
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnScrollListener(this);
        netErrorView.setOnNetWorkErrorRefreshListener(this);
        // The back-up button logs an analytics event and calls the listener; HomeFragment sets
        // that listener to its backTop, which resets both tabs and the header.
        bottomFloatView.setOnClickBackUpViewListener(new CommonBottomFloatView.OnClickBackUpViewListener() {
            @Override
            public void onClickBackUpView() {
                YmAnalysisUtils.customEventWithLable(getActivity(), "67", "回顶部");
                if(mOnBackTopListener!=null)mOnBackTopListener.onBackTop();
            }
        });
    }



    @Override
    protected void showOrHiddenBackTop(boolean isShow) {
        if(isShow){
            bottomFloatView.showBackUpView();
        }else{
            bottomFloatView.hideBackUpView();
        }
    }

    /**
     * Rows are cleared only on refresh, and setData receives mLastId before it is advanced.
     * Example: a refresh passes 0, then mLastId becomes 20, so the next load-more requests from
     * 20. The step is 20 whatever the number of items returned.
     */
    public void showProductData(HomeResult homeResult, boolean refresh){
        listView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        if(adapter!=null){
            if(refresh)adapter.clearData();
            adapter.setData(homeResult.getFeedAdList(), homeResult.getGoodList(),mLastId) ;
            adapter.notifyDataSetChanged();
            mLastId += 20 ;
            mTime = homeResult.getHappenTime() ;
        }
    }
}
