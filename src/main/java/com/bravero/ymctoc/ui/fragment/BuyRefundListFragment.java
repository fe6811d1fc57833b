/*
 * Shows the buyer's refund requests in the pull-to-refresh list of BaseListFragment, paging
 * through RefundApis.buyerRefundList. Every resume and every pull-down reloads from offset "0" and
 * replaces the list; pull-up asks for the next page using lastId and appends it. One callback
 * handles both cases: it ends the refresh animation, hides the progress indicator, merges the
 * results into refundList and toggles the empty view. Tapping a row opens the refund detail
 * screen.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RefundApis;
import com.bravero.ymctoc.net.http.response.RefundListResult;
import com.bravero.ymctoc.net.model.BaseRefund;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.RefundDetailActivity;
import com.bravero.ymctoc.ui.adapter.RefundListAdapter;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.List;

public class BuyRefundListFragment extends BaseListFragment {
    /**
     * Paging cursor sent to the API. After each successful load it holds the number of refunds
     * loaded so far; it goes back to "0" on refresh, or when a failed load leaves nothing shown.
     */
    private String lastId = "0";
    private RefundListAdapter adapter;
    /**
     * Created on the first successful response and handed to the adapter once, so later loads
     * change the same list the adapter shows.
     */
    private List<BaseRefund> refundList;

    private void loadRefundList(String lastId, final boolean refresh) {
        // Only refreshes show the progress indicator; without an activity a refresh sends no
        // request at all, while a load-more still does.
        if(refresh) {
            if(getActivity() == null) {
                return ;
            }
            ((BaseActivity) getActivity()).showLoadingProgress();
        }
        RefundApis.buyerRefundList(lastId, new ResponseCallbackImpl(RefundListResult.class) {
            public void handleRefundList(RefundListResult result) {
                // Runs before the result check so that the pull animation stops on every response.
                getListView().onRefreshComplete();
                if(result != null && result.isSucceeded()) {
                   if(getActivity() != null) {
                       ((BaseActivity) getActivity()).hideLoadingProgress();
                       if(refundList == null) {
                           refundList = new ArrayList<>();
                           adapter.setRefundList(refundList);
                       }
                       // A refresh clears the old rows only once the new page has arrived, so the
                       // list keeps its contents while the request is pending.
                       if (refresh) {
                           refundList.clear();
                       }
                       if (result.getRefundList() != null) {
                           refundList.addAll(result.getRefundList());
                       }
                       // Example: a refresh returning 20 refunds sets lastId to "20"; a pull-up
                       // that adds 15 more makes it "35".
                       BuyRefundListFragment.this.lastId = "" + refundList.size(); 
                       if(refundList.size() > 0) {
                           adapter.notifyDataSetChanged();
                           showEmptyView(false);
                       } else {
                           showEmptyView(true);
                       }
                   }
                } else {
                   if (getActivity() != null) {
                       ((BaseActivity) getActivity()).hideLoadingProgress();
                   }
                   // When a later page fails, the rows already shown stay and lastId is kept; only
                   // when nothing is loaded does the empty view show and the cursor reset.
                   if ( refundList == null || (refundList != null && refundList.size() == 0 )) {
                       showEmptyView(true);
                       BuyRefundListFragment.this.lastId = "0"; 
                   }
                }

            }

            @Override
            public void onSuccess(Object o) {
                handleRefundList((RefundListResult) o);
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                getListView().onRefreshComplete();
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoadingProgress();
                    ((BaseActivity)getActivity()).showToast(getString(R.string.network_error));
                    if (refundList == null || (refundList != null && refundList.size() == 0 )) {
                        showEmptyView(true);
                        BuyRefundListFragment.this.lastId = "0"; 
                    }
                }
            }

            @Override
            public Object getContextOrFragment() {
                return BuyRefundListFragment.this;
            }
        });
    }

    private void initEmptyView() {
        if (getActivity() != null) {
            setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.refund_list_empty_view, null));
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
        adapter = new RefundListAdapter(getActivity(), true);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's click position is one above the index in refundList, hence the minus
                // one.
                BaseRefund refund = refundList.get(position - 1);
                lastId = "0";
                RefundDetailActivity.startRefundDetailActivity(getActivity(), refund.getId());
            }
        });
        setListDevideLine(R.color.transparent, 0);
    }

    @Override
    public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
        lastId = "0";
        loadRefundList(lastId,true);
    }

    @Override
    public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
        loadRefundList(lastId, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty view is inflated again and the whole list is reloaded from "0" on every
        // resume, including the return from the detail screen.
        initEmptyView();
        loadRefundList("0",true);
    }
}
