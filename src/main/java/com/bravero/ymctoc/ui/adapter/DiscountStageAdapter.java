/*
 * Shows discount products as DiscountProductView rows built in code rather than inflated from a
 * layout. When a product's reminder is set or cancelled, a cancel shows a toast. A successful set
 * shows the activity's tip, but only when the context is a DiscountStageActivity. Either way the
 * list is then redrawn. If toggling a reminder needs a login first, the row's view is remembered
 * so setOrCancelRemind can repeat the action once the login is done.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.DiscountStageActivity;
import com.bravero.ymctoc.ui.widget.DiscountProductView;

public class DiscountStageAdapter extends YMBaseAdapter<BaseProduct> {

	private DiscountStageActivity stageActivity;
	private DiscountProductView remindProductView;
	
	public DiscountStageAdapter(BaseActivity fragmentActivity) {
		super(fragmentActivity);
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		DiscountProductView discountProductView = null;
		
		if (null == convertView) {
			// A new view is created only when there is nothing to recycle; otherwise the recycled
			// view is cast back to DiscountProductView.
			discountProductView = new DiscountProductView(mContext);
			convertView = discountProductView;
		}
		
		// Only the last row passes true. For example, with 5 products only position 4 does.
		boolean isShown = position == mListData.size() - 1? true : false;
		discountProductView = (DiscountProductView) convertView;
		discountProductView.showDiffLine(isShown);
		BaseProduct discountProduct = getItem(position);
		discountProductView.fillData(discountProduct);
		// The listener is replaced on every bind so that a recycled view reports for the product
		// it now shows.
		discountProductView.setOnRemindOrUnRemindFinishedListener(new DiscountProductView.OnRemindOrUnRemindFinishedListener() {
			
			@Override
			public void onRemindOrUnRemindFinished(boolean isUnRemind) {
				if (isUnRemind) {
					Toast.makeText(mContext, R.string.cancel_remind_tip, Toast.LENGTH_LONG).show();
				} else {
					if (mContext instanceof DiscountStageActivity) {
						stageActivity = (DiscountStageActivity) mContext;
						stageActivity.showRemindSuccessTip();
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public void onRemindOrUnRemindLogin(DiscountProductView discountProductView) {
				// Each login request overwrites the stored view, so only the most recent one is
				// kept.
				remindProductView = discountProductView;
			}
		});
		return discountProductView;
	}
	
	/**
	 * 完成登录以后,如果之前有点击提醒,那么登陆完成后要进行提醒操作
	 */
	public void setOrCancelRemind() {
		// Does nothing if no login request was recorded. The stored view is not cleared
		// afterwards.
		if(remindProductView != null)
			remindProductView.setOrCancelRemind();
	}

}
