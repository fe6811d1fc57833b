/*
 * Shows one list of buyer or seller orders for one order state, loading them from OrderApis in
 * pages of 10 and handing them to OrderListAdapter. onCreate reads the arguments, onCreateView may
 * add a pay bar, and onViewCreated builds the adapter and starts the first load. Pull-down reloads
 * from offset 0, while pull-up passes the current item count as the offset and appends the
 * results. EventBus order events, the adapter's request callback and the static
 * OrderDetailActivity.isResult flag each trigger a reload after orders change elsewhere.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.OrderEvent;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.net.http.response.OrdersResult;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.BaseTabhostActivity;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.activity.OrderDetailActivity;
import com.bravero.ymctoc.ui.adapter.OrderListAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单列表
 */
public class OrderListFragment extends BaseListFragment implements OrderListAdapter.RequestListener {
    /**
     * Read from the "order_state" argument and passed unchanged to the list API; it stays null
     * when no arguments were given.
     */
    private Order.OrderState orderState;
    /**
     * 0 loads the buyer list and any other value loads the seller list; it stays 0 if arguments or
     * the key are missing.
     */
    private int orderType;
    private OrderListAdapter adapter;
    private LinearLayout bottomView;
    // 区分是买家还是卖家
    private boolean buyerMode = false;
    /**
     * Set by setRequest and onResume so the next non-null response jumps back to the first row,
     * then cleared there.
     */
    private boolean scrollToTop=false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a second registration of the same subscriber, and onViewCreated
        // registers too, so both places check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Bundle args = getArguments();
        if (args != null) {
            orderType = args.getInt("order_type");
            orderState = (Order.OrderState) args.getSerializable("order_state");
        }
        buyerMode = orderType == 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the base list layout's root is a RelativeLayout that contains bottom_view.
        RelativeLayout list = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        // bottomView is assigned only in this buyer ready-to-pay case, and every later use repeats
        // the same check before touching it.
        if(orderState == Order.OrderState.READY_TO_PAY && buyerMode){
            // 底部布置待付款的按钮
            bottomView = (LinearLayout) list.findViewById(R.id.bottom_view);
            RelativeLayout payBottomView = (RelativeLayout) inflater.inflate(R.layout.merge_order_pay, list, false);
            bottomView.addView(payBottomView);
            bottomView.setVisibility(View.VISIBLE);
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static flag so a leftover true cannot make the next instance reload in
        // onResume.
        OrderDetailActivity.isResult = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration is undone with the view, which is why onViewCreated registers again when
        // the view is rebuilt.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
        loadOrders(true);
    }

    @Override
    public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
        loadOrders(false);
    }

    @Subscribe
    public void onMessageOrderEvent(OrderEvent orderEvent) {
        // An event carrying an order updates that order through the adapter's own overload, and
        // any other event reloads the whole list.
        if (orderEvent != null && orderEvent.order != null) {
            adapter.notifyDataSetChanged(orderEvent.order);
        } else {
            loadOrders(true);
        }
    }

    /**
     * 由其他页面跳转回来后，若需要则刷新一次页面
     */
    @Override
    public void onResume() {
        super.onResume();
        // The static flag is a Boolean that may be null, so it is null-checked before unboxing; it
        // is reset to false after one reload.
        if(OrderDetailActivity.isResult != null && OrderDetailActivity.isResult){
            scrollToTop=true;
            loadOrders(true);
            OrderDetailActivity.isResult = false;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
        // orderType == 0 is the same test as buyerMode.
        adapter = new OrderListAdapter(getActivity(), orderType == 0);
        if(orderState == Order.OrderState.READY_TO_PAY && buyerMode){
            // 底部布置待付款的按钮
            adapter.setPayBottomView(bottomView);
        }
        getListView().setAdapter(adapter);
        getListView().getRefreshableView().setBackgroundColor(getResources().getColor(R.color.c_f5));
        setListDevideLine(R.color.common_divide_line, 0);
        adapter.setRequestListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadOrders(true);
    }

    @Override
    public void setRequest() {
        scrollToTop=true;
        loadOrders(true);
    }

    /**根据加载动作，传送不同的操作类型，更新页面*/
    private void loadOrders(final boolean refresh) {
        // The blocking spinner appears only when refreshing an empty list, because pulling a
        // filled list already shows its own indicator.
        if (refresh && adapter.getCount() == 0 && getActivity() != null) {
            ((BaseActivity) getActivity()).showLoadingProgress();
        }
        // Offset example: with 20 orders loaded, a pull-up sends "20" and asks for the next 10,
        // while a refresh always sends "0".
        String sinceIdStr = "0";
        if (!refresh) {
            sinceIdStr = String.valueOf(adapter.getData().size());
        }

        ResponseCallbackImpl callback = new ResponseCallbackImpl(OrdersResult.class) {
            @Override
            public Object getContextOrFragment() {
                return OrderListFragment.this;
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoadingProgress();
                }
                // A failed request ends the spinner and the refresh state but keeps the current
                // data.
                getListView().onRefreshComplete();
            }

            @Override
            public void onSuccess(Object response) {
                OrdersResult result = (OrdersResult) response;
                handleOrders(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after success and failure alike, so an empty list also gets its empty
                // view when the request fails.
                if(adapter.getData().size() == 0){
                    getListView().setEmptyView(createEmptyView());
                }
            }

            public void handleOrders(OrdersResult result) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoadingProgress();
                }
                getListView().onRefreshComplete();
                if (result != null) {
                    if (result.isSucceeded()) {
                        if (refresh) {
                            // Only a refresh replaces the data, and a pull-up appends to it.
                            adapter.getData().clear();
                        }
                        if(result.getOrders() != null){
                            adapter.getData().addAll(result.getOrders());
                        }
                        // When the list is empty, the buyer pay bar is hidden so only the empty
                        // view shows.
                        if(adapter.getData().size() == 0){
                            getListView().setEmptyView(createEmptyView());
                            if(orderState == Order.OrderState.READY_TO_PAY && buyerMode){
                                // 隐藏底部的view，显示暂无数据
                                bottomView.setVisibility(View.GONE);
                            }
                        }

                        adapter.notifyDataSetChanged();

                        // The counts go to the host tab activity's bubbles in the order all, pay,
                        // send, receive, and the "all" slot always gets 0.
                        int[] nums = new int[4];
                        // 全部
                        nums[0] = 0;
                        // 待付款
                        nums[1] = result.getWaitingPayOrderNum();
                        // 待发货
                        nums[2] = result.getWaitingSendNum();
                        // 待收货
                        nums[3] = result.getWaitingReceiveOrderNum();
                        ((BaseTabhostActivity)getActivity()).refreshBubbles(nums);
                    } else {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(result.serverMsg);
                        }
                    }
                    // The scroll runs for any non-null result, even one the server marks as
                    // failed.
                    if(scrollToTop){
                        getListView().getRefreshableView().setSelection(0);
                        scrollToTop=false;
                    }
                }// end if result !=null
            }//end void handleOrders(OrdersResult result)
        };
        // Both APIs take the state, the offset string and a page size of 10.
        if (orderType == 0) {
            OrderApis.getBuyOrderList(orderState, sinceIdStr, 10, callback);
        } else {
            OrderApis.getSellOrderList(orderState, sinceIdStr, 10, callback);
        }
    }

    /**
     * Returns null when the fragment has no activity, and setEmptyView then receives that null.
     */
    private View createEmptyView() {
        View emptyView = null;
        if (getActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated without a parent because setEmptyView attaches it to the list.
            emptyView = inflater.inflate(R.layout.view_list_empty, null);
            TextView empty_title = (TextView) emptyView.findViewById(R.id.list_empty);
            TextView empty_hint = (TextView) emptyView.findViewById(R.id.list_empty1);
            TextView empty_btn = (TextView) emptyView.findViewById(R.id.list_empty_btn);
            // Buyers get a button leading to the home tab of MainActivity, and sellers get text
            // only with the button hidden.
            if(buyerMode){
                empty_title.setText("您还没有猎到的物品");
                empty_hint.setText("快去寻找你感兴趣的物品吧");
                empty_btn.setVisibility(View.VISIBLE);
                empty_btn.setText("去首页看看");
                empty_btn.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        // 跳转的首页
                        LogonActivity.from = 0;
                        MainActivity.startActivity(getActivity(), 0);
                    }
                });
            }else{
                empty_title.setText("您发布的商品还没有被人猎趣");
                empty_hint.setText("快去发布更多物品吧");
                empty_btn.setVisibility(View.GONE);
            }
        }
        return emptyView;
    }
}
