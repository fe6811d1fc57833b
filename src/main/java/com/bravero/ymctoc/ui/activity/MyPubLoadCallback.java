/*
 * Handles one page of the user's products for PublicTopicMuPub. On success it rebuilds or extends
 * the activity's shared products list, moves the activity's page value and pushes the list into
 * its adapter. At finish it ends the pull-to-refresh spinner.
 */
package com.bravero.ymctoc.ui.activity;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.http.response.MypubResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

/**
 * The user's products to pick one for a product topic: a refresh replaces the list, otherwise the
 * page is appended; page then points past the products held.
 */
class MyPubLoadCallback extends ResponseCallbackImpl<MypubResult> {

    private final PublicTopicMuPub activity;
    private final boolean isRefresh;

    MyPubLoadCallback(PublicTopicMuPub activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(MypubResult result) {
        // A null or failed result leaves the list and page untouched.
        if (result == null || !result.isSucceeded()) {
            return;
        }
        if (activity.products == null || isRefresh) {
            activity.products = new ArrayList<BaseProduct>();
        }
        if (result.getMypubList() != null) {
            activity.products.addAll(result.getMypubList());
        }
        // page counts products, not pages: two pages of 10 leave it at 20.
        activity.page = activity.products.size();
        activity.adapter.setData(activity.products);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish() {
        // Looked up by id and type-checked, so nothing happens if the screen has no such pull
        // list.
        View listView = activity.findViewById(R.id.to_pull_list);
        if (listView instanceof PullToRefreshListView) {
            ((PullToRefreshListView) listView).onRefreshComplete();
        }
    }
}
