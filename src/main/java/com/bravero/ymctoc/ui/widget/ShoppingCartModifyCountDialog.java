/*
 * Shows a centered dialog for editing a product count, with minus and plus buttons, a number
 * field, and cancel and confirm actions. Callers construct it, call builder() to create the Dialog
 * and bind its views, then may chain setCount, setCancelable or setCanceledOnTouchOutside before
 * show(). Every click goes through onClick: the minus and plus buttons step the number through
 * changeCount. Confirm closes the dialog and passes the parsed number to the
 * OnClickConfirmListener.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

public class ShoppingCartModifyCountDialog implements DialogInterface.OnDismissListener, View.OnClickListener{
	/**
	 * Fetched once in the constructor and used only by the delayed keyboard toggle in initViews.
	 */
	InputMethodManager inputMethodManager = null;
	private BaseActivity activity;
	private ImageView reduceButton, addButton;
	private TextView cancelText, confirmText;
	private EditText countEdit;
	private Dialog dialog;
	private OnClickConfirmListener confirmListener;
	public ShoppingCartModifyCountDialog(BaseActivity context) {
		this.activity = context;
		inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		
	}
	
	/**
	 * Binds the four clickable views to this object's onClick and registers the dismiss listener;
	 * it needs the dialog to exist already, which builder() guarantees by creating it just before
	 * this call. After 100 ms it toggles the soft keyboard, but only if the input method manager
	 * reports itself active.
	 */
	private void initViews(View view) {
		cancelText = (TextView) view.findViewById(R.id.tv_cancel);
		cancelText.setOnClickListener(this);
		confirmText = (TextView) view.findViewById(R.id.tv_confirm);
		confirmText.setOnClickListener(this);
		reduceButton = (ImageView) view.findViewById(R.id.iv_reduce);
		reduceButton.setOnClickListener(this);
		addButton = (ImageView) view.findViewById(R.id.iv_add);
		addButton.setOnClickListener(this);
		countEdit = (EditText) view.findViewById(R.id.et_num);
		dialog.setOnDismissListener(this);
		YmApp.getHandler().postDelayed(new Runnable() {
			public void run() {
				if (inputMethodManager.isActive()) {
					inputMethodManager.toggleSoftInput(1,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);		
	}
	
	/**
	 * Steps the number shown in countEdit, and an empty field is left empty. Adding has no upper
	 * bound, so 3 becomes 4; reducing stops at 1, so 2 becomes 1 and 1 stays 1.
	 */
	private void changeCount(boolean isAdd){
		String countString =  countEdit.getText().toString();
		int count = 1;
		if (!TextUtils.isEmpty(countString)) {
			int current = Integer.valueOf(countString);
			if (isAdd) {
				count = (current + 1);
			} else {
				if (current > 1) {
					count = (current - 1); 
				} 
			}
			countEdit.setText(count + "");
		}
	}

	public ShoppingCartModifyCountDialog builder() {
		// 获取Dialog布局
		dialog = new Dialog(activity, R.style.CommonDialog);
		dialog.setContentView(R.layout.dialog_modify_product_count);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is the screen width minus the px128 dimension, and because the window is
		// centered that space is split across both sides.
		lp.width = SysConstant.SCREENWIDTH - activity.getResources().getDimensionPixelSize(R.dimen.px128); 
		window.setAttributes(lp);
		View view = window.getDecorView();
		initViews(view);
		return this;
	}

	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	public boolean isShowing(){
		if (dialog != null) {
			return dialog.isShowing();
		} 
		return false;
	}

	

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_reduce:
			changeCount(false);
			break;
		case R.id.iv_add:
			changeCount(true);
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.tv_confirm:
			// The dialog is dismissed before the value is read; an empty field just closes it
			// without calling the listener.
			dismiss();
			String countString =  countEdit.getText().toString();
			if (!TextUtils.isEmpty(countString) && confirmListener != null) {
				confirmListener.onClickConfirm(Integer.valueOf(countString));
			}
			break;
		}
	}

	/**
	 * Like setCanceledOnTouchOutside and setCount, this needs builder() to have run first, since
	 * dialog and countEdit are created there.
	 */
	public ShoppingCartModifyCountDialog setCancelable(boolean isCancelable) {
		dialog.setCancelable(isCancelable);
		return this;
	}

	public ShoppingCartModifyCountDialog setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside){
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		return this;
	}

	public ShoppingCartModifyCountDialog setCount(int count) {
		countEdit.setText(count + "");
		return this;
	}

	public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
		confirmListener = onClickConfirmListener;
	}

	public void  show() {
		YmAnalysisUtils.customEventWithLable(activity, "79", "实名认证入口");
		if(dialog != null){
			if(!dialog.isShowing()){
				dialog.show();
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	public interface OnClickConfirmListener{
		void onClickConfirm(int count);
	}
}
