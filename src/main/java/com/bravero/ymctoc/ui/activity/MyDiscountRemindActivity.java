/*
 * Lists discount products grouped under headers that hold the name of their discount stage, with
 * pull-down reload and error and empty states. onCreate reads the activity_id extra, wires the
 * views, then builds the adapter and starts loadProducts. A successful reply goes through
 * showResult, which toggles the list, empty and error views. buildListItems flattens the stages
 * and products into one list of String headers and BaseProduct rows. The title bar's right button
 * opens enrollment, and it is shown only when the reply carries the enroll flag.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.net.http.response.DiscountProductsResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.DiscountStage;
import com.bravero.ymctoc.ui.adapter.MyDiscountRemindAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.List;

public class MyDiscountRemindActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private NetErrorView networkErrorView;
    private MyDiscountRemindAdapter adapter;
    private YmTitleBar titleBar15;
    private View emptyView;
    /**
     * Null when the activity was started without the extra.
     */
    private String activityId;
    /**
     * Kept from the last successful load so the enroll button can fall back to the first stage's
     * activity id.
     */
    private ArrayList<DiscountStage> discountStages;
    List<BaseProduct> products = new ArrayList<BaseProduct>();

    private void showResult(DiscountProductsResult result) {
        titleBar15.setRightVisible(result.isEnrollFlag() ? View.VISIBLE : View.GONE);
        listView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        List<DiscountStage> discountStagesResult = result.getDiscountStages();
        // No stages, or stages that match no product, both end in the empty view.
        if (discountStagesResult != null && !discountStagesResult.isEmpty()) {
            List<Object> list = buildListItems(result);
            if (list != null && !list.isEmpty()) {
                adapter.setData(list);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void startEnroll(String activityId) {
        EnrollActivity.startActivity(this, activityId);
    }

    /**
     * 对商品，按阶段做了简单的拼装
     */
    private List<Object> buildListItems(DiscountProductsResult result) {
        // Walks the stages in server order and, for each one, scans all products for a matching
        // stage id. A stage with no products gets no header, e.g. stages A, B with products a1,
        // b1, a2 give [A name, a1, a2, B name, b1]. It also overwrites the discountStages and
        // products fields.
        List<Object> list = new ArrayList<Object>();
        discountStages = result.getDiscountStages();
        products = result.getProducts();
        for (int i = 0; i < discountStages.size(); i++) {
            DiscountStage stage = discountStages.get(i);
            List<BaseProduct> tempList = new ArrayList<BaseProduct>();
            for (int j = 0; j < products.size(); j++) {
                BaseProduct product = products.get(j);
                if (stage.getId().equals(product.getProductDiscountInfo().getDiscountStage().getId())) {
                    tempList.add(product);
                }
            }
            if (!tempList.isEmpty()) {
                // The header entry is the stage name String, so the returned list mixes String and
                // BaseProduct items.
                list.add(discountStages.get(i).getName());
                list.addAll(tempList);
            }
        }
        return list;
    }

    private void readActivityId() {
        activityId = getIntent().getStringExtra("activity_id");
    }

    private void initViews() {
        titleBar15 = (YmTitleBar) findViewById(R.id.title_bar);

        titleBar15.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View arg0) {
                finish();
            }
        });
        titleBar15.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View arg0) {
                // Prefers the id from the intent, then the first stage of the last load; if
                // neither exists the click does nothing.
                if (!TextUtils.isEmpty(activityId)) {
                    startEnroll(activityId);
                } else {
                    if (discountStages != null && !discountStages.isEmpty()) {
                        EnrollActivity.startActivity(MyDiscountRemindActivity.this, discountStages.get(0).getActivityId());
                    }
                }
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProducts();
            }

            // Pull-up does nothing because this list is not paged.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        networkErrorView = (NetErrorView) findViewById(R.id.network_error_view);
        networkErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                loadProducts();
            }
        });

        emptyView = findViewById(R.id.rl_empty);
    }

    private void initAdapter() {
        adapter = new MyDiscountRemindAdapter(this);
        listView.setAdapter(adapter);

        // The first load starts here, after the adapter is attached, so showResult always finds an
        // adapter.
        loadProducts();
    }

    private void loadProducts() {
        products.clear();
        showLoadingProgress();

        DiscountApis.requestRemindGoods(new ResponseCallbackImpl(DiscountProductsResult.class) {

            @Override
            public void onSuccess(Object response) {
                handleResult((DiscountProductsResult)response);
            }

            public void handleResult(DiscountProductsResult result) {
                // A null or unsuccessful reply leaves the views as they were.
                if (result != null && result.isSucceeded()) {
                    showResult(result);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return this;
            }

            @Override
            public void onFailed(Throwable throwable, int statusCode) {
                // Any failure hides both the list and the empty view, even if data was shown
                // before.
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, ending both the spinner and the pull-down animation.
                super.onFinish();
                hideLoadingProgress();
                listView.onRefreshComplete();
            }
        });

    }

    /**
     * Puts activityId under the same key that readActivityId reads; a null id is allowed.
     */
    public static void startActivity(Activity context, String activityId) {
        Intent intent = new Intent(context, MyDiscountRemindActivity.class);
        intent.putExtra("activity_id", activityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_discount_remind);

        readActivityId();

        // initViews must run before initAdapter, which uses listView and starts the load.
        initViews();
        initAdapter();
    }
}
