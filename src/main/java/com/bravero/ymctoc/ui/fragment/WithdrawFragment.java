/*
 * Shows a paged list of withdrawal records under a summary row that displays the total withdrawn
 * amount. Pulling down reloads from offset 0 and pulling up appends the next page from the current
 * record count, and onViewCreated installs the adapter before it starts the first load. The
 * network callback writes the shared dealRecords list and money total and then notifies the
 * adapter. The adapter reads that same state, reserving position 0 for the summary row and
 * shifting each record down by one.
 */
package com.bravero.ymctoc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AccountApis;
import com.bravero.ymctoc.net.http.response.DealRecordResult;
import com.bravero.ymctoc.net.model.DealRecord;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.WithdrawDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;

import java.util.ArrayList;

public class WithdrawFragment extends BaseListFragment {

    /**
     * Shared between the request callback, which fills it, and the adapter, which reads it; record
     * i is drawn at list position i + 1.
     */
    private ArrayList<DealRecord> dealRecords = new ArrayList<DealRecord>();
    private WithdrawAdapter adapter;
    /**
     * Total taken from the most recent successful response and shown only in the summary row.
     */
    private double money;

    /**
     * With refresh true the request starts at offset 0 and replaces the list; with false it asks
     * for the next 10 starting at the current size, so with 20 records loaded a pull-up requests
     * start 20.
     */
    private void loadDeals(final boolean refresh) {
        // The blocking progress is shown only when refreshing an empty list; a pull with records
        // already on screen relies on the pull-to-refresh indicator alone.
        if (refresh && dealRecords.size() == 0) {
            ((BaseActivity) getActivity()).showLoadingProgress();
        }
        int start = refresh ? 0 : dealRecords.size();
        AccountApis.getDealRecord(1, start, 10, new ResponseCallbackImpl(DealRecordResult.class) {
            @Override
            public void onSuccess(Object response) {
                DealRecordResult result = (DealRecordResult) response;
                handleDealRecordResult(result);
            }

            @Override
            public Object getContextOrFragment() {
                return WithdrawFragment.this;
            }

            @Override
            public void onFailed(Throwable error, int code) {
                // Failure may arrive after the fragment is detached, so the activity and list are
                // checked before use.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoadingProgress();
                }

                if (getListView() != null) {
                    getListView().onRefreshComplete();
                }
            }

            public void handleDealRecordResult(DealRecordResult result) {
                // A detached fragment skips everything, leaving records and total unchanged.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).hideLoadingProgress();
                getListView().onRefreshComplete();
                if (result.isSucceeded()) {
                    // The total is replaced on every successful page, appends included.
                    money = result.money;
                    if (refresh) {
                        // Clearing first makes a refresh replace the list instead of duplicating
                        // rows already shown.
                        dealRecords.clear();
                        if (result.getSumDeals() != null)
                            dealRecords.addAll(result.getSumDeals());
                        // A fresh empty view is inflated on each success; the list shows it only
                        // when getCount is 0, which happens when no records are held.
                        getListView().setEmptyView(createEmptyView());
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        if (result.getSumDeals() != null)
                            dealRecords.addAll(result.getSumDeals());
                        getListView().setEmptyView(createEmptyView());
                        adapter.notifyDataSetChanged();
                    }


                }
                else {
                    // On a server-side failure the current records and total stay as they were and
                    // only the message is shown.
                    if (getActivity() != null) ((BaseActivity) getActivity()).showToast(result.serverMsg);
                }
            }


        });
    }

    /**
     * Builds the view shown when there are no records, with a fixed label and red amount fields
     * whose text is not filled in here.
     */
    private View createEmptyView() {
        View parentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.account_detail_empty_view, null);
        ((TextView) parentView.findViewById(R.id.type_name)).setText("提现总金额");
        TextView moneyFlag = (TextView) parentView.findViewById(R.id.money_flag);
        TextView moneyInt = (TextView) parentView.findViewById(R.id.integer);
        TextView moneyFloat = (TextView) parentView.findViewById(R.id.decimal);
        moneyFlag.setTextColor(getResources().getColor(
                R.color.red_custom));
        moneyInt.setTextColor(getResources().getColor(
                R.color.red_custom));
        moneyFloat.setTextColor(getResources().getColor(
                R.color.red_custom));
        return parentView;
    }

    @Override
    public void onListPullDown(PullToRefreshBase<ListView> swipeCells) {
        loadDeals(true);
    }

    @Override
    public void onListPullUp(PullToRefreshBase<ListView> swipeCells) {
        loadDeals(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
        // The adapter must exist before loadDeals runs, since the success path calls
        // notifyDataSetChanged on it.
        adapter = new WithdrawAdapter();
        getListView().setAdapter(adapter);
        setListDevideLine(R.color.c_da, 1);
        
        loadDeals(true);
    }

    private class WithdrawAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for the summary, so 3 records give 4 rows; with no records the count
            // is 0, which drops the summary and lets the empty view appear.
            return dealRecords.size() == 0 ? 0 : dealRecords.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep recycled summary and record rows from being reused for the other
            // layout.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            int viewType = getItemViewType(position);
            if (rowView == null) {
                if (viewType == 0) {
                    rowView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.activity_account_detail_sum_item, null);
                    TextView moneyNumFlag = (TextView) rowView
                            .findViewById(R.id.account_sum);
                    // The label is set only at inflation, since a recycled summary row already
                    // carries it.
                    moneyNumFlag.setText(R.string.withdraw_num);
                } else {

                    rowView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_withdraw, null);
                }

            }

            if (viewType == 0) {

                TextView moneyNumFlag = (TextView) rowView
                        .findViewById(R.id.money_flag);
                moneyNumFlag.setTextColor(getResources().getColor(
                        R.color.red_custom));
                TextView moneyNumInteger = (TextView) rowView
                        .findViewById(R.id.account_integer);
                moneyNumInteger.setTextColor(getResources().getColor(
                        R.color.red_custom));
                TextView moneyNumDecimal = (TextView) rowView
                        .findViewById(R.id.account_decimal);
                moneyNumDecimal.setTextColor(getResources().getColor(
                        R.color.red_custom));
                // The integer part comes from truncating the total. The decimal part is the
                // formatted price from the dot onward, and ".00" is used when there is no dot.
                moneyNumInteger.setText(String.valueOf((int) money));
                String moneyString = PriceUtils.formatPriceMatch(money);
                // If the formatted string were "12.50", the decimal view would get ".50".
                if (moneyString.contains(".")) {
                    moneyNumDecimal.setText(moneyString.substring(moneyString
                            .indexOf(".")));
                } else {
                    moneyNumDecimal.setText(".00");
                }
            } else {
                // Subtracting one skips the summary row at position 0.
                final DealRecord dealRecord = dealRecords.get(position - 1);
                TextView orderNum = (TextView) rowView
                        .findViewById(R.id.order_number_value);
                TextView orderTime = (TextView) rowView
                        .findViewById(R.id.order_time);
                TextView orderSum = (TextView) rowView
                        .findViewById(R.id.order_sum);
                orderSum.setTextColor(getResources().getColor(
                        R.color.red_custom));

                orderNum.setText(dealRecord.account);
                orderTime.setText( "" + DateTimeUtils.formatDate(dealRecord.time, true));
                orderSum.setText("¥" + PriceUtils.formatPriceMatch(dealRecord.money));
                
                TextView withdrawState = (TextView) rowView.findViewById(R.id.withdraw_state);
                // States 1 and 3 show a text and state 2 hides the view; any other value leaves
                // the text and visibility the recycled row already had.
                if (dealRecord.state == 1) {
                    withdrawState.setText("平台处理中");
                    withdrawState.setVisibility(View.VISIBLE);
                } else if (dealRecord.state == 2) {
                    withdrawState.setVisibility(View.GONE);
                } else if (dealRecord.state == 3) {
                    withdrawState.setText("提现失败");
                    withdrawState.setVisibility(View.VISIBLE);
                }

                // A new listener is set on every bind so a recycled row opens the order of the
                // record it now shows.
                rowView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        WithdrawDetailActivity.startActivity(getActivity(), dealRecord.order);
                    }
                });
            }
            return rowView;
        }
    }
}
