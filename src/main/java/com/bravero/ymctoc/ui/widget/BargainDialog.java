/*
 * A bottom-anchored bargaining dialog. The main constructor inflates a price field and a reason
 * field, limits price typing through an InputFilter, sizes the window and shows itself at once.
 * The offer button checks the input and passes the offer and reason strings to
 * BargainListener.bargain; cancelling calls cancle(). A second constructor shows a fixed-height
 * window with no content view.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

public class BargainDialog extends Dialog{

	private EditText priceEdit ;
	private TextView offerText ;
	private EditText causeEdit;
	public BargainDialog(Context context) {
		super(context);
	}

	/**
	 * Constructing the dialog also displays it, because show() is the last step.
	 */
	public BargainDialog(final Context context,final double maxPrice, int theme,final boolean ifSeller,final BargainListener listener) {
		super(context, theme);
		final View contentView = RelativeLayout.inflate(context, R.layout.bargain_talk_dialog, null);
		
		priceEdit = (EditText)contentView.findViewById(R.id.bargain_dialog_offer_edit);
		offerText = (TextView)contentView.findViewById(R.id.bargain_offer);
		causeEdit = (EditText)contentView.findViewById(R.id.bargain_dialog_cause_edit);
		offerText.setText(context.getString(R.string.bargain_dialog_price));
		if(ifSeller){
			causeEdit.setHint(R.string.bargain_dialog_cause_hint_seller);
		}else{
			causeEdit.setHint(R.string.bargain_dialog_cause_hint_buyer);
		}
		
		priceEdit.setFilters(new InputFilter[]{new InputFilter() {
			
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            	// Tests the existing text with the new characters appended. When isDecimal rejects
            	// it, returning the replaced range of dest drops the edit; null accepts the input
            	// unchanged.
            	if (!CTOCUtils.isDecimal("" + dest + source)) {
                    return dest.subSequence(dstart, dend);
                }
                return null;
            }
        }});
        
		setContentView(contentView);
	
		getWindow().setGravity(Gravity.BOTTOM);
		this.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		int screenWidth = DeviceInfoUtils.getScreenWidth(context);
		int screenHeight = DeviceInfoUtils.getScreenHeight(context);
		layoutParams.width = screenWidth;
		// Full width and one sixth of the screen height; a 1920-pixel screen gives 320 pixels.
		layoutParams.height = screenHeight/6;
		getWindow().setAttributes(layoutParams);
		
		contentView.requestFocus();
		priceEdit.requestFocus();
		priceEdit.setFocusable(true);
		
		offerText.setClickable(true);
		offerText.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
					// At least one of price or reason must be filled; a reason alone sends an
					// empty offer string.
					if(TextUtils.isEmpty(priceEdit.getText().toString()) && TextUtils.isEmpty(causeEdit.getText().toString())){
						YmToastUtils.showToast(context, "请输入价格或者理由");
						return;
					}else{
						String offer = "";
						if(!TextUtils.isEmpty(priceEdit.getText().toString())){
							double price = Double.valueOf(priceEdit.getText().toString());
							// The price must be above 0 and at most maxPrice; with maxPrice 100, a
							// price of 100 passes, while 0 or 100.01 gets a toast.
							if(price <= 0 || price > maxPrice ){
								YmToastUtils.showToast(context, "亲，金额需大于0且小于等于商品售价");
								return;
							}
							offer = priceEdit.getText().toString();
						}
						
						String cause = causeEdit.getText().toString();
						// Nothing here dismisses the dialog after the callback.
						listener.bargain(offer, cause);
					}
			}
		});
		
		// Cancel fires on back press or outside touch, not on a plain dismiss().
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.cancle();
			}
		});
		
	
		show();
	}

	public BargainDialog(Context context, int theme) {
		super(context, theme);
		
		getWindow().setGravity(Gravity.BOTTOM);
		this.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		int screenWidth = DeviceInfoUtils.getScreenWidth(context);
		layoutParams.width = screenWidth;
		// Here the height is a fixed 270 pixels, and no content view is set.
		layoutParams.height = 270;
		getWindow().setAttributes(layoutParams);
		
		show();
	}

	protected BargainDialog(Context context, boolean cancelable,
                            OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
	}
	
	/**
	 * priceEdit is only assigned by the listener constructor, so this needs a dialog built with
	 * that constructor.
	 */
	public void setFormat(String str){
		priceEdit.setText(str);
	}
	
	public interface BargainListener{
		void bargain(String offset,String cause);
		void cancle();
	}
	
}
