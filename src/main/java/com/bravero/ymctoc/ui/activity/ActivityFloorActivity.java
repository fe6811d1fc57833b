/*
 * Loads the floors of one activity page by id and shows them as a pull-to-refresh list with a
 * floating navigation tab strip. processLogic reads the intent extras and calls loadData, whose
 * callback flattens every floor into adapter rows through buildItems. Those helpers also rebuild
 * navigationItems, the tab data, pinnedPosition and navigationPositionMap, which the scroll code
 * reads. Each scroll event updates the back-to-top button and the strip's visibility, and selects
 * the tab matching the top row. Selecting a tab works the other way: it scrolls the list to that
 * tab's floor and sets skipNextScroll so that jump does not re-derive the tab.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.BannerAPi;
import com.bravero.ymctoc.net.http.response.ActivityFloorResult;
import com.bravero.ymctoc.net.model.ActivityFloor;
import com.bravero.ymctoc.net.model.ActivityNavigation;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.CouponTemplate;
import com.bravero.ymctoc.net.model.FloorTemplate;
import com.bravero.ymctoc.net.model.ShareInfo;
import com.bravero.ymctoc.ui.adapter.ActivityFloorAdapter;
import com.bravero.ymctoc.ui.model.ActivityItem;
import com.bravero.ymctoc.ui.model.NavigationItem;
import com.bravero.ymctoc.ui.model.NavigationTemplate;
import com.bravero.ymctoc.ui.model.ProductTwoColumn;
import com.bravero.ymctoc.ui.widget.CommonBottomFloatView;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.ui.widget.slidingtab.CommonTabLayout;
import com.bravero.ymctoc.ui.widget.slidingtab.CustomTabEntity;
import com.bravero.ymctoc.ui.widget.slidingtab.OnTabSelectListener;
import com.bravero.ymctoc.ui.widget.slidingtab.TabEntity;
import com.bravero.ymsdk.net.GsonManager;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityFloorActivity extends BaseNewActivity implements AbsListView.OnScrollListener, OnTabSelectListener {
    private NetErrorView netErrorView;
    private View contentLayout;
    private View emptyLayout;
    private TextView emptyText;
    private String activityId;
    private YmTitleBar titleBar;
    private PullToRefreshListView pullToRefreshList;
    private ActivityFloorAdapter adapter;
    private CommonBottomFloatView bottomFloatView;

    private ListView listView;
    private String activityName;
    private ShareInfo shareInfo;

    private CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
    /**
     * Tab last chosen by a tap, the back-to-top button or scroll sync; the sync methods compare
     * against it so the same tab is not selected twice.
     */
    private int currentNavigationIndex;
    /**
     * Adapter position of the navigation row, or -1 before one is known; updatePinnedHeader uses
     * it to keep the strip floating once that row has scrolled off above.
     */
    private int pinnedPosition = -1;

    /**
     * Tabs of the last floor that had navigation templates; addNavigationItems replaces this with
     * a new list that is shared with that floor's NavigationTemplate.
     */
    private ArrayList<NavigationItem> navigationItems = new ArrayList<NavigationItem>();
    /**
     * Maps an adapter row index, the first row of a tab's floor, to that tab's index; it is filled
     * by bindNavigationPositions and read by the scroll sync.
     */
    private Map<Integer, Integer> navigationPositionMap = new HashMap<Integer, Integer>();
    
    /**
     * 跳转到活动专场列表
     *
     * @param context
     * @param activityId
     */
    public static void startActivity(Context context, String activityId, String activityName) {
        Intent intent = new Intent(context, ActivityFloorActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("activity_name", activityName);
        context.startActivity(intent);
    }

    /**
     * 从推送的通知中进入
     * @param context
     * @param activityId
     * @param activityName
     * @param shareInfo
     */
    public static void startActivityFromPush(Context context, String activityId, String activityName, String shareInfo) {
        Intent intent = new Intent(context, ActivityFloorActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("activity_name", activityName);
        // Sent as a JSON string; processLogic parses it into ShareInfo with Gson.
        intent.putExtra("share_info", shareInfo);
        // Needed because starting an activity from a context that is not an activity requires a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final int UP_NAVIGATION_SWITCH_OFF_SET = 40;

    /**
     * lastFirstVisible and lastChildTop hold the first visible position and the first child's top
     * from an earlier scroll, which updateNavigationOnScroll compares against to tell the scroll
     * direction.
     */
    private int lastFirstVisible;
    private int lastChildTop;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_floor_activity);
        titleBar = (YmTitleBar) getView(R.id.title_bar);
        contentLayout = getView(R.id.rl_content);
        pullToRefreshList = (PullToRefreshListView) getView(R.id.list_view);
        netErrorView = (NetErrorView) getView(R.id.network_error_view);
        emptyLayout = getView(R.id.rl_empty);
        emptyText = (TextView) getView(R.id.tv_empty);
        bottomFloatView = (CommonBottomFloatView) getView(R.id.view_common_bottom_float);
        listView = pullToRefreshList.getRefreshableView();

        tabLayout = (CommonTabLayout) getView(R.id.navigation_view);
        // INVISIBLE rather than GONE keeps the strip laid out, so its height is available as an
        // offset to scrollToNavigation and the sync checks while it is hidden.
        tabLayout.setVisibility(View.INVISIBLE);
        
        showRightMore(titleBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 20012 goes to the adapter's coupon handling; every
        // other result goes to the base class.
        if(resultCode == RESULT_OK && requestCode == 20012){
            adapter.onClickCouponView();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateBackUpView(firstVisibleItem, visibleItemCount);
        updatePinnedHeader(firstVisibleItem);
        // Navigation sync is skipped once right after scrollToNavigation, so the jump's own scroll
        // event does not re-derive the tab that was just chosen.
        if (!skipNextScroll) {
            updateNavigationOnScroll(firstVisibleItem);
        } else {
            skipNextScroll = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onTabReselect(int position) {
        // Tapping the selected tab again still scrolls the list back to its floor.
        onTabSelect(position);
    }

    @Override
    public void onTabSelect(int position) {
        currentNavigationIndex = position;
        adapter.synchronousSwitchNavigation(position);
        scrollToNavigation(position);
    }

    @Override
    protected void processLogic() {
        activityId = getIntent().getStringExtra("activity_id");
        activityName = getIntent().getStringExtra("activity_name");

        String shareInfoJsonStr = getIntent().getStringExtra("share_info");
        if (!TextUtils.isEmpty(shareInfoJsonStr)) {
            shareInfo = GsonManager.getGson().fromJson(shareInfoJsonStr, ShareInfo.class);
        }

        // An empty or missing id ends the screen after a toast; no adapter is created and nothing
        // loads.
        if (TextUtils.isEmpty(activityId)) {
            showToast("活动ID不能为空");
            finish();
        } else {
            if (!TextUtils.isEmpty(activityName)) {
                titleBar.setTitle(activityName);
            }
            if (shareInfo != null) {
                titleBar.setRightSecondImage(R.drawable.activity_share);
                titleBar.setRightSecondBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareActivity.startActivity(ActivityFloorActivity.this, shareInfo);
                    }
                });
            }
            // An adapter exists from here on, before any data arrives; handleFloorResult swaps in
            // a new one for each non-empty result.
            adapter = new ActivityFloorAdapter(this);
            pullToRefreshList.setAdapter(adapter);
            // false marks the first load; pull-to-refresh and the error view's retry pass true.
            loadData(false);
        }
    }

    @Override
    protected void setListener() {
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tabLayout.setOnTabSelectListener(this);

        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView.setOnScrollListener(this);
        bottomFloatView.setOnClickBackUpViewListener(new CommonBottomFloatView.OnClickBackUpViewListener() {
            @Override
            public void onClickBackUpView() {
                // Cancels any touch in progress before jumping. Position 1 is the first adapter
                // row, because list positions here run one ahead of adapter positions, matching
                // the firstVisibleItem - 1 and selection + 1 used elsewhere.
                resetTouch();
                listView.setSelection(1);

                // Without navigation tabs, only the list jump happens.
                if (navigationItems == null || navigationItems.isEmpty())
                    return;
                currentNavigationIndex = 0;
                adapter.synchronousSwitchNavigation(currentNavigationIndex);

                tabLayout.setCurrentTab(currentNavigationIndex);
            }
        });
        netErrorView.setOnNetWorkErrorRefreshListener(new NetErrorView.OnNetWorkErrorRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
    }

    /**
     * Shows the back-to-top button once the last visible position passes 16. For example, first 10
     * with 7 visible gives 17 and shows it, while first 9 with 7 visible gives 16 and hides it.
     */
    private void updateBackUpView(int firstVisibleItem, int visibleItemCount) {
        int offsetY = firstVisibleItem + visibleItemCount;
        if (offsetY > 16) {
            bottomFloatView.showBackUpView();
        } else {
            bottomFloatView.hideBackUpView();
        }
    }

    /**
     * A higher first position than last time, or the same row moving up, means the content is
     * moving up and runs syncNavigationAbove. The opposite runs syncNavigationBelow.
     */
    private void updateNavigationOnScroll(int firstVisibleItem) {
        if (adapter == null)
            return;
        if (firstVisibleItem == 0)
            return;
        View topChild = listView.getChildAt(0);
        int top = topChild.getTop();
        int height = topChild.getHeight();
        if (firstVisibleItem != lastFirstVisible) {
            if (firstVisibleItem > lastFirstVisible) {
                syncNavigationAbove(height, top, firstVisibleItem);
            } else {
                syncNavigationBelow(height, top, firstVisibleItem);
            }
            lastChildTop = top;
        } else if (Math.abs(top - lastChildTop) >= 5) {
            if (top > lastChildTop) {
                syncNavigationBelow(height, top, firstVisibleItem);
            } else {
                syncNavigationAbove(height, top, firstVisibleItem);
            }
            lastChildTop = top;
        }
        lastFirstVisible = firstVisibleItem;
    }

    /**
     * Acts only when the top row's bottom edge lies within the strip height plus half the row
     * height. With row 400 and strip 100, a top of -150 gives 250, which is at most 300, so it
     * proceeds; a top of -50 gives 350 and it returns. The map is then queried with the list
     * position, and only a change of tab touches the adapter and the strip.
     */
    private void syncNavigationAbove(int height, int top, int firstVisibleItem) {
        if (height + top > tabLayout.getHeight() + height / 2 || navigationPositionMap.isEmpty())
            return;
        Integer navigationIndex = navigationPositionMap.get(firstVisibleItem);
        if (navigationIndex == null)
            return;
        if (currentNavigationIndex != navigationIndex) {
            adapter.synchronousSwitchNavigation(navigationIndex);
            tabLayout.setCurrentTab(navigationIndex);
            currentNavigationIndex = navigationIndex;
        }
    }

    /**
     * The check reduces to top > -stripHeight, so with a 100-pixel strip a top of -60 acts and a
     * top of -150 does not. A mapped row selects the tab before it, so tab 2 gives 1 and tab 0
     * stays 0.
     */
    private void syncNavigationBelow(int height, int top, int firstVisibleItem) {
        if (height + top > height - tabLayout.getHeight() && !navigationPositionMap.isEmpty()) {
            Integer navigationIndex = navigationPositionMap.get(firstVisibleItem);
            if (navigationIndex != null) {
                int index;
                if (navigationIndex > 0) {
                    index = navigationIndex - 1;
                } else {
                    index = navigationIndex;
                }
                if (index >= 0 && currentNavigationIndex != index) {
                    adapter.synchronousSwitchNavigation(index);
                    tabLayout.setCurrentTab(index);
                    currentNavigationIndex = index;
                }
            }
        }
    }

    /**
     * Works on adapter position firstVisibleItem - 1. The strip shows when the navigation row is
     * on top and partly scrolled off, and that row is recorded. On any other row, it shows only
     * below pinnedPosition, so it stays hidden above the navigation row and at the page top.
     */
    private void updatePinnedHeader(int firstVisibleItem) {
        if (adapter == null || firstVisibleItem - 1 < 0) {
            tabLayout.setVisibility(View.INVISIBLE);
            return;
        }
        if (adapter.isItemViewTypePinned(firstVisibleItem - 1)) {
            View view = listView.getChildAt(0);
            if (view.getTop() >= 0) {
                tabLayout.setVisibility(View.INVISIBLE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                pinnedPosition = firstVisibleItem - 1;
            }
        } else {
            tabLayout.setVisibility(View.INVISIBLE);
            if (pinnedPosition != -1 && firstVisibleItem - 1 > pinnedPosition) {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves the strip and the list to a tab without calling the adapter, unlike onTabSelect, and
     * leaves currentNavigationIndex unchanged.
     */
    public void synchronousSwitchNavigation(int navigationIndex) {
        tabLayout.setCurrentTab(navigationIndex);
        scrollToNavigation(navigationIndex);
    }

    /**
     * Only an index past the end is rejected. The + 1 turns the adapter position into a list
     * position, and the strip height as top offset puts the row just under the floating strip. For
     * example, navigation position 12 with a 100-pixel strip selects list position 13, 100 pixels
     * down.
     */
    private void scrollToNavigation(int navigationIndex) {
        if (navigationItems == null || navigationIndex >= navigationItems.size())
            return;
        resetTouch();
        NavigationItem activityNavigationItem = navigationItems.get(navigationIndex);
        int selection = activityNavigationItem.getNavigationPosition();
        listView.setSelectionFromTop(selection + 1, tabLayout.getHeight());
        skipNextScroll = true;
    }

    private void resetTouch() {
        // A synthetic ACTION_CANCEL at (0, 0) ends whatever gesture the list is tracking, so it
        // stops acting on the rest of that touch.
        listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    /**
     * Set by scrollToNavigation and cleared by the next onScroll call, which skips navigation
     * sync.
     */
    private boolean skipNextScroll;

    /**
     * The content, empty and error views are mutually exclusive; each show method makes one of
     * them visible and hides the other two.
     */
    public void showContentView() {
        netErrorView.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
    }

    private void showEmptyView(String msg) {
        netErrorView.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        // An empty server message keeps the layout's own text.
        if (!TextUtils.isEmpty(msg)) {
            emptyText.setText(msg);
        }
    }

    private void showErrorView() {
        netErrorView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
    }

    private void loadData(boolean isUserRefresh) {
        showLoadingProgress();
        BannerAPi.getActivityFloor(this, activityId, isUserRefresh, new ResponseCallbackImpl(ActivityFloorResult.class) {
            @Override
            public void onSuccess(Object object) {
                handleFloorResult((ActivityFloorResult) object);
            }

            @Override
            public void onFailed(Throwable e, int errorCode) {
                pullToRefreshList.onRefreshComplete();
                hideLoadingProgress();
                showErrorView();
            }

            public void handleFloorResult(ActivityFloorResult result) {
                hideLoadingProgress();
                pullToRefreshList.onRefreshComplete();
                // A null or unsuccessful result shows the error view, the same as a failed
                // request.
                if (result == null || !result.isSucceeded()) {
                    showErrorView();
                    return;
                }
                ArrayList<ActivityFloor> floorList = result.getFloorList();

                if (floorList != null && !floorList.isEmpty()) {
                    // buildItems also rebuilds the tabs, the positions and the map as a side
                    // effect, so they match the new rows before the adapter shows them.
                    List<ActivityItem> items = buildItems(floorList);
                    adapter = new ActivityFloorAdapter(ActivityFloorActivity.this);
                    pullToRefreshList.setAdapter(adapter);
                    adapter.setData(items);
                    showContentView();
                } else {
                    showEmptyView(result.getServerMsg());
                    // Clears the rows of the current adapter; the navigation fields from the last
                    // load are left as they were.
                    adapter.setData(null);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return ActivityFloorActivity.this;
            }
        });
    }

    /**
     * Rows follow the server order of floors, and within each floor come images, coupons, products
     * and then the navigation row. Positions are bound only once every row exists, because a tab
     * can point at a floor that comes later.
     */
    private List<ActivityItem> buildItems(ArrayList<ActivityFloor> floorList) {
        ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();
        if (floorList == null || floorList.isEmpty())
            return items;
        for (ActivityFloor activityFloor : floorList) {
            addImageItems(items, activityFloor);
            addCouponItems(items, activityFloor);
            addProductItems(items, activityFloor);
            addNavigationItems(items, activityFloor);
        }
        bindNavigationPositions(items);
        return items;
    }

    /**
     * The image, coupon and product adders each call this, so a floor with a visible title and
     * several non-null template lists gets a title row before each group.
     */
    private void addTitleItem(ArrayList<ActivityItem> items, ActivityFloor activityFloor) {
        if (activityFloor.isTitleVisible()) {
            ActivityItem titleItem = new ActivityItem();
            titleItem.setTitleTemplate(activityFloor);
            titleItem.setId(activityFloor.getId());
            items.add(titleItem);
        }
    }

    /**
     * Records the new row's adapter position in pinnedPosition and rebuilds the strip's tabs with
     * tab 0 selected. When several floors carry navigation templates, the last one processed wins.
     */
    private void addNavigationItems(ArrayList<ActivityItem> items, ActivityFloor activityFloor) {
        if (activityFloor.getNavigationTemplates() != null) {
            ActivityItem item = new ActivityItem();
            item.setId(activityFloor.getId());
            NavigationTemplate navigationTemplate = new NavigationTemplate();
            item.setNavigationTemplate(navigationTemplate);
            items.add(item);
            pinnedPosition = items.size() - 1;
            navigationItems = new ArrayList<NavigationItem>();
            navigationTemplate.setNavigationItems(navigationItems);
            for (ActivityNavigation activityNavigation : activityFloor.getNavigationTemplates()) {
                NavigationItem activityNavigationItem = new NavigationItem();
                activityNavigationItem.setActivityNavigation(activityNavigation);
                navigationItems.add(activityNavigationItem);
            }

            tabEntities.clear();
            for (int i = 0; i < navigationItems.size(); i++) {
                NavigationItem activityNavigationItem = navigationItems.get(i);
                tabEntities.add(new TabEntity(activityNavigationItem.getActivityNavigation().getName(), R.drawable.icon_red_navigation, 0));
            }
            tabLayout.setTabData(tabEntities);
            tabLayout.setCurrentTab(0);
        }
    }

    /**
     * Example: with rows [title A, image A, navigation, product B] and a tab for floor B, that tab
     * gets position 3 and the map entry 3 to 0. When two tabs resolve to the same row, the later
     * tab overwrites the map entry.
     */
    private void bindNavigationPositions(ArrayList<ActivityItem> items) {
        if (navigationItems == null || navigationItems.isEmpty())
            return;
        navigationPositionMap.clear();
        for (int i = 0; i < navigationItems.size(); i++) {
            NavigationItem activityNavigationItem = navigationItems.get(i);
            int index = indexOfItemById(items, activityNavigationItem.getActivityNavigation().getFloorId());
            activityNavigationItem.setNavigationPosition(index);
            navigationPositionMap.put(index, i);
        }
    }

    private int indexOfItemById(ArrayList<ActivityItem> items, String floorId) {
        for (int i = 0; i < items.size(); i++) {
            ActivityItem item = items.get(i);
            if (floorId.equals(item.getId())) {
                return i;
            }
        }
        // No match returns 0, so a tab whose floor has no rows points at the first row.
        return 0;
    }

    private void addImageItems(ArrayList<ActivityItem> items, ActivityFloor activityFloor) {
        if (activityFloor.getImageTemplates() == null)
            return;
        addTitleItem(items, activityFloor);
        for (FloorTemplate imageItem : activityFloor.getImageTemplates()) {
            ActivityItem item = new ActivityItem();
            item.setId(activityFloor.getId());
            item.setFloorTemplate(imageItem);
            items.add(item);
        }
    }

    private void addCouponItems(ArrayList<ActivityItem> items, ActivityFloor activityFloor) {
        if (activityFloor.getCouponTemplates() == null)
            return;
        addTitleItem(items, activityFloor);
        for (CouponTemplate couponTemplate : activityFloor.getCouponTemplates()) {
            ActivityItem item = new ActivityItem();
            item.setId(activityFloor.getId());
            item.setCouponTemplate(couponTemplate);
            items.add(item);
        }
    }

    /**
     * Packs products into two-column rows, starting a new row at every even count. Five products
     * give three rows, and the last row holds only products[0].
     */
    private void addProductItems(ArrayList<ActivityItem> items, ActivityFloor activityFloor) {
        if (activityFloor.getProductTemplates() == null)
            return;
        addTitleItem(items, activityFloor);
        int index = 0;
        ProductTwoColumn productTwoColumn = null;
        for (BaseProduct baseProduct : activityFloor.getProductTemplates()) {
            if (index == 0) {
                productTwoColumn = new ProductTwoColumn();
                ActivityItem item = new ActivityItem();
                item.setId(activityFloor.getId());
                item.setProductTwoColumn(productTwoColumn);
                items.add(item);
            }
            productTwoColumn.products[index++] = baseProduct;
            if (index >= 2)
                index = 0;
        }
    }
}
