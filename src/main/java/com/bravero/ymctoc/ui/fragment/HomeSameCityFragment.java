/*
 * Pages through a date-sorted product search shown in listView, around the location cached by
 * LocationManager. requestRefresh resets the paging cursor (mLastId, mTime), then calls
 * loadProducts(true) once a location is known or the lookup has ended. requestLoadMore calls
 * loadProducts(false) to append a page. Each reply fills or extends NearbyCityAdapter, moves the
 * cursor and leaves its results in the inherited mHasMore and mPreLoading fields. processLogic and
 * setListener use the views found by initView, so they must run after it.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.SearchApis;
import com.bravero.ymctoc.net.http.response.CityProductResult;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.NearbyLocationModel;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.adapter.NearbyCityAdapter;
import com.bravero.ymctoc.ui.widget.CommonBottomFloatView;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.utility.modal.ProductResultFrom;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.List;

/**
 * 附近: the home tab of products near the user, newest first, in pages of 20 around the current
 * location (found first when the app has none yet).
 */
public class HomeSameCityFragment extends BaseHomeFragment implements NetErrorView.OnNetWorkErrorRefreshListener {

    /**
     * The search's district flag for "around the location" (a chosen city is 1).
     */
    private static final int LOCATION_MODE = 0;

    private ListView listView;
    private NearbyCityAdapter adapter;
    /**
     * The end-of-list footer inside the footer view added in processLogic. It stays hidden until
     * paging stops on a list of at least three products.
     */
    private LinearLayout footerLayout;
    /**
     * Shown in place of listView only when a refresh fails while no rows are on screen. It reports
     * retry taps to this fragment through the listener set in setListener.
     */
    private NetErrorView netErrorView;
    private CommonBottomFloatView bottomFloatView;
    /**
     * Reused for every request. loadProducts overwrites its location and city only when a location
     * is known, so without one it keeps whatever an earlier call put there.
     */
    private FilterOptions filterOptions = new FilterOptions();

    /**
     * refresh true replaces the list; false appends the next page.
     */
    private void loadProducts(final boolean refresh) {
        // The location is read again for every page, so each request uses the latest cached
        // location.
        LocModel locModel = LocationManager.getInstance(getActivity()).getLocModel();
        if (locModel != null) {
            NearbyLocationModel location = new NearbyLocationModel();
            location.setLatitude(locModel.getLatitude());
            location.setLongitude(locModel.getLongitude());
            filterOptions.setLocation(location);
            filterOptions.cityName = locModel.getCity();
        }
        // Only a refresh shows the spinner; load-more pages arrive without blocking the screen.
        if (refresh && mActivity != null) {
            mActivity.showLoadingProgress();
        }
        // mLastId and mTime form the paging cursor: the offset of the next page, and the time the
        // server returned with the previous page. Both are zero on a refresh. LOCATION_MODE asks
        // for results around filterOptions' location.
        SearchApis.searchProductByKey(null, ProductResultFrom.NEARBY_HOME, mLastId, REQUEST_COUNT,
                Search.SEARCH_SORT_TYPE.DATE_ONLY, filterOptions, mTime, null, LOCATION_MODE, null,
                new ResponseCallbackImpl<CityProductResult>() {
                    @Override
                    public void onSuccess(CityProductResult result) {
                        // A failed or null reply changes nothing on screen; onFinish still hides
                        // the spinner.
                        if (result == null || !result.isSucceeded()) {
                            return;
                        }
                        listView.setVisibility(View.VISIBLE);
                        netErrorView.setVisibility(View.GONE);
                        // Rows are cleared only once a refresh has succeeded, so the old rows stay
                        // visible while it runs and if it fails.
                        if (refresh) {
                            adapter.clearData();
                        }
                        List<Product> products = result.getProductList();
                        // An empty page ends paging; the end footer shows once the list holds 3
                        // or more products.
                        if (products == null || products.isEmpty()) {
                            mHasMore = false;
                            footerLayout.setVisibility(adapter.getCount() < 3 ? View.GONE : View.VISIBLE);
                        } else {
                            mHasMore = true;
                            footerLayout.setVisibility(View.GONE);
                            adapter.addData(products);
                            // The offset grows by the page size, not by the number of products
                            // received. With a REQUEST_COUNT of 20, offsets run 0, then 20, then
                            // 40 for the third page.
                            mLastId += REQUEST_COUNT;
                            mTime = result.getTime();
                        }
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        // A failed load-more, or a failed refresh while rows are already shown,
                        // leaves the list as it is.
                        if (refresh && adapter.getCount() <= 0) {
                            listView.setVisibility(View.GONE);
                            netErrorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (mActivity != null) {
                            mActivity.hideLoadingProgress();
                        }
                        // mPreLoading is set after every reply, whether it failed or succeeded.
                        mPreLoading = true;
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return HomeSameCityFragment.this;
                    }
                });
    }

    public void backTop() {
        // With no rows there is nothing to scroll back to, so setSelection is skipped.
        if (adapter != null && adapter.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // setContentView and getViewById come from the base class; processLogic and setListener
        // rely on the views found here.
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
        // The cast requires the host activity to be a BaseActivity, which NearbyCityAdapter's
        // constructor takes.
        adapter = new NearbyCityAdapter((BaseActivity) getActivity());
        View footerView = View.inflate(getActivity(), R.layout.common_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        footerLayout.setVisibility(View.GONE);
        // The footer is added before setAdapter because older Android versions throw if a footer
        // is added after the adapter is set.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void requestLoadMore() {
        loadProducts(false);
    }

    /**
     * Starts again from the first page. Without a known location one is looked for first; the
     * list loads either way (the server then answers for no place).
     */
    @Override
    public void requestRefresh() {
        // Resetting the cursor first makes the request fetch the first page; loadProducts(true)
        // then replaces the old rows on success.
        mLastId = 0;
        mTime = 0L;
        if (LocationManager.getInstance(getActivity()).getLocModel() != null) {
            loadProducts(true);
        } else {
            // Both outcomes load the list. A failed lookup still fills it, with no location in
            // filterOptions unless an earlier call left one there.
            LocationManager.getInstance(getActivity()).getLocation(new LocationManager.GetLocationListener() {
                @Override
                public void onLocationChange(LocModel locModel) {
                    loadProducts(true);
                }

                @Override
                public void onLocationFailed() {
                    loadProducts(true);
                }
            });
        }
    }

    @Override
    protected void setListener() {
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnScrollListener(this);
        netErrorView.setOnNetWorkErrorRefreshListener(this);
        bottomFloatView.setOnClickBackUpViewListener(new CommonBottomFloatView.OnClickBackUpViewListener() {
            @Override
            public void onClickBackUpView() {
                // The tap is always logged; it scrolls only if a back-top listener has been set.
                YmAnalysisUtils.customEventWithLable(getActivity(), "67", "回顶部");
                if (mOnBackTopListener != null) {
                    mOnBackTopListener.onBackTop();
                }
            }
        });
    }

    @Override
    protected void showOrHiddenBackTop(boolean visible) {
        // Only forwards the wanted visibility to the floating view's back-to-top button.
        if (visible) {
            bottomFloatView.showBackUpView();
        } else {
            bottomFloatView.hideBackUpView();
        }
    }
}
