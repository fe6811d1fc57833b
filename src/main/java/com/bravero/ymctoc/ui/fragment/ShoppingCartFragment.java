package com.bravero.ymctoc.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.ShoppingCartApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.ShoppingCartGroupsResult;
import com.bravero.ymctoc.net.model.ShoppingCartGroup;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.receiver.LocalBcManager;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.MessageActivity;
import com.bravero.ymctoc.ui.adapter.ShoppingCartExpandAdapter;
import com.bravero.ymctoc.ui.util.MsgCounterHelper;
import com.bravero.ymctoc.ui.widget.MsgTextView;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.ShoppingCartUnAvailableProductView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymctoc.utility.shoppingcart.OnShoppingCartChangeListener;
import com.bravero.ymctoc.utility.shoppingcart.ShoppingCartBiz;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.TextUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart screen. It shows one expandable group per seller, a coupon header, a footer of
 * unavailable items and a toggle between normal and edit mode.
 */
public class ShoppingCartFragment extends Base2Fragment implements NetErrorView.OnNetWorkErrorRefreshListener {

    private YmTitleBar titleBar;
    private PtrClassicFrameLayout refreshFrame;
    private ExpandableListView listView;
    private ImageView selectAllIcon;
    private TextView selectAllText;
    private TextView settleText;
    private TextView countMoneyText;
    private View emptyView;
    private NetErrorView netErrorView;
    private ShoppingCartExpandAdapter adapter;
    private List<ShoppingCartGroup> groups = new ArrayList<>();
    private MsgTextView unreadCountView;
    private boolean isEditing = false;
    private View bottomBar;
    private View couponHeadView;
    private TextView couponText;
    private ShoppingCartUnAvailableProductView unAvailableView;
    private View normalStatusView;
    private View editStatusView;
    private TextView delAllText;
    private TextView moveFavText;
    private TextView goHomeText;
    private boolean showBackButton;
    private boolean isEmptyState = false;
    private ArrayList<ShoppingCartItem> unAvailableItems;

    private BroadcastReceiver msgCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UnReadMsgCount unReadMsgCount = (UnReadMsgCount) intent.getSerializableExtra("msg_count");
            // Only a logged-in user with a positive count updates the stored count. A zero count
            // does not clear the stored count through this path.
            if (LoginUserManager.getInstance().isLogin() && unReadMsgCount != null && unReadMsgCount.totalCount() > 0) {
                YmApp.getInstance().setUnReadMsgCount(unReadMsgCount);
                updateUnReadCount();
            }
        }
    };

    // Carries the group and item selection over from the previously loaded groups
    private void restoreSelection(ArrayList<ShoppingCartGroup> newGroups) {
        // Groups are matched by seller id. The loop must run while `groups` still holds the
        // previous load, before handleResult reassigns it.
        for (ShoppingCartGroup newGroup : newGroups) {
            for (ShoppingCartGroup group : groups) {
                if (newGroup.getSeller().getId().equals(group.getSeller().getId())) {
                    newGroup.setIsGroupSelected(group.isGroupSelected());

                    for (ShoppingCartItem item : newGroup.getShoppingCartItems()) {
                        for (ShoppingCartItem shoppingCartItem : group.getShoppingCartItems()) {
                            // An item matches by its selected spec id when that id is non-empty,
                            // otherwise by item id. If several old items match, the last one
                            // decides the selection.
                            if ((!TextUtils.isEmpty(shoppingCartItem.getSelectSpecId()) && shoppingCartItem.getSelectSpecId().equals(item.getSelectSpecId())) || shoppingCartItem.getId().equals(item.getId())) {
                                item.isSelected = shoppingCartItem.isSelected;
                            }
                        }
                    }

                    // A matched old group is removed so later new groups do not match it again.
                    // The break right after the remove ends the inner loop, so the list is never
                    // iterated after being changed.
                    groups.remove(group);
                    break;
                }
            }
        }
    }

    private void showCoupon(String couponString) {
        // A null or empty coupon string hides the header entirely.
        if (android.text.TextUtils.isEmpty(couponString)) {
            couponHeadView.setVisibility(View.GONE);
        } else {
            couponHeadView.setVisibility(View.VISIBLE);
            couponText.setText(couponString);
        }
    }

    /**
     * couponHeadView is created here and must exist before setupAdapter attaches a click listener
     * to it.
     */
    private void addHeadView() {
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.headview_shopping_cart, null);
        listView.addHeaderView(headView);
        couponHeadView = headView.findViewById(R.id.rl_head_view);
        couponText = (TextView) headView.findViewById(R.id.tv_coupon);
    }

    private void addFootView() {
        View footView = LayoutInflater.from(mActivity).inflate(R.layout.footview_shopping_cart, null);
        listView.addFooterView(footView);
        unAvailableView = (ShoppingCartUnAvailableProductView) footView.findViewById(R.id.view_un_available);
    }

    /**
     * Edit mode swaps the bottom bar and makes the coupon header unclickable. In the empty state
     * the title's second button gets 0 instead of "edit" or "finish".
     */
    private void updateEditState() {
        if (isEditing) {
            normalStatusView.setVisibility(View.GONE);
            editStatusView.setVisibility(View.VISIBLE);
            couponHeadView.setClickable(false);
        } else {
            normalStatusView.setVisibility(View.VISIBLE);
            editStatusView.setVisibility(View.GONE);
            couponHeadView.setClickable(true);
        }

        adapter.setIsEdit(isEditing);
        unAvailableView.setIsEdit(isEditing);

        if (isEmptyState) {
            titleBar.setRightSecondText(0);
        } else {
            titleBar.setRightSecondText(isEditing ? R.string.finish : R.string.editor);
        }
    }

    /**
     * The argument key must match the one read in processLogic.
     */
    public static ShoppingCartFragment newInstance(boolean showBackButton) {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_back_button_key", showBackButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupAdapter() {
        adapter = new ShoppingCartExpandAdapter(mActivity);
        listView.setAdapter(adapter);
        adapter.setOnShoppingCartChangeListener(new OnShoppingCartChangeListener() {
            @Override
            public void onDataChange(String ids, String countMoney, String countGoods) {
                String title = getResources().getString(R.string.shoppingcart);

                // The empty page shows only when no goods are counted and there are no unavailable
                // items either. The goods count is compared as the string "0".
                if (android.text.TextUtils.equals("0", countGoods) && (unAvailableItems == null || unAvailableItems.isEmpty())) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                }

                String settlementString = String.format(getResources().getString(R.string.count_goods), ids);

                RichTextUtils.setPriceTextSpannable(countMoneyText, countMoney, R.style.Font24Red, R.style.Font36Red,R.style.Font24Red);
                settleText.setText(settlementString);

                titleBar.setTitle(title);

                updateSelectAllState();
            }

            @Override
            public void onSelectItem(boolean isSelect) {
                ShoppingCartBiz.checkItem(isSelect, selectAllIcon);
            }
        });
        adapter.setOnRequestFinishedListener(new ShoppingCartExpandAdapter.OnRequestFinishedListener() {
            @Override
            public void onRequestFinished(BaseResponse response) {
                onRefresh();
            }
        });

        // The bottom-bar buttons, select-all and the coupon header get listeners only when the
        // adapter provides one. Otherwise they stay inert.
        if (adapter.getAdapterListener() != null) {
            selectAllIcon.setOnClickListener(adapter.getAdapterListener());
            selectAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text forwards to the icon so both share one click handler.
                    selectAllIcon.performClick();
                }
            });
            settleText.setOnClickListener(adapter.getAdapterListener());
            couponHeadView.setOnClickListener(adapter.getAdapterListener());
            delAllText.setOnClickListener(adapter.getAdapterListener());
            moveFavText.setOnClickListener(adapter.getAdapterListener());
            goHomeText.setOnClickListener(adapter.getAdapterListener());
        }

        listView.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups cannot collapse. They are all expanded
        // after each load.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void loadCartItems() {
        ShoppingCartApis.getShoppingCartItems(new ResponseCallbackImpl<ShoppingCartGroupsResult>() {
            @Override
            public void onSuccess(ShoppingCartGroupsResult data) {
                handleResult(data);
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                // A failed load replaces the list with the network error view until the user
                // retries.
                refreshFrame.refreshComplete();
                mActivity.hideLoadingProgress();
                showNetErrorView();
            }

            public void handleResult(ShoppingCartGroupsResult result) {
                refreshFrame.refreshComplete();
                mActivity.hideLoadingProgress();
                // A null result only stops the refresh and progress indicators and leaves the
                // current data on screen.
                if (result == null) {
                    return;
                }
                if (result.isSucceeded()) {

                    restoreSelection(result.getShoppingCartGroups());

                    groups = result.getShoppingCartGroups();
                    unAvailableItems = result.getUnAvailableItems();

                    showCoupon(result.getCouponInfo());
                    showCartData();
                    // Every successful load leaves edit mode.
                    resetEditState();
                }
            }

            @Override
            public Object getContextOrFragment() {
                return mActivity;
            }
        });
    }

    /**
     * A null group list becomes an empty list, so the adapter and expandAllGroups never see null.
     * A cart with no groups but some unavailable items still shows the list, so the footer stays
     * visible.
     */
    private void showCartData() {
        isEmptyState = false;
        if (groups == null || groups.isEmpty()) {
            groups = new ArrayList<>();
            if (unAvailableItems == null || unAvailableItems.isEmpty()) {
                isEmptyState = true;
                showEmpty(isEmptyState);
                adapter.setList(groups);
                adapter.notifyDataSetChanged();
                // Returns before unAvailableView.setData, so the footer keeps its last data. It is
                // not visible because the list is hidden.
                return;
            }
        }
        showEmpty(isEmptyState);
        adapter.setList(groups);
        adapter.notifyDataSetChanged();
        unAvailableView.setData(unAvailableItems);
        expandAllGroups();
    }

    private void resetEditState() {
        isEditing = false;
        updateSelectAllState();
        updateEditState();
    }

    /**
     * With no groups, select-all is unchecked and disabled so it cannot select nothing.
     */
    private void updateSelectAllState() {
        if (groups != null && !groups.isEmpty()) {
            selectAllIcon.setClickable(true);
        } else {
            ShoppingCartBiz.checkItem(false, selectAllIcon);
            selectAllIcon.setClickable(false);
        }
    }

    /**
     * Runs after notifyDataSetChanged so that every group index already exists in the list.
     */
    private void expandAllGroups() {
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    private void updateUnReadCount() {
        unreadCountView.setUnReadCount(MsgCounterHelper.getStrUnReadCount(YmApp.getInstance().getUnReadMsgCount()), MsgTextView.TipColorType.RED);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_shopping_cart);
        titleBar = getViewById(R.id.title_bar);
        titleBar.setRightSecondText(0);
        unreadCountView = getViewById(R.id.tv_unread_count);
        refreshFrame = getViewById(R.id.rotate_header_web_view_frame);
        listView = getViewById(R.id.expandable_list);
        selectAllIcon = getViewById(R.id.iv_select_all);
        selectAllText = getViewById(R.id.tv_select_all);
        settleText = getViewById(R.id.tv_settle);
        countMoneyText = getViewById(R.id.tv_count_money);
        emptyView = getViewById(R.id.rl_shopping_cart_empty);
        netErrorView = getViewById(R.id.network_error_view);
        bottomBar = getViewById(R.id.rl_bottom_bar);

        normalStatusView = getViewById(R.id.ll_normal_status);
        editStatusView = getViewById(R.id.ll_edit_status);

        delAllText = getViewById(R.id.tv_del_all);
        moveFavText = getViewById(R.id.tv_move_fav);

        goHomeText = getViewById(R.id.tv_go_home);

        addHeadView();
        addFootView();
    }

    @Override
    public void onDestroy() {
        LocalBcManager.unregisterReceiver(msgCountReceiver);
        super.onDestroy();
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    public void onRefresh() {
        mActivity.showLoadingProgress();
        loadCartItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart and unread count load only for a logged-in user. Any progress shown beforehand
        // is hidden only by the load's callbacks.
        if (LoginUserManager.getInstance().isLogin()) {
            loadCartItems();
            updateUnReadCount();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBcManager.registerReceiver(msgCountReceiver, new IntentFilter(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME));
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Missing arguments mean no back button and no "go home" link.
        showBackButton = bundle != null && bundle.getBoolean("show_back_button_key", false);

        setupAdapter();

        if (showBackButton) {
            mActivity.showLoadingProgress();

            goHomeText.setVisibility(View.VISIBLE);
            titleBar.setLeftVisiable(View.VISIBLE);
        } else {
            goHomeText.setVisibility(View.GONE);
            titleBar.setLeftVisiable(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!LoginUserManager.getInstance().isLogin()){
                    LogonActivity.startActivityForResult(getActivity(), 10010, 5);
                }else {
                    MessageActivity.startActivity(mActivity, true);
                }
            }
        });
        titleBar.setRightSecondBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching mode updates only the display. The cart is not reloaded.
                isEditing = !isEditing;
                updateEditState();
            }
        });
        netErrorView.setOnNetWorkErrorRefreshListener(this);
        refreshFrame.setLastUpdateTimeRelateObject(this);
        refreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is blocked while editing, since a reload would reset edit mode.
                return isEditing ? false : PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout refreshView) {
                mActivity.showLoadingProgress();
                loadCartItems();
            }
        });
    }

    public void showEmpty(boolean isEmpty) {
        if (isEmpty) {
            refreshFrame.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            // The non-empty branch does not restore the second title button. updateEditState sets
            // it again.
            titleBar.setRightSecondText(0);
        } else {
            refreshFrame.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * The error view hides the list, empty view and bottom bar, and also the edit button.
     */
    public void showNetErrorView() {
        refreshFrame.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        titleBar.setRightSecondText(0);
    }
}
