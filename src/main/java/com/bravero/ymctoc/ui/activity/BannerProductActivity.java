/*
 * Lists the products of one banner as a paged pull-to-refresh list, with the banner's image as a
 * list header. onCreate takes the serialized Banner from the intent extras, builds the views and
 * calls reloadProducts, which resets pageOffset to 0. Each page then comes from requestData,
 * triggered by pull-down (a reload), by pull-up, or by onScroll when few rows remain below the
 * screen. pageOffset, products, isLoading and noMoreProducts are shared by these paths: a
 * non-empty page advances pageOffset by pageSize, and an empty page after earlier rows ends paging
 * until the next reload. The title bar's right button either starts enrollment, after a login when
 * needed, or opens sharing.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.BannerAPi;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BannerProductsResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.AdPositionImageView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

import java.util.ArrayList;

/**
 * banner的跳转链接
 */
@SuppressLint("ResourceAsColor")
public class BannerProductActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private PullToRefreshListView listView = null;
    /**
     * pageOffset is the offset of the next page to request; its starting 20 is replaced by 0 in
     * reloadProducts before the first request is sent.
     */
    private int pageOffset = 20, pageSize = 20;
    private ArrayList<BaseProduct> products = new ArrayList<BaseProduct>();
    private String bannerName;
    private String bannerId;
    /**
     * Set to true by onPreLoad() and onListPullUp() and cleared when the request finishes or
     * fails. While it is true, scroll-triggered preloads and pull-up loads are skipped.
     */
    private Boolean isLoading = false;//是否在加载中
    private HotAdapter adapter;
    private View goBackView, adHeaderView, footerView;
    /**
     * Rows left below the visible ones at or under which onScroll preloads the next page; onCreate
     * sets it to 8.
     */
    private int preloadLineNum = 0;
    /**
     * First visible position from the previous onScroll call, used to tell a downward scroll from
     * an upward one.
     */
    private int lastScrollFirstItem = 0;
    private boolean isExercise;
    /**
     * Set when a page came back empty after rows were already shown; pull-up then only closes the
     * refresh indicator instead of requesting.
     */
    private boolean noMoreProducts;
    private AdPositionImageView adPositionImage;
    private LinearLayout footerLayout;
    private Banner banner;
    private YmTitleBar titleBar;
    /**
     * Copied from banner.isEnroll; it picks the enroll button over the share button and the
     * login-then-enroll path.
     */
    private boolean isEnrollBanner;

    /**
     * Routes clicks on the title bar's left button and on the back-to-top view into onClick.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            onClick(v);
        }
    };

    /**
     * Shows the banner as the list header image, sized to the screen width and not clickable. It
     * is called for first pages only, with the banner the server returns alongside the products.
     */
    private void showBannerInfo(Banner banner) {
        if (banner != null) {
            AdPosition adPosition = new AdPosition();
            adPosition.id = banner.getBannerId();
            adPosition.setImage(banner.getNewBannerImages());
            adPositionImage.setAdPosition(adPosition, DeviceInfoUtils.getScreenWidth(this));
            adPositionImage.setAdClickable(false);
        }
    }

    private void reloadProducts() {
        // Resetting to 0 makes requestData and onProductsLoaded treat the request as a first page:
        // both pull modes restored, list cleared, header refreshed.
        this.pageOffset = 0;
        products.clear();
        requestData(pageOffset, pageSize, bannerId);
    }

    public static void startActivity(Activity context, Banner banner, int requestCode) {
        Intent intent = new Intent(context, BannerProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("banner", banner);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context context, Banner banner) {
        Intent intent = new Intent(context, BannerProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("banner", banner);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @SuppressLint("InflateParams")
    public void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        goBackView = (View) findViewById(R.id.banner_goBack);
        titleBar = (YmTitleBar) findViewById(R.id.title_bar_banner);
        titleBar.setTitleColor(R.color.black);

        // Enroll banners show the enroll text, other banners with share info show the share icon,
        // and the rest hide the right button; enrollment wins when both apply.
        if (isEnrollBanner || banner.shareInfo != null) {
            titleBar.setRightVisible(View.VISIBLE);
            if (isEnrollBanner) {
                titleBar.setRightText(R.string.banner_product_enroll);
            } else {
                titleBar.setRightDrawable(R.drawable.activity_share);
            }
        } else {
            titleBar.setRightVisible(View.GONE);
        }


        titleBar.setLeftBtnListener(noDoubleClickListener);
        goBackView.setOnClickListener(noDoubleClickListener);
        // Header and footer are added here, before onCreate calls setAdapter, which older ListView
        // versions require for header and footer views.
        adHeaderView = LayoutInflater.from(this).inflate(R.layout.plug_ad_view, null);
        adPositionImage = (AdPositionImageView) adHeaderView.findViewById(R.id.iv_ad_position);
        listView.getRefreshableView().addHeaderView(adHeaderView);
        footerView = LayoutInflater.from(this).inflate(R.layout.common_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        listView.getRefreshableView().addFooterView(footerView);
        if (!TextUtils.isEmpty(bannerName)) {
            titleBar.setTitle(bannerName);
        }

        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (isEnrollBanner) {
                    // Without a login the logon screen is opened with request code 8889;
                    // onActivityResult opens enrollment once that screen returns RESULT_OK.
                    if (!LoginUserManager.getInstance().isLogin()) {
                        LogonActivity.startActivityForResult(BannerProductActivity.this, 8889, 0);
                    } else {
                        EnrollActivity.startActivity(BannerProductActivity.this, banner);
                    }
                } else {
                    ShareActivity.startActivity(BannerProductActivity.this, banner.shareInfo);
                }

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the logon screen started in findViews continues to
        // enrollment; a cancelled login does nothing.
        if (resultCode == RESULT_OK && requestCode == 8889) {
            EnrollActivity.startActivity(this, banner);
        }
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent: the left button closes the screen, while the back-to-top
        // view logs an analytics event and jumps to the first row.
        if (v.equals(titleBar.getLeftButton())) {
            this.finish();
        }
        if (v.getId() == R.id.banner_goBack) {
            YmAnalysisUtils.customEventWithLable(BannerProductActivity.this, "67", "回顶部");
            listView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_product);

        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            banner = (Banner) bundle.getSerializable("banner");
            isEnrollBanner = banner.isEnroll;
        }
        bannerName = banner.bannerName;
        bannerId = banner.bannerId;
        isExercise = banner.isExercise;
        findViews();
        // 顶部进度条不显示
        listView.setShowIndicator(false);
        // 设置下拉刷新事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onListPullDown(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (noMoreProducts) {
                    // The indicator is closed on a later pass of the view's message queue instead
                    // of inside this callback.
                    listView.post(new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                } else {
                    onListPullUp(refreshView);
                }
            }

        });
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        adapter = new HotAdapter(this);
        adapter.setLimitedActivity(banner.isLimitedActivity());
        listView.setAdapter(adapter);
        setPreloadLineNum(8);
        listView.setOnScrollListener(this);
        adapter.setProducts(products);
        reloadProducts();
    }

    public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads from offset 0 without checking isLoading.
        reloadProducts();
    }

    public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
        if (!isLoading) {
            isLoading = true;
            requestData(pageOffset, pageSize, bannerId);
        }
    }

    public void onPreLoad() {
        if (!isLoading) {
            // 加载下一页数据
            isLoading = true;
            requestData(pageOffset, pageSize, bannerId);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The back-to-top view appears once the last visible position passes 10; for example,
        // first 5 with 6 visible gives 11, which shows it.
        if (firstVisibleItem + visibleItemCount > 10) {
            goBackView.setVisibility(View.VISIBLE);
        } else {
            goBackView.setVisibility(View.GONE);
        }

        // Preloads only on downward scrolls. Example: 40 items in total, first visible 25 and 8
        // visible leaves 7 below, which is within preloadLineNum of 8 and loads the next page; 0
        // left means the end is on screen and loading is left to pull-up.
        if (lastScrollFirstItem < firstVisibleItem) {
            // 向上滑动

            // 若剩下的item数不超过预加载行数，自动加载
            int i = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (i > 0 && i <= preloadLineNum) {
                onPreLoad();
            }
        }
        // Stored after the check, so the next call compares against this position.
        lastScrollFirstItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void requestData(int offset, int pageSize, String bannerId) {
        // A first-page request turns pull-up back on; an earlier end of list had switched the mode
        // to PULL_FROM_START.
        if (offset == 0) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        BannerAPi.getBannerProducts(bannerId, offset, pageSize, isExercise, new ResponseCallbackImpl(BannerProductsResult.class) {

            @Override
            public Object getContextOrFragment() {
                return BannerProductActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int failType) {
                isLoading = false;
                // On failure the title bar's right button, enroll or share, is hidden.
                titleBar.setRightVisible(View.GONE);
                hideLoadingProgress();
            }

            @Override
            public void onFinish() {
                isLoading = false;
                hideLoadingProgress();
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object result) {
                onProductsLoaded((BannerProductsResult) result);
            }

            public void onProductsLoaded(BannerProductsResult productsResult) {
                // A failed or unsuccessful result leaves the list and the paging state as they
                // were.
                if (productsResult == null || !productsResult.isSucceeded()) {
                    return;
                }
                listView.onRefreshComplete();
                // offset here is the one this request was sent with, not the current pageOffset.
                if (offset == 0) {
                    products.clear();
                    showBannerInfo(productsResult.getBanner());
                }
                if (productsResult.productList != null && productsResult.productList.size() > 0) {
                    if (offset == 0) {
                        // The first page takes over the server's list object, so the adapter is
                        // handed the list again below; later pages are appended to it. pageOffset
                        // advances by pageSize only for non-empty pages, e.g. 0, then 20, then 40.
                        products = productsResult.productList;
                    } else {
                        products.addAll(productsResult.productList);
                    }
                    pageOffset += pageSize;
                    listView.setVisibility(View.VISIBLE);
                    adapter.setProducts(products);
                    adapter.notifyDataSetChanged();
                }
                // An empty page after at least one shown row marks the end: the no-more label
                // shows, the footer stays hidden for fewer than 3 rows, and pull-up is turned off.
                // An empty first page leaves products empty, so it does not count as the end.
                if (products != null && products.size() > 0 && (productsResult.productList == null || productsResult.productList.size() == 0)) {
                    listView.getFooterLayout().showNoMoreLabel();
                    noMoreProducts = true;
                    if (adapter.getCount() < 3) {
                        footerLayout.setVisibility(View.GONE);
                    } else {
                        footerLayout.setVisibility(View.VISIBLE);
                    }
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    noMoreProducts = false;
                }
            }
        });
    }


    public void setPreloadLineNum(int num) {
        this.preloadLineNum = num;
    }
}
