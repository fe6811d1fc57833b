/*
 * Shows the shipment tracking of either an order or a refund. The static starters put an Order or
 * a RefundDetail into the intent along with a fromPage tag. onCreate uses the tag to pick which
 * one to load, calls the matching API, and sets up views whose header shows the company and code
 * known locally. When the response arrives, the handler stores its entries in logisticInfoList.
 * showLogisticInfo then replaces the header with the server's values and adds one row per usable
 * entry, or shows a toast when there are none.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.net.http.response.LogisticInformationResult;
import com.bravero.ymctoc.net.model.LogisticInformation;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.RefundDetail;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DateTimeUtils;

import java.util.ArrayList;

public class LogisticDetailActivity extends BaseActivity {

	/**
	 * On the refund path this is replaced by the refund's order, whose logistic is overwritten
	 * with the refund's own.
	 */
	Order order;

	private RefundDetail refundDetail;
	private String fromPage;
	
	private YmTitleBar titleBar10;
	
	private TextView companyNameView,codeView;
	private LinearLayout logisticContainer;
	/**
	 * Written by both response handlers just before showLogisticInfo reads it; null when the
	 * response itself was null.
	 */
	private ArrayList<LogisticInformation> logisticInfoList;
	
	/**
	 * Sends the order's id, so order must already be set; a failure only hides the progress and
	 * leaves the header filled from the local order.
	 */
	private void loadOrderLogistic(){
		showLoadingProgress();
		OrderApis.getLogisticInformation(order.getId(), new ResponseCallbackImpl(LogisticInformationResult.class) {
			@Override
			public void onFailed(Throwable throwable, int code) {
				hideLoadingProgress();
			}
			
			@Override
			public void onSuccess(Object data) {
				handleLogisticInfo((LogisticInformationResult)data);
			}
			
			private void handleLogisticInfo(LogisticInformationResult logisticInfo){
				hideLoadingProgress();
				logisticInfoList = null != logisticInfo ? logisticInfo.logisticInformation : null;
				showLogisticInfo(logisticInfo);
			}
			
			@Override
			public Object getContextOrFragment() {
				return LogisticDetailActivity.this;
			}
		});
	}

	/**
	 * Same handling as loadOrderLogistic, but the request is keyed by the refund's id.
	 */
	private void loadRefundLogistic(){
		showLoadingProgress();
		OrderApis.getLogisticInformationRefund(refundDetail.getId(), new ResponseCallbackImpl(LogisticInformationResult.class) {
			@Override
			public void onFailed(Throwable throwable, int code) {
				hideLoadingProgress();
			}
			
			@Override
			public void onSuccess(Object data) {
				handleLogisticInfo((LogisticInformationResult)data);
			}
			
			private void handleLogisticInfo(LogisticInformationResult logisticInfo){
				hideLoadingProgress();
				logisticInfoList = null != logisticInfo ? logisticInfo.logisticInformation : null;
				showLogisticInfo(logisticInfo);
			}
			
			@Override
			public Object getContextOrFragment() {
				return LogisticDetailActivity.this;
			}
		});
	}

    private void initViews() {
        titleBar10 = (YmTitleBar) findViewById(R.id.titlebar);
        titleBar10.setLeftVisiable(View.VISIBLE);
        titleBar10.setBackgroundColor(Color.WHITE);
        titleBar10.setLeftBtnListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				LogisticDetailActivity.this.finish();
			}
        });
        
        companyNameView=(TextView)findViewById(R.id.order_logistic_company);
        codeView=(TextView)findViewById(R.id.order_logistic_code);
        // Fills the header at once from local data; a later non-null response overwrites it.
        fillOrderLogistic();
        logisticContainer=(LinearLayout)findViewById(R.id.order_logistic_container);
    }
	
    private void fillOrderLogistic() {
		 if (null!=order && null!=order.logistic) {
			 companyNameView.setText(order.logistic.companyName);
			 codeView.setText(order.logistic.id);
		 }	
		
	}

	
	public static void startActivity(Context context, Order order,String fromPage) {
		Intent intent = new Intent(context, LogisticDetailActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("fromPage", fromPage);
		context.startActivity(intent);
    }
	
	public static void startActivityFromRefund(Context context, RefundDetail refundDetail, String fromPage) {
		Intent intent = new Intent(context, LogisticDetailActivity.class);
		intent.putExtra("refundDetail", refundDetail);
		intent.putExtra("fromPage", fromPage);
		context.startActivity(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistic_detail);
		        
        order = (Order) getIntent().getSerializableExtra("order");
        refundDetail = (RefundDetail) getIntent().getSerializableExtra("refundDetail");
        fromPage=getIntent().getStringExtra("fromPage");
        // Any fromPage other than "orderDetail" is treated as a refund, which then relies on
        // refundDetail being in the intent.
        if(fromPage.equals("orderDetail")){
        	loadOrderLogistic();
        }else{
        	loadRefundLogistic();
        	order=refundDetail.getOrder();
        	// Swapping in the refund's logistic makes the header show the return shipment, not the
        	// original delivery.
        	order.logistic=refundDetail.getLogistic();
        }
        
        // showLogisticInfo writes to the views assigned in initViews.
        initViews();
	}
	
	 protected void showLogisticInfo(LogisticInformationResult logisticInfoResult) {
	        LayoutInflater inflater = LayoutInflater.from(this);
	        
	        // Server values replace the header from fillOrderLogistic; a null name or code blanks
	        // that field.
	        if(null != logisticInfoResult) {
	        	companyNameView.setText(logisticInfoResult.companyName);
	        	codeView.setText(logisticInfoResult.courierId);
	        }
	        
	        if(null != logisticInfoList && logisticInfoList.size() > 0) {
	            final int size = logisticInfoList.size();
	            // Rows are appended in list order, so entry 0 sits at the top of the container.
	            for(int i = 0; i < size; i++) {
	                LogisticInformation logisticInfo = logisticInfoList.get(i);
	                View itemView = inflater.inflate(R.layout.item_logistic,null);
	                TextView logisticTitle = (TextView) itemView.findViewById(android.R.id.text1);
	                TextView logisticTime = (TextView) itemView.findViewById(android.R.id.text2);
	                // Entries without content are skipped entirely; e.g. with three entries where
	                // the second has null content, two rows are added.
	                if(null != logisticInfo.lastUpdateContent) {
	                	logisticTitle.setText(logisticInfo.lastUpdateContent);
	                	logisticTime.setText(DateTimeUtils.formatDateTime(logisticInfo.lastUpdateTime, false, 2));
	                	// Only index 0 gets the current-state icon, so if that entry is skipped no
	                	// row is marked as current.
	                	if(i == 0) {
	                		((ImageView) itemView.findViewById(R.id.logistic_icon)).setImageResource(R.drawable.logistic_current_icon);
	                	}
	                	
	                	logisticContainer.addView(itemView);
	                }
	            }
	            
	        } else {
	        	// Also reached when the response was null or carried an empty list.
	        	showToast(R.string.order_no_logistics_info);
	        }
	    }
}
