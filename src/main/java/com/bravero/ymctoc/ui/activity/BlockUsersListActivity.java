/*
 * Shows a paged, pull-to-refresh list of the users the current user has blocked, and lets each one
 * be unblocked. onCreate wires up the title bar, adapter and refresh listener, then loads the
 * first page. loadBlockUsers requests pages by offset and pageSize, and either replaces or appends
 * to the shared users list that BlockUserAdapter renders. Scrolling near the end calls onPreLoad,
 * which uses the loading flag to keep scroll events from starting overlapping requests. A
 * confirmed unblock removes the user locally and updates the title count, and a failed first page
 * shows a full-height reload footer.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.BlockedUsersResult;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

public class BlockUsersListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private YmTitleBar titleBar4;
    private PullToRefreshListView listView;
    private BlockUsersListActivity.BlockUserAdapter adapter;
    /**
     * Start index of the next page to request. A refresh resets it to 0, and it advances by
     * pageSize only when a page comes back with users.
     */
    private int offset = 0;
    private int pageSize = 20;
    private ArrayList<BaseUser> users = new ArrayList<BaseUser>();
    private View footerView;
    private View emptyView;
    /**
     * With 0, preloading is considered as soon as the first visible row is past index 0.
     */
    private int minScrollIndex = 0; //最小预加载滚动位置
    /**
     * onCreate sets this to 8, which is below the page size of 20.
     */
    private int preloadDistance = 0; // 预加载距离，根据每页的大小指定(注意不能超过每页的大小)
    /**
     * Set by onPreLoad. Cleared when a page with users arrives or when the request fails.
     */
    private boolean loading = false;

    private void setPreloadDistance(int preloadDistance) {
        this.preloadDistance = preloadDistance;
    }

    /**
     * Sends an UNBLOCK request. The local list and the title change only after the server reports
     * success.
     */
    private void unblockUser(final BaseUser user){
        if(user == null) return;
        UserApis.blockUser(user.getId(), BaseUser.Block.UNBLOCK, new ResponseCallbackImpl(BaseResponse.class) {
            public void handleResponse(BaseResponse response) {
                if(response != null && response.isSucceeded()){
                    showToast(response.getServerMsg());
                    if(users != null && !users.isEmpty()){
                        // Removes the same instance that the row's click listener captured in
                        // getView.
                        users.remove(user);
                        adapter.notifyDataSetChanged();
                    }
                    // The size after removal drives both the switch to the empty view and the
                    // title count.
                    int size = users == null ? 0 : users.size();
                    if(size == 0){
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    updateTitle(size);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return BlockUsersListActivity.this;
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((BaseResponse) o);
            }

            @Override
            public void onFailed(Throwable e, int errorCode) {

            }
        });
    }

    /**
     * For example, a size of 3 gives the blocked_users string followed by "(3)". A size of 0 or
     * less shows the plain string.
     */
    private void updateTitle(int size){
        if (size > 0) {
            titleBar4.setTitle(getString(R.string.blocked_users) + "(" + size + ")");
        } else {
            titleBar4.setTitle(R.string.blocked_users);
        }
    }

    /**
     * When isRefresh is true, it shows progress, restarts from offset 0, and replaces the rows
     * once a non-empty page arrives. When false, it appends the next page at the current offset.
     */
    private void loadBlockUsers(final boolean isRefresh){
        if(isRefresh){
            showLoadingProgress();
            offset = 0;
        }
        UserApis.getBlockUsersList(offset, pageSize, new ResponseCallbackImpl(BlockedUsersResult.class) {
            public void handleBlockedUsers(BlockedUsersResult result) {

                // The spinner and the pull indicator are stopped before the result check, so they
                // stop even when the result is discarded.
                hideLoadingProgress();
                listView.onRefreshComplete();
                if(result == null || !result.isSucceeded()) return;

                // A count of at least two is treated as meaning the reload footer from onFailed is
                // attached. It is removed on any successful response.
                if (((ListView) listView.getRefreshableView()).getFooterViewsCount() >= 2 && footerView != null) {
                    ((ListView) listView.getRefreshableView()).removeFooterView(footerView);
                }

                // The title shows the server's total count, not the number of rows loaded so far.
                updateTitle(result.getTotalCount());

                if (result.getBlockedUserList() != null && result.getBlockedUserList().size() > 0) {
                    // Advances by a full page even if fewer rows came back, for example from 20 to
                    // 40.
                    offset += pageSize;
                    listView.setVisibility(View.VISIBLE);
                    loading = false;
                    // Clearing here, rather than before the request, keeps the old rows on screen
                    // until their replacements arrive.
                    if(isRefresh){
                        users.clear();
                    }
                    users.addAll(result.getBlockedUserList());
                    adapter.notifyDataSetChanged();
                } else if (isRefresh) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return BlockUsersListActivity.this;
            }

            @Override
            public void onSuccess(Object o) {
                handleBlockedUsers((BlockedUsersResult) o);
            }

            @Override
            public void onFailed(Throwable e, int errorCode) {
                hideLoadingProgress();
                loading = false;
                // On failure, the pull indicator is reset one second later instead of right away.
                YmApp.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();

                    }
                }, 1000);
                // Applies only when the first page fails and the reload footer is not yet
                // attached. It clears the rows and adds the footer.
                if (offset == 0 && ((ListView) listView.getRefreshableView()).getFooterViewsCount() < 2) {
                    users.clear();
                    adapter.notifyDataSetChanged();

                    if(footerView == null){
                        // The footer is inflated once and reused on later failures.
                        footerView = (LayoutInflater.from(BlockUsersListActivity.this)).inflate(R.layout.empty_refresh_layout, null);
                        // The footer height is the screen height minus header_footer_height, so
                        // the footer fills the list area.
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, DeviceInfoUtils.getScreenHeight(BlockUsersListActivity.this)-getResources().getDimensionPixelSize(R.dimen.header_footer_height));

                        footerView.setLayoutParams(layoutParams);

                        TextView emptyBtn = (TextView) footerView.findViewById(R.id.search_reload_button);
                        emptyBtn.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // Retrying counts as a refresh, so it starts again from offset 0
                                // with the progress indicator.
                                loadBlockUsers(true);
                            }
                        });

                    }

                    ((ListView) listView.getRefreshableView()).addFooterView(footerView);
                }

            }
        });
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context, BlockUsersListActivity.class);
        context.startActivity(intent);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_users_list);
        titleBar4 = (YmTitleBar)findViewById(R.id.title_bar);
        listView = (PullToRefreshListView) findViewById(R.id.block_list);
        emptyView = findViewById(R.id.rlEmptyContent);

        titleBar4.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar4.setLeftVisiable(View.VISIBLE);
        titleBar4.setRightVisible(View.VISIBLE);
        showRightMore(titleBar4);
        adapter = new BlockUsersListActivity.BlockUserAdapter();
        listView.setAdapter(adapter);
        // The first load starts before the scroll and refresh listeners are attached.
        loadBlockUsers(true);

        listView.setOnScrollListener(this);
        this.setPreloadDistance(8);
        // Pulling down reloads from the start. Pulling up appends the next page, without the
        // loading guard that onPreLoad uses.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBlockUsers(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBlockUsers(false);
            }
        });
	}

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        WebImageView avatarView;
        TextView nicknameView;
        TextView unblockButton;
    }

    class BlockUserAdapter extends BaseAdapter {

        public BaseUser getUser(int position) {
            return users.get(position);
        }

        public int getCount() {
            return users.size();
        }

        public Object getItem(int position) {
            return getUser(position);
        }

        public long getItemId(int position) {
            // Row ids are positions, so they change when a user is removed.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BlockUsersListActivity.this).inflate(R.layout.block_user_list_item, null);
                holder.avatarView = (WebImageView) convertView.findViewById(R.id.iv_avatar);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.unblockButton = (TextView) convertView.findViewById(R.id.tv_unblock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BaseUser user = getUser(position);
            // Loads the avatar as a circle, with the default avatar shown as the placeholder.
            holder.avatarView.setImageUrl(user.avatar.getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            holder.nicknameView.setText(user.getNickname());
            // The listener is replaced on every bind so that a recycled row unblocks the user it
            // currently shows.
            holder.unblockButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    YmAnalysisUtils.customEventWithLable(BlockUsersListActivity.this,"85", "设置取消屏蔽");
                    unblockUser(user);
                }
            });
            return convertView;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts the rows below the visible window. For example, with 40 total, first 15 and 10
        // visible, the count is 15, which is above 8, so nothing happens. With first 23, the count
        // is 7, so a preload starts.
        int minLastIndex = totalItemCount - (firstVisibleItem + visibleItemCount);
        if (minScrollIndex < firstVisibleItem) {
            // A count of 0, meaning the last row is visible, does not trigger a load.
            if (minLastIndex > 0 && minLastIndex <= preloadDistance) {
                onPreLoad();
            }
        }
    }

    public void onPreLoad() {
        // Only one scroll-triggered load runs at a time, because the flag stays set until
        // loadBlockUsers clears it.
        if (!loading) {
            loading = true;
            loadBlockUsers(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any popup window the title bar is showing once the activity is destroyed.
        titleBar4.dismissPopWindow();
    }
}
