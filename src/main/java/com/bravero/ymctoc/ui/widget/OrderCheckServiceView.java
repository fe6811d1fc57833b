/*
 * Shows the inspection-service block of an order detail. setData hides the whole view when the
 * order has no check service; otherwise it shows the state description and the last update time,
 * and shows the report entry only when a result URL exists. Tapping the report opens that URL in a
 * web page, and tapping the progress area opens the check-service detail screen.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.CheckService;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.ui.activity.CheckServiceDetailActivity;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.utils.TextUtils;

public class OrderCheckServiceView extends LinearLayout {
	private LayoutInflater inflater;
	private Order order;


	private View reportView;
	private TextView progressDesc;
	private TextView progressTime;
	private View progressContainer; 
	/**
	 * Set by setData and read by both click handlers, which therefore need setData to have run
	 * with an order that has a check service.
	 */
	private CheckService checkService;

	public OrderCheckServiceView(Context context) {
		this(context, null);
	}

	public OrderCheckServiceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderCheckServiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_order_detail_check_service, this);
		reportView = findViewById(R.id.check_service_report_view);
		progressDesc = (TextView)findViewById(R.id.check_service_progress_desc);
		progressTime = (TextView)findViewById(R.id.check_service_progress_time);
		progressContainer = findViewById(R.id.order_check_service_progress_container);
	
		reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiNavigation.startWebviewActivity(getContext(), checkService.getResultUrl());
			}			
		});
		progressContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckServiceDetailActivity.startActivity(getContext(), checkService);
			}			
		});
	}

	/**
	 * The order must not be null. Visibility is set on every call, so reusing the view for an
	 * order without a check service hides it again.
	 */
	public void setData(Order order) {
		this.order = order;
		checkService = order.getCheckService();
		if(this.order.getCheckService()==null){
			this.setVisibility(View.GONE);
		}else{
			this.setVisibility(View.VISIBLE);
			this.order.getCheckService().getState();

			// The report entry, whose tap opens the result URL, appears only when that URL is not
			// empty.
			if(TextUtils.isEmpty(order.getCheckService().getResultUrl())){
				reportView.setVisibility(View.GONE);
			}else{
				reportView.setVisibility(View.VISIBLE);		
			}
			order.getCheckService().getCheckServiceProgress();
			progressDesc.setText(checkService.getStateDesc());
			progressTime.setText(checkService.getStateLastUpdateTime());
			
		}
		
		
	}
}
