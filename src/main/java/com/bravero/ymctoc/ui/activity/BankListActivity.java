/*
 * Shows the withdrawal banks fetched from the server and lets the user tick at most one, then
 * returns the choice to the caller. The current choice arrives as the "bank" extra and lives in
 * selectedAccount. Every path out goes through the overridden finish(), which returns it under
 * "bank" with RESULT_OK, even when it is null. Checkbox clicks update selectedAccount and the
 * confirm button, then notifyDataSetChanged rebinds every row so only the matching bank stays
 * ticked. Injector.inject is called after setContentView and before titleBar or listView is used.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AccountApis;
import com.bravero.ymctoc.net.http.response.BankListResult;
import com.bravero.ymctoc.net.model.WithdrawAccount;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

//银行列表
// activity_bank_list
// listView[activity_bank_list_item]
public class BankListActivity extends BaseActivity {

    @From(R.id.titlebar)
    private YmTitleBar titleBar;

    @From(R.id.listview)
    private ListView listView;

    private BankAdapter adapter;

    /**
     * Matched against rows by bankName rather than by identity, so an account passed in through
     * the intent still appears ticked.
     */
    private WithdrawAccount selectedAccount;

    /**
     * The adapter reads this same list instance; the load replaces its contents rather than the
     * reference.
     */
    private ArrayList<WithdrawAccount> bankList = new ArrayList<>();

    private void loadBankList() {

        showLoadingProgress();

        AccountApis.getBankList(new ResponseCallbackImpl(BankListResult.class) {
            @Override
            public Object getContextOrFragment() {
                return BankListActivity.this;
            }

            @Override
            public void onSuccess(Object t) {
                handleBankList((BankListResult) t);
            }

            @Override
            public void onFailed(Throwable e, int httpStatusCode) {

                hideLoadingProgress();
            }

            @SuppressWarnings("unused")
            public void handleBankList(BankListResult result) {

                hideLoadingProgress();

                bankList.clear();
                // Clearing first means a reload never duplicates rows.
                bankList.addAll(result.bankList);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void finish() {

        // Always reports RESULT_OK, so the back button, the confirm button and system back all
        // return the current selection, which may be null.
        Intent it = new Intent();
        it.putExtra("bank", selectedAccount);
        setResult(RESULT_OK, it);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);

        selectedAccount = (WithdrawAccount) getIntent().getExtras().getSerializable("bank");

        Injector.inject(this);

        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // The confirm button is shown only while a bank is selected; the checkbox listener keeps
        // this in sync.
        if (selectedAccount != null) {
            titleBar.setRightVisible(View.VISIBLE);
        } else {
            titleBar.setRightVisible(View.GONE);
        }
        titleBar.setRightText("确认");
        titleBar.setRightTextColor(R.color.black);
        titleBar.setRightMargins(0, 0, 20, 0);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        adapter = new BankAdapter();
        listView.setAdapter(adapter);

        loadBankList();
    }

    private class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return bankList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from bankList in getView, so these lookups carry no data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final WithdrawAccount account = bankList.get(position);

            View view = convertView;
            // Views are reused, so both listeners are set again on each bind to capture this row's
            // account rather than a stale one.
            if (view == null) {
                view = LayoutInflater.from(BankListActivity.this).inflate(R.layout.activity_bank_list_item, null);
            }

            WebImageView icon = (WebImageView) view.findViewById(R.id.bank_item_icon);
            TextView name = (TextView) view.findViewById(R.id.bank_item_name);
            final CheckBox checkbox = (CheckBox) view.findViewById(R.id.bank_item_checkbox);

            checkbox.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    // CheckBox toggles itself before the listener runs, so isChecked is the new
                    // state. For example, ticking B while A is chosen makes B the choice, and the
                    // rebind unticks A; unticking B clears the choice and hides confirm.
                    selectedAccount = checkbox.isChecked() ? account : null;

                    if (selectedAccount != null) {
                        titleBar.setRightVisible(View.VISIBLE);
                    } else {
                        titleBar.setRightVisible(View.GONE);
                    }

                    notifyDataSetChanged();
                }
            });

            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // A tap anywhere on the row goes through the checkbox so both paths share one
                    // selection rule.
                    checkbox.performClick();
                }
            });

            String bankimg = null;
            // A bank with no image passes a null URL to the image view.
            if (account.getImage() != null) {
                bankimg = account.getImage().getImageUrl();
            }

            icon.setImageUrl(bankimg);
            name.setText(account.bankName);

            // Rows are ticked from selectedAccount, not from stored checkbox state, which is how
            // single selection survives view reuse.
            if (selectedAccount != null && selectedAccount.bankName.equals(account.bankName)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }

            return view;
        }
    }
}
