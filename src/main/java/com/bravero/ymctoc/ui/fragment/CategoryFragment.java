/*
 * Shows a two-level category browser: a list of parent categories, and for the selected parent its
 * child categories, an ad image and a hot-brand list. loadCategories fetches the full tree, and
 * handleCategoriesResult fills the parent adapter and loads the ad data for the first category.
 * Tapping another parent stores the new position and calls loadAdPosition for that category. The
 * ad callback always ends in render with the category it was started for, passing a null result on
 * failure, and then hides the loading progress. The categories field is shared by the result
 * handler and the click listener, which reads it by list position.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AdPositionApis;
import com.bravero.ymctoc.liequnet.api.CategoryApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.CategoryInfoResult;
import com.bravero.ymctoc.net.http.response.CategoryResult;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.ShoppingCartActivity;
import com.bravero.ymctoc.ui.adapter.CategoryParentAdapter;
import com.bravero.ymctoc.ui.widget.AdPositionImageView;
import com.bravero.ymctoc.ui.widget.CategoryChildView;
import com.bravero.ymctoc.ui.widget.HotBrandView;
import com.bravero.ymctoc.ui.widget.TopSearchView;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;

public class CategoryFragment extends Base2Fragment {

    private ScrollView scrollView;
    /**
     * Last successfully loaded parent list; the same list is handed to parentAdapter, so a list
     * position indexes straight into it.
     */
    private ArrayList<Category> categories;

    private ListView parentListView;
    private ImageView msgIcon;
    private CategoryParentAdapter parentAdapter;

    private TextView hotLabelTitle;
    public HotBrandView mHotLabelView;
    public CategoryChildView mCategoryChildView;
    /**
     * Stays 0 until initViews reads the px16 dimension into it.
     */
    int padding = 0;
    int adPositionWidth = 0;
    /**
     * Width of the right-hand content area: screen width minus the px180 dimension, so a 1080 px
     * screen with a 180 px dimension gives 900.
     */
    int contentWidth = 0;
    public AdPositionImageView mADPositionImageView;

    private void initViews() {
        TopSearchView topSearchView = (TopSearchView) getViewById(R.id.view_top_search);
        topSearchView.hideFilterButton();
        topSearchView.hideLine();
        topSearchView.hideBackBtn();
        topSearchView.setSearchFrom(Search.SEARCH_FROM.HOME_SEARCH);
        topSearchView.setEventLabelName("分类页搜索");

        msgIcon = (ImageView) getViewById(R.id.iv_msg);
        scrollView = (ScrollView) getViewById(R.id.scrollView);
        parentListView = (ListView) getViewById(R.id.listCategoryParent);
        parentAdapter = new CategoryParentAdapter(getActivity());
        parentListView.setAdapter(parentAdapter);

        hotLabelTitle = (TextView) getViewById(R.id.tv_hot_label);
        contentWidth = DeviceInfoUtils.getScreenWidth(mActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.px180);
        adPositionWidth = contentWidth - 2 * padding;
        padding = mActivity.getResources().getDimensionPixelSize(R.dimen.px16);

        mADPositionImageView = (AdPositionImageView) getViewById(R.id.iv_ad_position);
        // Bottom padding is left at 0 so the ad image sits directly on the content below it.
        mADPositionImageView.setPadding(padding, padding, padding, 0);

        mCategoryChildView = (CategoryChildView) getViewById(R.id.category_child_view);
        mHotLabelView = (HotBrandView) getViewById(R.id.view_hot_label);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_category_recycleview);
        initViews();
    }

    @Override
    protected void setListener() {
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-tapping the selected parent neither reloads nor scrolls.
                if (position == parentAdapter.getCurrentPosition()) {
                    return; // 如果点击的是当前位置，不处理.
                }

                // Before the first successful load there is nothing to index, so the tap is
                // ignored and the selection is not moved.
                if (categories != null && !categories.isEmpty()) {
                    // Scrolls the right-hand content back to the top so the new category is shown
                    // from its start.
                    scrollView.scrollTo(0, 0);
                    if (mActivity != null){
                        // The progress shown here is hidden by renderResult once the ad request
                        // succeeds or fails.
                        mActivity.showLoadingProgress();
                    }
                    parentAdapter.setCurrentPosition(position);
                    Category category = categories.get(position);
                    loadAdPosition(category);
                }
            }
        });
        msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login with request code 10010; a logged-in user
                // goes straight to the shopping cart.
                if (!LoginUserManager.getInstance().isLogin()) {
                    LogonActivity.startActivityForResult(getActivity(), 10010, 1);
                } else {
                    ShoppingCartActivity.startActivity(mActivity);
                }
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        onUserVisible();
    }

    @Override
    public void onUserVisible() {
        // Fetches only while the adapter is still empty, so coming back to a filled page does not
        // reload it, while an earlier failed load is retried.
        if(parentAdapter == null || parentAdapter.isEmpty()){
            loadCategories();
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        loadCategories();
    }

    private void loadCategories() {
        CategoryApis.getAllCategory(getContext(), 0, new ResponseCallbackImpl(CategoryResult.class) {
            @Override
            public Object getContextOrFragment() {
                return CategoryFragment.this;
            }

            @Override
            public void onSuccess(Object object) {
                handleCategoriesResult((CategoryResult) object);
            }

            // Failures are ignored here; the adapter stays empty, so onUserVisible fetches again
            // the next time the page is shown.
            @Override
            public void onFailed(Throwable error, int errorNo) {

            }
        });
    }

    public void handleCategoriesResult(CategoryResult result) {
        if (result != null && result.isSucceeded()) {
            categories = result.getCategoryList();
            // An empty list still replaces the field, so parent taps then do nothing, but the
            // adapter keeps whatever it held before.
            if (categories == null || categories.isEmpty()) { return; }

            parentAdapter.setData(categories);
            // The first category is rendered by default; no loading progress is shown for this
            // initial request.
            Category category = categories.get(0);
            loadAdPosition(category);
        }
    }

    private void loadAdPosition(Category category) {
        // The callback captures category, so render always draws the category the request was made
        // for, even if the user has since tapped another.
        AdPositionApis.getCategoryAdPosition(category.getId(), new ResponseCallbackImpl(CategoryInfoResult.class) {
            @Override
            public Object getContextOrFragment() {
                return CategoryFragment.this;
            }

            @Override
            public boolean isShowErrorToast() {
                // Errors show no toast; a failed request still renders the child categories
                // without the ad data.
                return false;
            }

            @Override
            public void onSuccess(Object result) {
                handleAdPositionResult((CategoryInfoResult) result);
            }

            @Override
            public void onFailed(Throwable error, int errorNo) {
                renderResult(null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            // Shared by success and failure so that the child view is drawn and the progress is
            // hidden in both cases.
            private void renderResult(CategoryInfoResult result){
                render(category, result);
                if (mActivity != null){
                    mActivity.hideLoadingProgress();
                }
            }

            public void handleAdPositionResult(CategoryInfoResult result) {
                if (result != null && result.isSucceeded()) {
                    renderResult(result);
                } else {
                    renderResult(null);
                }
            }
        });
    }

    public void render(Category category, CategoryInfoResult result) {
        // Child categories are drawn whether or not the ad request succeeded.
        mCategoryChildView.setData(category, contentWidth);

        // On a null result the ad image, hot brands and their title keep whatever they last
        // showed.
        if (result != null){
            mADPositionImageView.setAdPosition(result.getAdPosition(), adPositionWidth);
            mHotLabelView.setData(category.getId(), result.getBrandList(), contentWidth);

            // The hot-label title is hidden when the brand list is null or empty.
            if ((result.getBrandList() != null && !result.getBrandList().isEmpty())) {
                hotLabelTitle.setVisibility(View.VISIBLE);
            } else {
                hotLabelTitle.setVisibility(View.GONE);
            }
        }

        mADPositionImageView.setEventLabel("类目页");
    }


}
