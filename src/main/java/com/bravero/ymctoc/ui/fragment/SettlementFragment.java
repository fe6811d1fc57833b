/*
 * Shows a paged list of settlement deal records under a header row with the settlement total,
 * loaded through AccountApis.getDealRecord. View creation and pull-down reload from offset 0 and
 * replace the list, while pull-up asks for the next page using the current record count as the
 * offset. The response callback fills the shared dealRecords list and totalMoney field and then
 * notifies the adapter, which reads both directly. For that reason the adapter is created before
 * the first load. Tapping a record row opens SettlementDetailActivity with that record attached.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.Intent;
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
import com.bravero.ymctoc.ui.activity.SettlementDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class SettlementFragment extends BaseListFragment{

    private SettlementAdapter adapter;
    /**
     * Read by the adapter and written by the response callback. Its size is also the offset for
     * the next page.
     */
    private ArrayList<DealRecord> dealRecords = new ArrayList<>();

    private void loadData(final boolean isRefresh) {
        // The blocking spinner appears only on a refresh while nothing is listed yet. Later
        // refreshes rely on the pull indicator alone.
        if (isRefresh && dealRecords.size() == 0) {
            ((BaseActivity) getActivity()).showLoadingProgress();
        }
        // Requests pages of 10 rows. For example, after two pages hold 20 records, a pull-up asks
        // for offset 20, while any refresh asks for offset 0.
        AccountApis.getDealRecord(0, isRefresh ? 0 : dealRecords.size(), 10, new ResponseCallbackImpl<DealRecordResult>() {
            @Override
            public void onSuccess(DealRecordResult data) {
                handleResult(data);
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                // The spinner is hidden only while the fragment is attached, but the pull
                // animation is ended in either case.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoadingProgress();
                }
                getListView().onRefreshComplete();
            }

            public void handleResult(DealRecordResult result) {
                // If the fragment is detached, the result is dropped, leaving the list, the total
                // and the pull indicator untouched.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).hideLoadingProgress();
                getListView().onRefreshComplete();
                if (result.isSucceeded()) {
                    // The total is replaced on every successful response, including load-more
                    // pages.
                    SettlementFragment.this.totalMoney = result.money;
                    // A refresh clears the list before adding. A null deal list then leaves it
                    // empty, whereas on load-more a null deal list keeps the existing rows.
                    if (isRefresh) {
                        dealRecords.clear();
                        if (result.getSumDeals() != null) {
                            dealRecords.addAll(result.getSumDeals());
                        }
                        // A new empty view is inflated on each success. It shows only while the
                        // adapter count is zero.
                        getListView().setEmptyView(createEmptyView());
                        adapter.notifyDataSetChanged();
                    } else {
                        if (result.getSumDeals() != null) {
                            dealRecords.addAll(result.getSumDeals());
                        }
                        getListView().setEmptyView(createEmptyView());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On a server-side failure only the message is shown, and the current rows and
                    // total stay as they were.
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).showToast(result.serverMsg);
                    }
                }
            }

            @Override
            public Object getContextOrFragment() {
                return SettlementFragment.this;
            }
        });
    }

    private View createEmptyView(){
        // Inflated without a parent, so the list view owns its placement.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.account_detail_empty_view, null);
        ((TextView)emptyView.findViewById(R.id.type_name)).setText("结算总金额");
        return emptyView;
    }
    @Override
    public void onListPullDown(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onListPullUp(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setVisibility(View.GONE);
        adapter = new SettlementAdapter();
        getListView().setAdapter(adapter);
        setListDevideLine(R.color.c_da, 1);
        loadData(true);
    }

    /**
     * Stays 0 until the first successful response sets it.
     */
    private double totalMoney;

    private class SettlementAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The header row exists only when there is at least one record. Three records give
            // four rows, and zero records give a count of zero, so the empty view shows instead of
            // a lone header.
            return dealRecords.size() == 0 ? 0 : dealRecords.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the total header and every other position is a record. Separate types
            // make recycling hand back a view of the matching layout, so the tag casts below hold.
            if (position == 0) {
                return 0;
            }
            return 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Holders are built only when inflating. A recycled view already carries the holder
            // for its type.
            if (convertView == null) {
                if (type == 0) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_account_detail_sum_item, null);
                    ((TextView) convertView.findViewById(R.id.account_sum)).setText(R.string.settlement_num);
                    SumHolder holder = new SumHolder();
                    convertView.setTag(holder);
                    holder.integerPart = (TextView) convertView.findViewById(R.id.account_integer);
                    holder.decimalPart = (TextView) convertView.findViewById(R.id.account_decimal);
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_settlement, null);
                    DealItemHolder holder = new DealItemHolder();
                    convertView.setTag(holder);
                    holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number_value);
                    holder.image = (WebImageView) convertView.findViewById(R.id.order_img);
                    holder.title = (TextView) convertView.findViewById(R.id.order_title);
                    holder.time = (TextView) convertView.findViewById(R.id.order_time);
                    holder.sum = (TextView) convertView.findViewById(R.id.order_sum);
                }
            }

            if (type == 0) {
                SumHolder holder = (SumHolder) convertView.getTag();

                // The decimal text keeps the dot, so a formatted "12.50" shows ".50". A formatted
                // price without a dot falls back to ".00".
                String decimalSum = PriceUtils.formatPriceMatch(SettlementFragment.this.totalMoney);
                if (decimalSum.contains(".")) {
                    decimalSum = decimalSum.substring(decimalSum.indexOf("."));
                    holder.decimalPart.setText(decimalSum);
                } else {
                    holder.decimalPart.setText(".00");
                }
                // The cast truncates toward zero, so 12.5 shows "12", and the decimal part above
                // supplies the fraction.
                String integerSum = String.valueOf((int) SettlementFragment.this.totalMoney);
                holder.integerPart.setText(integerSum);
            } else {
                // Shifted by one for the header, so position 1 binds record 0.
                final DealRecord dealRecord = dealRecords.get(position - 1);
                DealItemHolder holder = (DealItemHolder) convertView.getTag();

                holder.orderNumber.setText(dealRecord.order);
                // With no icon the URL is null and the default head drawable is passed as the
                // placeholder.
                holder.image.setImageUrl(dealRecord.productIcon != null ? dealRecord.productIcon.getImageUrl() : null, R.drawable.head_default_150);
                holder.title.setText(dealRecord.productName);

                String createTime = DateTimeUtils.formatDate(dealRecord.time, true);
                holder.time.setText(""+createTime);

                holder.sum.setText("¥" + dealRecord.money);
                // The listener is set on every bind, so a recycled row opens the record it
                // currently shows rather than the one it was first built for.
                convertView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(),SettlementDetailActivity.class);
                        intent.putExtra("data",dealRecord);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }

    private class DealItemHolder {
        TextView orderNumber;
        WebImageView image;
        TextView title;
        TextView time;
        TextView sum;
    }

    private class SumHolder {
        TextView integerPart;
        TextView decimalPart;
    }
}
