/*
 * Lets the user add a follow-up rating to each product of an order. The Order arrives as a
 * Serializable extra, then its evaluates are fetched from the server and one RateCommitSecondView
 * is built for each one. On commit, cart item i, evaluate i and rate view i are merged into one
 * OrderRate, and the list is sent as a JSON string. IndexEvent sets currentIndex, and
 * onActivityResult is forwarded to the rate view at that index.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.IndexEvent;
import com.bravero.ymctoc.liequnet.api.OrderRateApis;
import com.bravero.ymctoc.net.http.request.OrderRate;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.EvaluatesResult;
import com.bravero.ymctoc.net.model.Evaluate;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.RateCommitSecondView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RateSellerSecondActivity extends BaseActivity {
    private ScrollView scrollView;
    private NetErrorView netErrorView;
    private LinearLayout container;
    private Order order;
    private ArrayList<Evaluate> evaluates;
    private TextView commitButton;
    private ArrayList<RateCommitSecondView> rateViews;
    // Index of the rate view that receives activity results
    private int currentIndex;
    private YmTitleBar titleBar;

    /**
     * Intent extras win over saved state: if the intent carries any extras bundle, it replaces
     * savedInstanceState, and "order" is read from it. loadEvaluates then dereferences order, so
     * the key must hold an Order.
     */
    private void readOrderFromBundle(Bundle savedInstanceState) {
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }

        if (bundle != null) {
            savedInstanceState = bundle;
        }

        if (savedInstanceState != null) {
            order = (Order) savedInstanceState.getSerializable("order");
        }

        loadEvaluates();
    }

    /**
     * Fetches the evaluates for the order id and swaps between the rate views and the error state.
     * It is also the retry action of the net error view.
     */
    private void loadEvaluates() {
        showLoadingProgress();
        OrderRateApis.getRateListByProduct(order.getId(), new ResponseCallbackImpl(EvaluatesResult.class) {
            public void handleEvaluatesResult(EvaluatesResult result) {
                hideLoadingProgress();
                // A null result only hides the progress, leaving the visibility of the views
                // unchanged.
                if (result != null) {
                    if (result.isSucceeded()) {
                        evaluates = result.getEvaluates();
                        showRateViews();
                    } else {
                        showToast(result.serverMsg);
                        showErrorState();
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable, int errorNo) {
                hideLoadingProgress();
                // A transport failure shows the error view without a toast; a server-side failure
                // also toasts the server message.
                showErrorState();
            }

            @Override
            public void onSuccess(Object response) {
                handleEvaluatesResult((EvaluatesResult) response);
            }

            @Override
            public Object getContextOrFragment() {
                return RateSellerSecondActivity.this;
            }
        });
    }


    /**
     * Must run before initListeners, which attaches listeners to these fields.
     */
    private void initViews() {
        titleBar = (YmTitleBar) findViewById(R.id.yt_title_bar);
        netErrorView = (NetErrorView) findViewById(R.id.view_network_error);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        scrollView = (ScrollView) findViewById(R.id.rate_scrollView);
        container = (LinearLayout) findViewById(R.id.ll_container);
    }

    private void initListeners() {
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        netErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                loadEvaluates();
            }
        });

        // Example: an order with two cart items yields two OrderRate entries. Entry 0 takes the
        // product and spec ids from cart item 0, the evaluate id from evaluates[0], and images and
        // text from rateViews[0]; entry 1 follows the same pattern. Relies on evaluates and
        // rateViews having been set by showRateViews.
        commitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ArrayList<ShoppingCartItem> shoppingCartItems = order.getShoppingCartItems();
                ArrayList<OrderRate> orderRates = new ArrayList<>();
                for (int i = 0; i < shoppingCartItems.size(); i++) {
                    OrderRate orderRate = new OrderRate();
                    orderRate.setProductId(shoppingCartItems.get(i).getId());
                    orderRate.setSpecId(shoppingCartItems.get(i).getSelectSpecId());
                    orderRate.setEvaluateId(evaluates.get(i).getId());
                    // Any item with neither images nor text aborts the whole commit with a toast
                    // before a request is sent, so entries already built are dropped.
                    if (rateViews.get(i).getUploadImages().isEmpty() && rateViews.get(i).getRateContent().isEmpty()) {
                        showToast("请至少填写追加评价或上传一张图片");
                        return;
                    }
                    orderRate.setImages(rateViews.get(i).getUploadImages());
                    orderRate.setContent(rateViews.get(i).getRateContent());
                    orderRates.add(orderRate);
                }
                // The whole list travels as a single JSON string parameter.
                String rates = GsonManager.getGson().toJson(orderRates);
                OrderRateApis.rateSeller(order.id, rates, new ResponseCallbackImpl(BaseResponse.class) {
                    public void handleRateResponse(BaseResponse response) {
                        hideLoadingProgress();
                        if (response != null) {
                            if (response.isSucceeded()) {
                                showToast(R.string.operate_success);
                                // Raises OrderDetailActivity's static flag before closing, so that
                                // screen can tell a rating was submitted.
                                OrderDetailActivity.isResult = true;
                                finish();
                            } else {
                                showToast(response.serverMsg);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable, int errorNo) {
                        hideLoadingProgress();
                        showToast(R.string.operate_failed);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleRateResponse((BaseResponse) response);
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return RateSellerSecondActivity.this;
                    }
                });

            }
        });
    }

    /**
     * Builds one view per evaluate, passing its index. Views after the first get px20 added on top
     * of their existing top margin. The margin change follows addView because the layout params
     * are read from the view only after it has been added to the container.
     */
    private void showRateViews() {
        scrollView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        commitButton.setVisibility(View.VISIBLE);
        rateViews = new ArrayList<>();
        for (int i = 0; i < evaluates.size(); i++) {
            RateCommitSecondView view = new RateCommitSecondView(this, i);
            rateViews.add(view);
            container.addView(view);
            if (i != 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.topMargin = layoutParams.topMargin + getResources().getDimensionPixelSize(R.dimen.px20);
            }
            view.setData(evaluates.get(i));
        }
    }


    /**
     * Hides the content and the commit button and shows the error view, whose refresh calls
     * loadEvaluates again.
     */
    private void showErrorState() {
        scrollView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.GONE);
    }



    /**
     * Stores the order under the "order" key that readOrderFromBundle reads.
     */
    public static void startActivity(Context ctx, Order order) {
        Intent intent = new Intent(ctx, RateSellerSecondActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes the result to the rate view chosen by the latest IndexEvent.
        rateViews.get(currentIndex).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_seller_second);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        initListeners();
        // Loading starts only after the views and listeners exist, because its callbacks touch
        // them.
        readOrderFromBundle(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, the same thread that runs onActivityResult reading
     * currentIndex.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHandle(IndexEvent event) {
        currentIndex = event.getIndex();
    }
}
