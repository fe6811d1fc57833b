/*
 * Shows the user's groupons in a pull-down list and switches among the list, an empty panel and a
 * network error view. initView builds the views and footer, setListener wires refresh, retry and
 * button handlers, and processLogic sets the empty texts, attaches MyGrouponAdapter and starts the
 * first loadGroupons. Each load passes the whole result to adapter.setData instead of paging. The
 * show* helpers keep exactly one of the three views visible.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.net.http.response.GrouponsResult;
import com.bravero.ymctoc.net.model.Groupon;
import com.bravero.ymctoc.ui.adapter.MyGrouponAdapter;
import com.bravero.ymctoc.ui.adapter.YMBaseAdapter;
import com.bravero.ymctoc.ui.widget.NetErrorView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;

public class MyGrouponActivity extends BaseNewActivity implements
        PullToRefreshBase.OnRefreshListener2,
        NetErrorView.OnNetWorkErrorRefreshListener {

    private PullToRefreshListView refreshListView;
    YMBaseAdapter adapter;
    private ListView listView;
    private NetErrorView networkErrorView;
    /**
     * Inner layout of the shared footer; hidden when fewer than three groupons are shown.
     */
    private LinearLayout footerLayout;
    private View emptyView;
    private TextView emptyTipView;
    private TextView emptyEventView;

    private YmTitleBar titleBar;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyGrouponActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.common_list_page);
        initTitleBar();
        refreshListView = (PullToRefreshListView) getView(R.id.pull_refresh_list);
        // Only pull-down is enabled, which matches the empty onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = refreshListView.getRefreshableView();
        View footer = LayoutInflater.from(this).inflate(R.layout.common_footer, null);
        footerLayout = (LinearLayout) footer.findViewById(R.id.ll_footer);
        refreshListView.getRefreshableView().addFooterView(footer);
        networkErrorView = (NetErrorView) getView(R.id.network_error_view);
        emptyView = getView(R.id.rl_empty);
        emptyTipView = (TextView) getView(R.id.tv_empty_tip);
        emptyEventView = (TextView) getView(R.id.tv_empty_event);
        // Makes the tip and action visible inside the empty panel; the panel itself stays governed
        // by showEmpty.
        emptyEventView.setVisibility(View.VISIBLE);
        emptyTipView.setVisibility(View.VISIBLE);
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) getView(R.id.title_bar);
        titleBar.showMoreInRight();
    }


    @Override
    protected void setListener() {
        refreshListView.setOnRefreshListener(this);
        networkErrorView.setOnNetWorkErrorRefreshListener(this);

        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The empty panel's action opens the groupon list page.
        emptyEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrouponActivity.startActivity(MyGrouponActivity.this);
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down reloads the whole list.
        loadGroupons();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any loading progress still showing when the page resumes.
        hideLoadingProgress();
    }

    @Override
    public void onRefresh() {
        // Retry from the network error view reloads the list.
        loadGroupons();
    }

    @Override
    protected void processLogic() {
        emptyTipView.setText(R.string.groupon_mine_empty_content);
        // Clears any drawable around the empty tip text.
        emptyTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        emptyEventView.setText(R.string.groupon_go_to_list);
        adapter = new MyGrouponAdapter(this);
        listView.setAdapter(adapter);
        loadGroupons();
    }

    private void loadGroupons() {
        // Progress is hidden, and the refresh ended, on both the success and failure paths below.
        showLoadingProgress();
        MyApis.requestMyGroupon(new ResponseCallbackImpl<GrouponsResult>() {
            @Override
            public Object getContextOrFragment() {
                return MyGrouponActivity.this;
            }

            @Override
            public void onSuccess(GrouponsResult grouponsResult) {
                handleGroupons(grouponsResult);
            }

            public void handleGroupons(GrouponsResult result) {
                hideLoadingProgress();
                refreshListView.onRefreshComplete();
                // A null or failed result shows the error view; success with null or no groupons
                // shows the empty panel.
                if (result != null && result.isSucceeded()) {
                    if (result.getGroupons() == null || result.getGroupons().isEmpty()) {
                        showEmpty();
                    } else {
                        showList();
                        showGroupons(result.getGroupons());
                        // With 0–2 items the footer is hidden; e.g. 2 items gives GONE and 3 gives
                        // VISIBLE.
                        if (adapter.getCount() < 3) {
                            footerLayout.setVisibility(View.GONE);
                        } else {
                            footerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onFailed(Throwable error, int retryCount) {
                hideLoadingProgress();
                refreshListView.onRefreshComplete();
                showError();
            }
        });
    }


    private void showGroupons(ArrayList<Groupon> datas) {
        adapter.setData(datas);
    }

    private void showList() {
        // isShown is also false when an ancestor is hidden; the three show* helpers act only when
        // their own view is not already shown.
        if (!refreshListView.isShown()) {
            refreshListView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showError() {
        if (!networkErrorView.isShown()) {
            refreshListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmpty() {
        if (!emptyView.isShown()) {
            emptyView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.GONE);
        }
    }
}
