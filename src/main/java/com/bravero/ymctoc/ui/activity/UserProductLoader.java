/*
 * Loads one user's published goods page by page into a HotAdapter shown in a pull-to-refresh list,
 * for UserProfileActivity. setData must run first: it stores the context, list and user id,
 * creates the adapter and starts the first load. Later pages come through loadMore. The loading
 * flag keeps requests from overlapping, and hasMore stops paging after a short page. The context
 * is cast to UserProfileActivity or BaseActivity throughout, so it must be one.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.UserOtherApis;
import com.bravero.ymctoc.net.http.response.GoodsToUserResult;
import com.bravero.ymctoc.ui.adapter.HotAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class UserProductLoader implements UserProfileActivity.Loader {

    private HotAdapter adapter;
    private String userId;
    private PullToRefreshListView listView;
    private int pageSize = 20;
    /**
     * Set when a request starts and cleared in onFinish; while true, loadData does nothing.
     */
    private boolean loading = false;
    private Context context;
    /**
     * Goes false for good once a page returns fewer than pageSize items; nothing in this class
     * sets it back.
     */
    private boolean hasMore = true;

    private void resetLoadState() {
        loading = false;
        ((UserProfileActivity)context).updateFooterViewState(false);
        // Only pulling from the bottom triggers the list's refresh gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    private void loadData(final boolean dl) {
        if (!loading) {
            loading = true;
            // The offset is computed from the number of items the adapter already holds, so each
            // call asks for the page after what is shown.
            UserOtherApis.requestPublishedGoods(pageSize, adapter.getCount() * 2, userId, new ResponseCallbackImpl<GoodsToUserResult>() {
                @Override
                public Object getContextOrFragment() {
                    return UserProductLoader.this;
                }

                @Override
                public void onSuccess(GoodsToUserResult goodsToUserResult) {
                    handleResult(goodsToUserResult);
                }

                @Override
                public void onFailed(Throwable cause, int errorCode) {
                    View container = null;
                    if (null == container) {
                        container = LayoutInflater.from(context).inflate(R.layout.search_error_layout, null);
                    }
                    // The reload button retries with dl false, so a failed retry never takes the
                    // first-load branch in handleResult.
                    TextView requestButton = (TextView) container.findViewById(R.id.search_reload_button);
                    requestButton.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            loadData(false);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Stops the list's refresh animation and hides progress. Clearing loading here
                    // is what lets the next loadMore run.
                    listView.onRefreshComplete();
                    ((UserProfileActivity) context).hideLoadingProgress();
                    loading = false;
                }

                public void handleResult(GoodsToUserResult result) {
                    ((BaseActivity) context).hideLoadingProgress();
                    if (result.isSucceeded() && result.goodsToUser != null) {
                        if (!result.goodsToUser.isEmpty()) {
                            adapter.addData(result.goodsToUser);
                            ((UserProfileActivity)context).updatePubBtn(UserProfileActivity.Type.PRODUCT, false, result.goodsToUser.size());;
                        }

                        // With pageSize 20, a reply of 7 items appends them, then marks the end
                        // and sets the footer state to true; a reply of exactly 20 keeps paging.
                        if (result.goodsToUser.size() < pageSize) {
                            hasMore = false;
                            ((UserProfileActivity)context).updateFooterViewState(true);
                        }
                    } else {
                        // Only the first load (dl true) reports an empty product count to the
                        // publish button when the request fails or returns no list.
                        if (dl) {
                            ((UserProfileActivity)context).updatePubBtn(UserProfileActivity.Type.PRODUCT, true, 0);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getListDataCount() {
        return adapter.getCount();
    }

    @Override
    public void loadMore() {
        // Skips the request once the end is reached or while a request is in flight; loadData
        // checks loading again.
        if (hasMore && !loading) {
            loadData(false);
        }
    }

    @Override
    public void setData(PullToRefreshListView listview, String useId, Context context) {
        this.context = context;
        listView = listview;
        this.userId = useId;
        // Resetting before the first load clears leftover loading state and footer state when the
        // loader is reused.
        resetLoadState();
        adapter = new HotAdapter(context);
        this.listView.setAdapter(adapter);
        ((BaseActivity) context).showLoadingProgress();
        loadData(true);
    }

}
