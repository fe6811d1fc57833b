/*
 * Shows one groupon, chosen by the id passed in the "group_id" extra. A DiscountApis request fills
 * a header view at the top of a ProductDetailListView. After the first successful load, a
 * ProductApis request appends related products below the header, two to a row. The last good
 * GrouponResult is kept in a field that the share button, the order label and the member count
 * read. loadCount counts how many times the header timer has run out, and while it is above zero,
 * reloads skip the spinner and the related-products request.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.liequnet.api.ProductApis;
import com.bravero.ymctoc.net.http.response.DetailMoreResult;
import com.bravero.ymctoc.net.http.response.GrouponResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.CommonBottomFloatView;
import com.bravero.ymctoc.ui.widget.GroupOnDetailHeaderView;
import com.bravero.ymctoc.ui.widget.GrouponJoinItem;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.ProductDetailListView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

public class GroupOnDetailActivity extends BaseNewActivity {

    private YmTitleBar titleBar;
    private TextView labelView;
    private ProductDetailListView listView;
    private TextView errorView;
    private NetErrorView netErrorView;
    private CommonBottomFloatView bottomFloatView;
    private GroupOnDetailHeaderView headerView;
    /**
     * The last response that had both a groupon and a product. It stays null until the first such
     * success and is never cleared by later failures.
     */
    private GrouponResult result;
    /**
     * The adapter comes from the list view itself; appendMoreProducts adds rows through listView
     * and then notifies this adapter.
     */
    private ProductDetailListView.DetailAdapter adapter;
    /**
     * Incremented once per header time-up. Zero means no timer has fired yet, so the next load is
     * treated as a first load.
     */
    private int loadCount = 0;

    /**
     * Opens the page for one groupon; the id travels under the "group_id" key that
     * loadGrouponDetail reads back from the intent.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, GroupOnDetailActivity.class);
        intent.putExtra("group_id", id);
        context.startActivity(intent);
    }

    /**
     * Like start, but the caller gets onActivityResult with requestCode when this page closes.
     */
    public static void startResult(Activity activity, String id, int requestCode) {
        Intent intent = new Intent(activity, GroupOnDetailActivity.class);
        intent.putExtra("group_id", id);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_on_detail);
        titleBar = (YmTitleBar) getView(R.id.title_bar);
        labelView = (TextView) getView(R.id.tv_label);
        listView = (ProductDetailListView) getView(R.id.lv_group_detail);
        errorView = (TextView) getView(R.id.view_error);
        netErrorView = (NetErrorView) getView(R.id.view_net_error);
        bottomFloatView = (CommonBottomFloatView) getView(R.id.view_common_bottom_float);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the header view. The null check covers the time before
        // setupListView creates it in processLogic.
        if (headerView != null) {
            headerView.onActionResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the header timer, whose onTimeUp callback from bindGroupon would otherwise keep
        // asking for reloads.
        if (headerView != null) {
            headerView.cancelTimer();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent is replaced here, so the reload uses the id from the new intent. RESULT_OK
        // tells a startResult caller that the page was reopened.
        setIntent(intent);
        loadGrouponDetail();
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void processLogic() {
        // The header and adapter must exist before the request, because bindGroupon writes into
        // headerView when the response arrives.
        setupListView();
        loadGrouponDetail();
    }

    @Override
    protected void setListener() {
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Sharing needs a loaded result. Before the first success the field is null and
                // the tap does nothing.
                if (result != null && result.getGroupon().getProduct() != null) {
                    ShareActivity.startActivity(GroupOnDetailActivity.this, result.getGroupon().getShareInfo(), getRemainingMembers(), ShareActivity.FromPageOfShare.FROM_GROUPON_DETAIL);
                }
            }
        });
        bottomFloatView.setOnClickBackUpViewListener(new CommonBottomFloatView.OnClickBackUpViewListener() {
            @Override
            public void onClickBackUpView() {
                scrollToTop();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button is shown whenever the first visible row is past position
                // 0, and hidden again at the top.
                showBackTop(firstVisibleItem > 0);
            }
        });
        labelView.setOnClickListener(clickListener);
        netErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                loadGrouponDetail();
            }
        });
    }

    /**
     * Binds the response into the header and hands it a time-up callback. Related products are
     * requested only while loadCount is still 0, so later timer reloads do not append a second
     * copy of the section.
     */
    private void bindGroupon(GrouponResult result) {
        headerView.bindData(result, new GrouponJoinItem.ITimeUpListener() {
            @Override
            public void onTimeUp() {
                loadCount++;
                // Reads the field rather than the parameter, so after a reload the check uses the
                // newest stored result's remaining time.
                if (GroupOnDetailActivity.this.result.getGroupon().getTimeRemain() > 0) {
                    loadGrouponDetail();
                }
            }
        });
        // The order label appears only when isAttend is true; clickListener opens the order from
        // it.
        labelView.setVisibility(result.getGroupon().isAttend() ? View.VISIBLE : View.GONE);
        if (loadCount == 0) {
            loadMoreProducts();
        }
    }

    /**
     * Adds a title text row, then the products two per row, then a closing text row. Example: 5
     * products give the pairs (0,1), (2,3) and (4,null), because at i = 4 the index 5 is past the
     * end.
     */
    private void appendMoreProducts(ArrayList<BaseProduct> products) {
        if (products != null && !products.isEmpty()) {
            listView.setDataOfText("大家都在拼");
            for (int i = 0; i < products.size(); i += 2) {
                if ((i + 1) >= products.size()) {
                    listView.setDataOfImagePair(products.get(i), null);
                } else {
                    listView.setDataOfImagePair(products.get(i), products.get(i + 1));
                }
            }
            listView.setDataOfText("没有更多了");
            adapter.notifyDataSetChanged();
        }
    }

    private void loadGrouponDetail() {
        // Only a first load shows the spinner; timer-driven reloads update the page without it.
        if (loadCount == 0) {
            showLoadingProgress();
        }
        DiscountApis.requestGrouponDetail(getIntent().getStringExtra("group_id"), new ResponseCallbackImpl(GrouponResult.class) {
            @Override
            public Object getContextOrFragment() {
                return GroupOnDetailActivity.this;
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((GrouponResult) object);
            }

            public void handleResult(GrouponResult result) {
                // A failed flag, a missing groupon and a missing product all show the empty view,
                // and in each case the stored result is left as it was.
                if (result != null && result.isSucceeded()) {
                    if (result.getGroupon() != null && result.getGroupon().getProduct() != null) {
                        // Stored only with a groupon and its product. The share and label handlers
                        // read this field later.
                        GroupOnDetailActivity.this.result = result;
                        showContent();
                        bindGroupon(result);
                    } else {
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                // A failed request shows the retry view, whose refresh listener calls this method
                // again.
                showNetError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingProgress();
            }
        });
    }

    private void showBackTop(boolean show) {
        if (show) {
            bottomFloatView.showBackUpView();
        } else {
            bottomFloatView.hideBackUpView();
        }
    }

    private void setupListView() {
        // Created once and kept for the life of the activity; each reload rebinds data into this
        // same header instead of adding another one.
        headerView = new GroupOnDetailHeaderView(this);
        listView.addHeaderView(headerView);
        adapter = listView.getAdapter(this);
        listView.setAdapter(adapter);
    }

    private void showContent() {
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
    }

    /**
     * Also hides the order label, since there is no order to open.
     */
    private void showEmpty() {
        errorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        labelView.setVisibility(View.GONE);
    }

    private void showNetError() {
        netErrorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        labelView.setVisibility(View.GONE);
    }

    private void loadMoreProducts() {
        // Reached only from bindGroupon after a success with a groupon that has a product, so the
        // product is not checked again here.
        ProductApis.getDetailMore(result.getGroupon().getProduct().getId(), "groupon", new ResponseCallbackImpl(DetailMoreResult.class) {
            @Override
            public Object getContextOrFragment() {
                return GroupOnDetailActivity.this;
            }

            @Override
            public void onSuccess(Object object) {
                handleMoreResult((DetailMoreResult) object);
            }

            // A failed related-products request is ignored, and the list keeps only the header.
            @Override
            public void onFailed(Throwable t, int errorNo) {
            }

            public void handleMoreResult(DetailMoreResult result) {
                if (result != null && result.isSucceeded()) {
                    // An empty list adds nothing, not even the title row.
                    if (result.findMoreProduct != null && result.findMoreProduct.size() > 0) {
                        appendMoreProducts(result.findMoreProduct);
                    }
                }
            }
        });
    }

    private void scrollToTop() {
        // Starts a smooth scroll, then after a 201 ms delay jumps straight to row 0 with
        // setSelection, so the list ends at the top once the animation has run.
        listView.smoothScrollToPosition(0);
        YmApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 201);
    }

    /**
     * Members still needed: the product's getSeveralMember value minus the number of joined users.
     * Example: 5 and 3 users give 2. It returns 0 if the product, its discount info or the user
     * list is missing.
     */
    private int getRemainingMembers() {
        if (result.getGroupon().getProduct() != null
                && result.getGroupon().getProduct().getProductDiscountInfo() != null
                && result.getGroupon().getUsers() != null) {
            return result.getGroupon().getProduct().getProductDiscountInfo().getSeveralMember() - result.getGroupon().getUsers().size();
        }
        return 0;
    }

    /**
     * One handler that branches on the clicked view's id. setListener attaches it to the label
     * view. The view_back_top branch scrolls up in the same way as the bottom float's button.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.view_back_top:
                    scrollToTop();
                    break;
                case R.id.tv_label:
                    // Reached only while the label is visible, which happens only after
                    // bindGroupon has run with a stored result.
                    OrderDetailActivity.startActivity(GroupOnDetailActivity.this, result.getGroupon().getOrder(), true);
                    break;
            }
        }
    };
}
