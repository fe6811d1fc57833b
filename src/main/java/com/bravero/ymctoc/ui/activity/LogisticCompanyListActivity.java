/*
 * Lets the user pick a shipping company and returns it to the caller as an activity result.
 * onCreate injects the annotated views, wires the title bar and list, then fetches the company
 * list. On success the server entries are appended to companyList, a locally built "other" entry
 * goes last, and the adapter redraws. companyList backs both the adapter rows and the click
 * handling, so list positions index it directly. Tapping a row or its checkbox puts the chosen
 * LogisticCompany under "company" with RESULT_OK and finishes.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.LogisticCompanyApis;
import com.bravero.ymctoc.net.http.response.LogisticCompanyResult;
import com.bravero.ymctoc.net.model.LogisticCompany;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class LogisticCompanyListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Filled by Injector.inject in onCreate, so it stays null until then.
     */
    @From(R.id.title_bar)
    private YmTitleBar titleBar;
    
    @From(R.id.listview)
	private ListView listView;
    
    private LogisticCompanyListActivity.CompanyAdapter adapter;
    /**
     * Name supplied by the caller; it pre-checks the first row bound with a matching name and is
     * then cleared.
     */
    private String selectedCompanyName;
    /**
     * Shared by the adapter and both click paths; the fetch appends to it, so it holds the server
     * entries followed by the "other" entry.
     */
    private ArrayList<LogisticCompany> companyList = new ArrayList<LogisticCompany>();
    
    @Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
      	setContentView(R.layout.activity_logistic_company_list);
      	// Must come after setContentView, because the injected views are looked up in that layout,
      	// and before initViews, which uses them.
      	Injector.inject(this);
      	
      	initViews();
      	loadCompanyList();
    }
    
    private void initViews() {
    	//titlebar
    	titleBar.setBackgroundColor(Color.WHITE);
    	
    	// 获得当前选中的快递公司名称
    	selectedCompanyName = getIntent().getStringExtra("selectLogisticCompanyName");
    	    	
        titleBar.setLeftBtnListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
        });
        
        adapter = new CompanyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    
    private void loadCompanyList() {
        showLoadingProgress();
        LogisticCompanyApis.getLogisticCompanyList(0, new ResponseCallbackImpl(LogisticCompanyResult.class) {
            @Override
            public void onFailed(Throwable throwable, int code) {
                hideLoadingProgress();
            }

            @Override
            public void onSuccess(Object data) {
                handleCompanyResult((LogisticCompanyResult) data);
            }

            private void handleCompanyResult(LogisticCompanyResult dataList) {
                hideLoadingProgress();
                // A success still adds the "other" row even when the server sends no companies; an
                // unsuccessful result shows the server message and leaves the list empty, and a
                // null result shows nothing.
                if (null != dataList && dataList.isSucceeded()) {
                    if(null != dataList.companyList) {
                    	companyList.addAll(dataList.companyList);
                    }
                    addOtherCompany();
                    adapter.notifyDataSetChanged();
                } else if (null != dataList) {
                	showToast(dataList.serverMsg);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return LogisticCompanyListActivity.this;
            }
        });
    }

    /**
     * The entry has only a name and no icon; bindData recognizes it by that name to show a local
     * drawable.
     */
    private void addOtherCompany() {
    	LogisticCompany otherCompany = new LogisticCompany();// 其他物流公司条目
    	otherCompany.companyName = getString(R.string.other_logistic_company);
    	companyList.add(otherCompany);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to this ListView, so position indexes companyList directly.
        LogisticCompany selectedCompany = companyList.get(position);
        
        Intent i = new Intent();
        i.putExtra("company", selectedCompany);
        setResult(RESULT_OK, i);
        finish();
    }
    
    class CompanyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return companyList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            // A row is inflated only when no recycled view is offered, and its looked-up views are
            // cached in a tag-stored holder for reuse.
            if(null == convertView) {
                convertView = LayoutInflater.from(LogisticCompanyListActivity.this).inflate(R.layout.item_logistic_company, null);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LogisticCompany logisticCompany = companyList.get(position);
            holder.bindData(logisticCompany);
            
            // A new listener is set on every bind because a recycled row can now show a different
            // position; the captured position is the row currently shown.
            holder.checkBox.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// Clearing every flag first keeps at most one company marked selected.
					for (LogisticCompany lc : companyList) {  // 置所有条目的选中标志为 false
						lc.companyNameSelected = false;
					}
					
					companyList.get(position).companyNameSelected = true;  // 选中当前条目，并将标志置为 true
					
					notifyDataSetChanged();
					
					// Same result as onItemClick, so tapping the checkbox or the row returns the
					// same data to the caller.
					Intent i = new Intent();
			        i.putExtra("company", companyList.get(position));
			        setResult(RESULT_OK, i);
			        finish();
				}
			});
            
            return convertView;
        }
    }
    
    private class ViewHolder {
        WebImageView icon;
        TextView nameView;
        CheckBox checkBox;

        void bindViews(View root) {
            icon = (WebImageView) root.findViewById(R.id.logistic_company_icon);
            nameView = (TextView) root.findViewById(R.id.logistic_company_name);
            checkBox = (CheckBox) root.findViewById(R.id.logistic_company_radio);
        }

        void bindData(LogisticCompany lc) {
            // Icon order: the server icon URL first, then the local drawable for the "other" entry
            // matched by name, else a null URL so a recycled row does not keep the previous image.
            if(null != lc.companyIcon) {
                icon.setImageUrl(lc.companyIcon.getImageUrl());
            } else if(getString(R.string.other_logistic_company).equals(lc.companyName)){
            	icon.setImageResource(R.drawable.icon_other_logistic);
            } else {
            	icon.setImageUrl(null);
            }
            
            nameView.setText(lc.companyName);
            
            // Always set either way because rows are recycled and would otherwise keep the last
            // row's check state.
            if(lc.companyNameSelected == true) {
            	checkBox.setChecked(true);
            } else {
            	checkBox.setChecked(false);
            }
            
            // Initial selection from the caller. Clearing the name means only the first row bound
            // with it is checked this way; if that row is bound again later, its state comes from
            // companyNameSelected.
            if (!TextUtils.isEmpty(selectedCompanyName) && selectedCompanyName.equals(lc.companyName)) {
            	checkBox.setChecked(true);
            	selectedCompanyName = "";
            }
        }
    }
}
