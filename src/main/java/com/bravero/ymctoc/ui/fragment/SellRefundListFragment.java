/*
 * Lists seller-side refunds in BaseListFragment's pull-to-refresh list. loadRefunds asks
 * RefundApis for refunds after the key held in lastRefundId. Its callback creates the refunds list
 * lazily and hands it once to RefundListAdapter; after that it clears or appends to the same list,
 * and notifyDataSetChanged shows the changes. onResume and pull-down reload from key "0", pull-up
 * continues from the stored key, and tapping a row opens RefundDetailActivity.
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

public class SellRefundListFragment extends BaseListFragment {

    private RefundListAdapter refundAdapter;
    
    /**
     * Paging key sent with the next pull-up. After each succeeded response it becomes the number
     * of refunds held, for example "20" after 20 rows. It returns to "0" when nothing is loaded.
     */
    private String lastRefundId = "0";
    
    private List<BaseRefund> refunds;

    private void loadRefunds(final String refundId, final boolean refresh) {
        ((BaseActivity)this.getActivity()).hideLoadingProgress();
        RefundApis.sellerRefundList(refundId, new ResponseCallbackImpl<RefundListResult>() {

            @Override
            public void onSuccess(RefundListResult data) {
                handleResult(data);
            }

            private void handleResult(RefundListResult data) {
                getListView().onRefreshComplete();
                
                if(data != null && data.isSucceeded()) {
                    // The list is created on the first succeeded response and given to the
                    // adapter, which from then on reads this same list.
                    if(refunds == null) {
                        refunds = new ArrayList<BaseRefund>();
                        refundAdapter.setRefundList(refunds);
                    }
                    
                    if(refresh) {
                        refunds.clear();
                    }
                    
                    if(data.getRefundList() != null) {
                        refunds.addAll(data.getRefundList());
                    }
                    lastRefundId = refunds.size() + "";
                    if(refunds.size() > 0) {
                        refundAdapter.notifyDataSetChanged();
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                } else if(refunds == null || (refunds != null && refunds.size() == 0)){
                    showEmptyView(true);
                    lastRefundId = "0";
                }
            }
            @Override
            public void onFailed(Throwable error, int tokenId) {
                getListView().onRefreshComplete();
                ((BaseActivity)getActivity()).showToast(getString(R.string.network_error));
                // Same rule on failure: a network error keeps existing rows and only falls back to
                // the empty view when the list is empty.
                if(refunds == null || (refunds != null && refunds.size() == 0)){
                    showEmptyView(true);
                    lastRefundId = "0";
                }
            }

            @Override
            public Object getContextOrFragment() {
                return SellRefundListFragment.this;
            }
        });
        
    }
    
    private void setupEmptyView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.refund_list_empty_view, null);
        setEmptyView(view);
    }
    
    @Override
    public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts from key "0" and replaces the rows instead of appending.
        lastRefundId = "0";
        loadRefunds(lastRefundId, true);
    }

    @Override
    public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
        loadRefunds(lastRefundId, false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).showLoadingProgress();
        // Runs on every resume, so each return to this screen rebuilds the empty view and reloads
        // the first page.
        setupEmptyView();
        loadRefunds("0", true);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
        refundAdapter = new RefundListAdapter(getActivity(), false);
        getListView().setAdapter(refundAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the refunds index, so the first refund sits
                // at position 1.
                BaseRefund refund = refunds.get(position - 1);
                lastRefundId = "0";
                RefundDetailActivity.startRefundDetailActivity(getActivity(), refund.getId());
            }
        });
        
        setListDevideLine(R.color.transparent, 0);
    }

}
