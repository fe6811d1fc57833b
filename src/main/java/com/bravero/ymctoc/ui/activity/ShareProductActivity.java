/*
 * Shows products fetched page by page through MyApis.requestMyPub, lets the user tick some, and
 * returns the ticked ids to the caller. initView binds the views, then processLogic wires the
 * adapter and loads the first page. Pull-up loading and the error view's retry button both go
 * through requestLoadMore. The shared callback appends each successful page to products and
 * advances mLastId, so the next request continues from the end of what has loaded. The confirm
 * button returns RESULT_OK with the chosen ids joined into one comma-separated "ids" extra.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.net.http.response.MypubResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.adapter.ShareProductAdapter;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

/**
 * 分享商品
 */
public class ShareProductActivity extends BaseListActivity {

    private YmTitleBar titleBar;
    private NetErrorView netErrorView;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private Button confirmButton;
    private TextView minNumText;
    private ShareProductAdapter adapter;
    /**
     * Backing list handed to the adapter in processLogic and appended to by the callback on each
     * successful page.
     */
    private ArrayList<BaseProduct> products = new ArrayList<>();

    /**
     * The caller receives the selection in onActivityResult under this requestCode, read from the
     * "ids" string extra.
     */
    public static void startActivityForResult(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ShareProductActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share_product);
        titleBar = (YmTitleBar) getView(R.id.title_bar);
        netErrorView = (NetErrorView) getView(R.id.network_error_view);
        pullToRefreshListView = (PullToRefreshListView) getView(R.id.lv_products);
        // The adapter goes on the inner ListView; the PullToRefreshListView wrapper only supplies
        // the pull gestures.
        listView = pullToRefreshListView.getRefreshableView();
        confirmButton = (Button) getView(R.id.btn_sure);
        minNumText = (TextView) getView(R.id.tv_min_num);
    }

    @Override
    protected void processLogic() {
        adapter = new ShareProductAdapter(this);
        adapter.setData(products);
        // The adapter reports a string through chooseSum, and it is shown as-is in minNumText.
        adapter.setOnChooseListener(new ShareProductAdapter.setOnChooseListener() {
            @Override
            public void chooseSum(String num) {
                minNumText.setText(num);
            }
        });
        listView.setAdapter(adapter);
        // The first page uses the same paging path as pull-up loading.
        requestLoadMore();
    }

    @Override
    protected void requestLoadMore() {
        showLoadingProgress();
        // Asks for 20 items starting at offset mLastId; the callback advances mLastId by the
        // number received, so after two full pages it is 40 higher.
        MyApis.requestMyPub(mLastId, 0, 20, callback);
    }

    /**
     * Left empty, and onPullDownToRefresh is empty too, so pulling down only moves forward through
     * pages and never reloads from the start.
     */
    @Override
    public void requestRefresh() {
    }

    @Override
    protected void setListener() {
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The title bar's right button opens the feedback screen on top of this one, with no
        // result expected.
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ShareProductActivity.this, SuggestionFeedbackActivity.class);
                startActivity(intent);
            }
        });
        // Retries at the same mLastId, because the offset only moves after a successful page.
        netErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                requestLoadMore();
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestLoadMore();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing ticked, a toast is shown and the screen stays open.
                if (adapter.getCheckModels().isEmpty()) {
                    showToast("请选择商品");
                } else {
                    Intent intent = new Intent();
                    StringBuilder sb = new StringBuilder();
                    // Joins the ids with commas and no trailing separator; ticked ids 5, 9 and 12
                    // give "5,9,12". Each element is cast to BaseProduct.
                    for (int i = 0; i < adapter.getCheckModels().size(); i++) {
                        if (i == 0) {
                            sb.append(((BaseProduct) adapter.getCheckModels().get(i)).getId());
                        } else {
                            sb.append(",").append(((BaseProduct) adapter.getCheckModels().get(i)).getId());
                        }
                    }
                    intent.putExtra("ids", sb.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * One callback instance serves every page request, including retries from the error view.
     */
    ResponseCallbackImpl<MypubResult> callback = new ResponseCallbackImpl<MypubResult>() {

        @Override
        public void onSuccess(MypubResult result) {
            handleResponse(result);
        }

        public void handleResponse(MypubResult result) {
            // A null or unsuccessful result leaves the list, the offset and the view visibility
            // unchanged.
            if (result != null && result.isSucceeded()) {
                netErrorView.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                products.addAll(result.getMypubList());
                // The offset grows by the item count, not by a page number, which keeps it in step
                // with products.size() across successful loads.
                mLastId += result.getMypubList().size();
                adapter.addAll(products);
            }
        }

        @Override
        public void onFailed(Throwable error, int errorCode) {
            // Hides the list and shows the error view so its retry button can be reached.
            hideLoadingProgress();
            netErrorView.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.GONE);
        }

        @Override
        public Object getContextOrFragment() {
            return ShareProductActivity.this;
        }

        @Override
        public void onFinish() {
            // Ends the pull-up animation so another pull can trigger the next page.
            hideLoadingProgress();
            pullToRefreshListView.onRefreshComplete();
        }
    };
}
