/*
 * Shows a list of logistics companies fetched once when the screen is created, and opens the phone
 * dialer with a company's number when its row is tapped. The companies list is shared by the
 * request callback, which appends to it, the adapter, which renders from it, and the item click
 * handler, which looks up the tapped company by position.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.LogisticCompanyApis;
import com.bravero.ymctoc.net.http.response.LogisticCompanyResult;
import com.bravero.ymctoc.net.model.LogisticCompany;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.ViewHolderUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

public class ExpressCompanyListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private YmTitleBar titleBar;
	private ListView listView;

	/**
	 * Grows only by appending in handleCompanyResult; loadCompanies runs once, from onCreate, so
	 * the list is filled a single time.
	 */
	private ArrayList<LogisticCompany> companies = new ArrayList<LogisticCompany>();
	private CompanyAdapter adapter;

	private void bindCompany(LogisticCompany company,ViewHolder viewHolder) {
		// A company without an icon gets an empty URL rather than a null dereference.
		viewHolder.logoView.setImageUrl( company.companyIcon != null ? company.companyIcon.getThumb_url() :"");
		viewHolder.nameView.setText(company.companyName);
		viewHolder.telView.setText(company.companyTel);
	}

	private void initViews() {
		titleBar = (YmTitleBar) getView(R.id.title_bar);
		listView = (ListView) getView(R.id.listview);

		titleBar.setBackgroundColor(Color.WHITE);
		titleBar.setRightDrawable(R.drawable.title_bar_more_black);
		showRightMore(titleBar);
		adapter = new CompanyAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
	}

	private void initListeners() {
		titleBar.setLeftBtnListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
	}

	private void loadCompanies() {
		showLoadingProgress();
		// The list request is sent with the fixed argument 2; its result is delivered to onSuccess
		// or onFailed below.
		LogisticCompanyApis.getLogisticCompanyList(2,new ResponseCallbackImpl(LogisticCompanyResult.class) {
			@Override
			public Object getContextOrFragment() {
				return ExpressCompanyListActivity.this;
			}
			@Override
			public void onSuccess(Object result) {
				handleCompanyResult((LogisticCompanyResult) result);
			}
			@Override
			public void onFailed(Throwable t, int errorNo) {
				hideLoadingProgress();
			}
			public void handleCompanyResult(LogisticCompanyResult companyListResult) {
				hideLoadingProgress();
				// On success the adapter is refreshed even when companyList is null, and the
				// static OrderDetailActivity.isResult flag is set. A failed response shows the
				// server message, and a null response only hides the progress indicator.
				if(companyListResult!=null && companyListResult.isSucceeded()){
					//显示数据，记得更新UI
					if(companyListResult.companyList != null){
						companies.addAll(companyListResult.companyList);
					}
					adapter.notifyDataSetChanged();
					OrderDetailActivity.isResult =true;
				}else if(companyListResult != null){
					showToast(companyListResult.serverMsg);
				}
			}

		});
	}

	public static void startActivityForResult(Activity context, int requestCode) {
		Intent m = new Intent(context, ExpressCompanyListActivity.class);
		context.startActivityForResult(m,requestCode);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}




	private class CompanyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return companies.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a fresh inflation stores its ViewHolder in the view's tag, and a
			// reused view reads it back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_express_company, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindCompany(companies.get(position),holder);
			return convertView;
		}
	}

	private class ViewHolder {
        WebImageView logoView;
        TextView nameView;
		TextView telView;
		public ViewHolder(View itemView) {
			logoView = (WebImageView) ViewHolderUtils.get(itemView, R.id.express_company_logo);
			nameView = (TextView) ViewHolderUtils.get(itemView, R.id.express_company_name);
			telView = (TextView) ViewHolderUtils.get(itemView, R.id.express_company_tel);
		}
	}



	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
		//跳转拨打电话
		LogisticCompany company = companies.get(position);
		// 打电话
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+company.getCompanyTel()));
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_company_list);

		// Views and the adapter must exist before loadCompanies, because its callback notifies the
		// adapter.
		initViews();
		initListeners();
		loadCompanies();
	}
}
