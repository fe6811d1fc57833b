/*
 * Builds the home screen: a scrollable header (banner, category labels, discount activity, floors)
 * sits above a two-tab pager of product feeds, inside a pull-to-refresh frame, with a network
 * error view as a fallback. processLogic creates the two page fragments, wires the pager and the
 * refresh handler, then loads the header data. Each successful header load fills every header
 * widget and then asks for a float layer. Pull-to-refresh reloads the header and the selected
 * page, and ScrollableLayout scroll callbacks drive the title bar's alpha and icon styles. Every
 * later method uses the views bound in initView, so they must be bound before processLogic,
 * setListener or any callback runs.
 */
package com.bravero.ymctoc.ui.fragment;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scrollablelayout.BGAFixedIndicator;
import com.scrollablelayout.ScrollableLayout;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.liequnet.api.IdleApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.DiscountActivityResult;
import com.bravero.ymctoc.net.http.response.HomeFloatLayerResult;
import com.bravero.ymctoc.net.http.response.HomeFloorResult;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.DiscountActivity;
import com.bravero.ymctoc.net.model.HomeFloor;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.activity.SearchActivity;
import com.bravero.ymctoc.ui.activity.ShoppingCartActivity;
import com.bravero.ymctoc.ui.activity.ThirdpartyLoginActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.LogoutUtils;
import com.bravero.ymctoc.ui.widget.BannerView;
import com.bravero.ymctoc.ui.widget.CategoryLabelView;
import com.bravero.ymctoc.ui.widget.DiscountActivityView;
import com.bravero.ymctoc.ui.widget.HomeFloatLayerDialog;
import com.bravero.ymctoc.ui.widget.HomeFloorsView;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * Receives scroll callbacks from ScrollableLayout through onScroll and retry taps from
 * NetErrorView through onRefresh.
 */
public class HomeFragment extends Base2Fragment implements ScrollableLayout.OnScrollListener, NetErrorView.OnNetWorkErrorRefreshListener {


    /**
     * Tab labels; their length is the adapter's page count, so it must equal the length of pages.
     */
    private String[] tabTitles ;
    private LinearLayout searchLayout;
    private ScrollableLayout scrollableLayout;
    private HomeGoodProductFragment goodProductFragment;
    private HomeSameCityFragment sameCityFragment;
    private ViewPager viewPager;
    private BGAFixedIndicator indicator;
    private BannerView bannerView;
    private CategoryLabelView categoryLabelView;
    private DiscountActivityView discountActivityView;
    public View mTitleBar;
    private View headView;
    private NetErrorView netErrorView;
    private PtrClassicFrameLayout refreshFrame;
    private ImageView cartIcon ;

    /**
     * Indexed by ViewPager position: slot 0 is the good-product page and slot 1 is the same-city
     * page. refreshCurrentPage and onPageSelected both depend on this order.
     */
    private BaseHomeFragment[] pages;

    /**
     * Replaced by a new dialog on every float layer response that carries an image.
     */
    private HomeFloatLayerDialog floatLayerDialog;

    private HomeFloorsView floorsView;

    /**
     * Swaps the error view out for the content before filling the header sections. The float layer
     * is requested last, so it is asked for again after every successful floor load, pull
     * refreshes included.
     */
    private void showHomeData(HomeFloorResult result){
        netErrorView.setVisibility(View.GONE);
        scrollableLayout.setVisibility(View.VISIBLE);
        showBanners(result.bannerList);
        showLabelView(result.labelList);
        showDiscountActivity(result.discountActivity);
        showFloors(result.getFloorList());
        requestFloatLayer();
    }

    /**
     * A null activity hides the widget, but the null is still passed to setDiscountActivity. The
     * runnable handed to the widget reloads only the discount activity and feeds the result back
     * into this method, which installs a fresh runnable. A failed or unsucceeded reload hides the
     * widget.
     */
    private void showDiscountActivity(DiscountActivity discountActivity){
        discountActivityView.setVisibility(discountActivity == null? View.GONE:View.VISIBLE);
        discountActivityView.setDiscountActivity(discountActivity);
        discountActivityView.setRefreshRunnable(new Runnable() {
            @Override
            public void run() {
                DiscountApis.requestDiscountActivity(new ResponseCallbackImpl(DiscountActivityResult.class) {
                    public void handleResult(DiscountActivityResult discountActivityResult) {
                        if(discountActivityResult.isSucceeded()){
                            showDiscountActivity(discountActivityResult.getDiscountActivity());
                        }else {
                            discountActivityView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return HomeFragment.this;
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        discountActivityView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleResult((DiscountActivityResult) result);
                    }
                });
            }
        });
    }

    private void showFloors(ArrayList<HomeFloor> floorList) {
        floorsView.setData(floorList);
    }

    /**
     * A null or empty list hides both the banner pager and its tips group. Otherwise the pager is
     * shown, and the tips group is made visible only when there are at least two banners.
     */
    private void showBanners(ArrayList<Banner> bannerArrayList) {
        if (bannerArrayList == null || bannerArrayList.size() <= 0) {
            bannerView.viewPager.setVisibility(View.GONE);
            bannerView.mTipsGroup.setVisibility(View.GONE);
        } else {
            bannerView.setData(bannerArrayList);
            bannerView.viewPager.setVisibility(View.VISIBLE);
            if (bannerArrayList.size() > 1) {
                bannerView.mTipsGroup.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Used for the first load and for NetErrorView retries; it reloads only the header floors.
     */
    private void onRefreshRequested(){
        loadHomeFloors();
    }

    /**
     * Pull-to-refresh path: it reloads the floors and also refreshes the selected page, but only
     * while the content is visible and not the error view.
     */
    private void refreshAll(){
        loadHomeFloors();
        if(scrollableLayout.isShown())refreshCurrentPage();
    }

    /**
     * refreshComplete runs on both the success and the failure path, so the pull header always
     * retracts. An unsucceeded result changes nothing on screen. A failure shows the error view
     * only if the content is hidden, so a failed refresh keeps the stale content. onFinish hides
     * the progress indicator and guards against a null mActivity.
     */
    private void loadHomeFloors(){
        mActivity.showLoadingProgress();
        IdleApis.requestGetHomeFloors(new ResponseCallbackImpl(HomeFloorResult.class) {
            public void handleResult(HomeFloorResult homeFloorResult) {
                refreshFrame.refreshComplete();
                if(homeFloorResult!=null && homeFloorResult.isSucceeded()){
                    showHomeData(homeFloorResult);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return HomeFragment.this;
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                refreshFrame.refreshComplete();
                if(!scrollableLayout.isShown()){
                    showNetError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(mActivity!=null)mActivity.hideLoadingProgress();
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((HomeFloorResult) result);
            }
        });
    }

    private void showNetError(){
        netErrorView.setVisibility(View.VISIBLE);
        scrollableLayout.setVisibility(View.GONE);
    }

    /**
     * Any position other than 0 is treated as the same-city page.
     */
    private void refreshCurrentPage() {
        if(viewPager.getCurrentItem()==0){
            goodProductFragment.requestRefresh();
        }else {
            sameCityFragment.requestRefresh();
        }
    }

    /**
     * Skipped while MainActivity reports that its publish dialog is showing; the cast means the
     * host activity must be a MainActivity. Error toasts are suppressed and failures are ignored.
     */
    private void requestFloatLayer() {
        if(((MainActivity)getActivity()).checkPublishDialogShowing()){
            return ;
        }
        IdleApis.getHomeFloatLayer(new ResponseCallbackImpl(HomeFloatLayerResult.class) {
            public void handleResult(HomeFloatLayerResult result) {
                if(result.isSucceeded() && result.getHomeFloatLayer()!=null && result.getHomeFloatLayer().getImage()!=null){
                    floatLayerDialog = new HomeFloatLayerDialog(getContext());
                    floatLayerDialog.setData(result.getHomeFloatLayer());
                }
                else if (result.errorCode == 800) {
                    showWxLoginDialog();
                }
            }

            @Override
            public Object getContextOrFragment() {
                return HomeFragment.this;
            }

            @Override
            public boolean isShowErrorToast() {
                return false;
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {

            }

            @Override
            public void onSuccess(Object result) {
                handleResult((HomeFloatLayerResult) result);
            }
        });
    }

    /**
     * Logs the user out before showing a non-cancelable dialog. Tapping its click area is the only
     * dismissal set up here, and that tap starts third-party login for a result.
     */
    private void showWxLoginDialog() {
        LogoutUtils.logout(getActivity(), false);
        View wxDialogView = View.inflate(getActivity(), R.layout.home_index_wx_dialog, null);
        final Dialog dialog = DialogUtils.showCustomDialog(getActivity(), wxDialogView);
        dialog.setCancelable(false);
        wxDialogView.findViewById(R.id.index_wx_click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThirdpartyLoginActivity.startActivityForResult(getActivity(), 6, 10007);
                dialog.dismiss();
            }
        });
    }


    /**
     * The head view's on-screen y goes negative as it scrolls up. The reference height is the
     * banner's height while its pager is shown, otherwise the px288 dimension. Example with
     * bannerHeight 300: y = -150 gives alpha (int)(150/300*255) = 127, and since 150 is not below
     * 150 the scroll cart icon is used; y = -400 is past the banner, so alpha is 255 with the
     * scroll search background; any positive y gives alpha 0.
     */
    private void updateTitleBarByScroll() {
        int headPosY[] = new int[2] ;
        headView.getLocationOnScreen(headPosY);
        int bannerHeight ;
        if(bannerView.getViewPager().isShown()){
            bannerHeight = bannerView.getHeight();
        }else{
            bannerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px288);
        }
        int topScrollTop = headPosY[1] ;
        Rect outRect = new Rect();
        getActivity().getWindow().findViewById(android.R.id.content).getDrawingRect(outRect);
        int topScrollTopAbs = Math.abs(topScrollTop);
        // A zero height would divide by zero below; in that case the title bar is left as it is.
        if(bannerHeight != 0){
            if(topScrollTopAbs <= bannerHeight){
                searchLayout.setBackgroundResource(R.drawable.home_search_selector);
                if (topScrollTop > 0) {
                    mTitleBar.getBackground().setAlpha(0);
                }
                else {
                    mTitleBar.getBackground().setAlpha((int)((0 + topScrollTopAbs) / (double)bannerHeight * 255));
                }
                if (topScrollTopAbs < bannerHeight/2) {
                    cartIcon.setImageResource(R.drawable.titlebar_cart_selector);
                } else {
                    cartIcon.setImageResource(R.drawable.titlebar_cart_scroll_selector);
                }
            }else{
                if (topScrollTop > 0) {
                    mTitleBar.getBackground().setAlpha(0);
                    searchLayout.setBackgroundResource(R.drawable.home_search_selector);
                    cartIcon.setImageResource(R.drawable.titlebar_cart_selector);
                }
                else {
                    mTitleBar.getBackground().setAlpha(255);
                    searchLayout.setBackgroundResource(R.drawable.home_search_scroll_selector);
                    cartIcon.setImageResource(R.drawable.titlebar_cart_scroll_selector);
                }
            }
        }
    }

    /**
     * While the content is shown, ScrollableLayout.canPtr decides whether a pull can start. While
     * the error view is shown, the library's default pull-down check on the content decides.
     */
    private void initRefreshHandler(){
        refreshFrame.setLastUpdateTimeRelateObject(this);
        refreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return scrollableLayout.isShown() ?scrollableLayout.canPtr():PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshAll();
            }
        });
    }

    /**
     * Scrolls both pages to their first row, then the outer layout to the top. Both pages'
     * back-top listeners call this method, so a tap in either page resets both pages and the
     * header.
     */
    public void backTop(){
        if (goodProductFragment != null) {
            goodProductFragment.backTop();
        }
        if (sameCityFragment != null) {
            sameCityFragment.backTop();
        }
        scrollToTop();
    }

    /**
     * The banner pager and the discount strip scroll horizontally, so they are registered with
     * ScrollableLayout. disableWhenHorizontalMove keeps horizontal swipes from starting a pull
     * refresh.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.home_fragment);
        searchLayout = (LinearLayout) getViewById(R.id.ll_search);
        cartIcon = (ImageView) getViewById(R.id.iv_msg);
        mTitleBar = getViewById(R.id.ll_title_bar);
        headView = getViewById(R.id.rl_head);
        categoryLabelView = (CategoryLabelView) getViewById(R.id.categoryLabelView);
        bannerView = (BannerView) getViewById(R.id.bannerView);
        discountActivityView = (DiscountActivityView) getViewById(R.id.discount_activity_view);
        floorsView = (HomeFloorsView) getViewById(R.id.home_floors_view);
        indicator = (BGAFixedIndicator) getViewById(R.id.indicator);
        viewPager = (ViewPager) getViewById(R.id.vp_viewpager_content);
        scrollableLayout = (ScrollableLayout) getViewById(R.id.scrollableLayout);
        scrollableLayout.setRequestDisallowInterceptTouchEventView(discountActivityView.getHorizontalScrollView());
        scrollableLayout.setRequestDisallowInterceptTouchEventView(bannerView.getViewPager());
        refreshFrame = (PtrClassicFrameLayout) getViewById(R.id.rotate_header_web_view_frame);
        refreshFrame.disableWhenHorizontalMove(true);
        netErrorView = (NetErrorView) getViewById(R.id.network_error_view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the discount widget's countdown timer so it does not keep running after the
        // fragment is destroyed.
        discountActivityView.cancelCountDownTimer();
    }

    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * NetErrorView retry; it reloads only the floors, and showHomeData hides the error view on
     * success.
     */
    @Override
    public void onRefresh() {
        onRefreshRequested();
    }

    /**
     * The banner data is re-requested on resume only while the content, not the error view, is
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(scrollableLayout.isShown()){
            bannerView.requestBannerData();
        }
    }

    @Override
    public void onScroll() {
        updateTitleBarByScroll();
    }

    /**
     * Both arrays hold two entries, and the adapter reads its count from tabTitles and its
     * fragments from pages. The initial scrollable container is the good-product page because the
     * pager starts at position 0. The refresh handler is installed before the first load.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        pages = new BaseHomeFragment[2] ;
        goodProductFragment = new HomeGoodProductFragment();
        pages[0] = goodProductFragment;
        sameCityFragment = new HomeSameCityFragment();
        pages[1] = sameCityFragment;
        tabTitles = new String[]{"好物","附近"} ;
        PagerAdapter2 adapter = new PagerAdapter2(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.initData(0, viewPager);
        mTitleBar.getBackground().setAlpha(0);
        scrollableLayout.getHelper().setCurrentScrollableContainer(goodProductFragment);
        goodProductFragment.setOnBackTopListener(new BaseHomeFragment.OnBackTopListener() {
            @Override
            public void onBackTop() {
                backTop();
            }
        });
        sameCityFragment.setOnBackTopListener(new BaseHomeFragment.OnBackTopListener() {
            @Override
            public void onBackTop() {
                backTop();
            }
        });
        initRefreshHandler();
        onRefreshRequested();
    }

    /**
     * Null-checked because it can be reached through backTop from a page before initView has bound
     * the layout.
     */
    public void scrollToTop() {
        if (scrollableLayout != null) {
            scrollableLayout.scrollTo(0, 0);
        }
    }

    /**
     * onPageSelected hands ScrollableLayout the page that is now visible, so outer scrolling
     * follows the active list.
     */
    @Override
    protected void setListener() {
        discountActivityView.setOnClickListener(new ViewClickListener());
        searchLayout.setOnClickListener(new ViewClickListener());
        cartIcon.setOnClickListener(new ViewClickListener());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                scrollableLayout.getHelper().setCurrentScrollableContainer(pages[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        scrollableLayout.setOnScrollListener(this);
        netErrorView.setOnNetWorkErrorRefreshListener(this);
    }

    public void showLabelView(ArrayList<Label> labels) {
        categoryLabelView.setData(labels);
    }

    /**
     * Dispatches on view id. The cart icon opens the cart only for a logged-in user; otherwise it
     * starts the logon screen for a result.
     */
    class ViewClickListener extends NoDoubleClickListener{
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_msg:  //进入购物车界面
                    if (!LoginUserManager.getInstance().isLogin()) {
                        LogonActivity.startActivityForResult(HomeFragment.this.getActivity(), 10010, 0);
                    }
                    else {
                        ShoppingCartActivity.startActivity(mActivity);
                    }
                    break;

                case R.id.ll_search: //进入搜索界面
                    YmAnalysisUtils.customEventWithLable(HomeFragment.this.getActivity(), "95", "首页搜索");
                    SearchActivity.startSearchActivity(HomeFragment.this.getActivity(), Search.SEARCH_FROM.HOME_SEARCH);
                    break ;

                case R.id.discount_activity_view : //打开限时抢购主场
                    discountActivityView.startDiscountStageActivity();
                    break ;
            }
        }
    }

    /**
     * Serves the fragments already held in pages rather than creating new ones.
     * FragmentPagerAdapter calls getItem only for a position whose fragment is not yet in the
     * child fragment manager.
     */
    class PagerAdapter2 extends FragmentPagerAdapter{

        public PagerAdapter2(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position] ;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
