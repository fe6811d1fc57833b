/*
 * Shows three help entries, buyer, seller and after-sales, and opens the matching help page in
 * WebViewActivity with a fixed title when one is tapped. The title bar's left button finishes the
 * screen, and the activity itself is the click listener for the three entry layouts.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.ui.widget.EventWebView;
import com.bravero.ymsdk.widget.YmTitleBar;

public class CommonQuestionActivity extends BaseActivity implements View.OnClickListener {

	private YmTitleBar titleBar;
	private EventWebView webView;
	private TextView afterSalesText;
	private TextView buyerText;
	private TextView sellerText;
	private RelativeLayout afterSalesLayout;
	private RelativeLayout buyerLayout;
	private RelativeLayout sellerLayout;
	
	/**
	 * Indexed by onClick: 0 for the buyer entry, 1 for the seller entry, 2 for after-sales.
	 * Reordering this array changes which page each entry opens.
	 */
	String[] helpUrls = {"http://shop.example/help/problem/platform/mobile/item/buyer",
						 " http://shop.example/help/problem/platform/mobile/item/seller",
						 " http://shop.example/help/problem/platform/mobile/item/after" };
	

	private void initViews() {
		webView = (EventWebView) findViewById(2131230864);
		
		buyerText = (TextView) findViewById(2131230862);
		sellerText = (TextView) findViewById(2131230863);
		afterSalesText = (TextView) findViewById(2131230861);
		
		afterSalesLayout = (RelativeLayout) findViewById(2131230867);
		buyerLayout = (RelativeLayout) findViewById(2131230865);
		sellerLayout = (RelativeLayout) findViewById(2131230866);
	}
	

	private void initTitleBar() {
		titleBar = (YmTitleBar) findViewById(2131230760);
		titleBar.setLeftVisiable(View.VISIBLE);
		titleBar.setBackgroundResource(2131492957);
		titleBar.setLeftDrawable(2130837526);
		titleBar.setLeftBtnListener(new BackClickListener(this));
	}

	private void setClickListeners() {		
		afterSalesLayout.setOnClickListener(this);
		buyerLayout.setOnClickListener(this);
		sellerLayout.setOnClickListener(this);
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, CommonQuestionActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The cases match the ids initViews used for the three layouts, so a changed layout id
		// must be changed in both places; any other view id is ignored.
		switch (v.getId()) {
		case 2131230867:
			//售后规则
			WebViewActivity.startActivity(this, "售后规则", helpUrls[2]);
			break;

		case 2131230865:
			//我是买家
			WebViewActivity.startActivity(this, "我是买家 ", helpUrls[0]);
			break;
			
		case 2131230866:
			//我是卖家
			WebViewActivity.startActivity(this, "我是卖家", helpUrls[1]);
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the init methods, and initViews before setClickListeners;
		// otherwise findViewById returns null, or the layout fields are still null, and the
		// listener calls fail.
		setContentView(2130903064);
		initTitleBar();
		initViews();
		setClickListeners();
	}

	/** The title bar's back button: closes the screen. */
	static class BackClickListener implements View.OnClickListener {
		/**
		 * Holds the activity that a back tap finishes; as a static nested class, it keeps no outer
		 * reference beyond this field.
		 */
		private final Activity activity;

		BackClickListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
