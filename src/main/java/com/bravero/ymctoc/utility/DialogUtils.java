/*
 * Builds and shows dialogs through the YmDialog Builder. Each full method sets a title, content or
 * items and left and right buttons, sets the gravity and text-size flags, calls createYmDialog,
 * then shows the dialog and returns it. Overloads with fewer arguments fill in 0, -1 or null
 * defaults and delegate to a full method. Several methods return null without showing anything
 * when the given Activity is finishing, so callers check for null before they reach into the
 * dialog's views. The bottom variants stretch the window to the screen width and anchor it at the
 * bottom.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.ui.activity.WriteLogisticActivity;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.YmDialog.Builder;
import com.bravero.ymsdk.widget.YmDialog.YmListDialogInterface;

public class DialogUtils {

	/**
	 * 显示自定义布局的dialog
	 */
	public static Dialog showCustomDialog(Activity context, View view)
	{
		// Uses the CommonDialog style with the caller's view as the whole content; no Builder is
		// involved.
		Dialog dialog = new Dialog(context, R.style.CommonDialog);
		// 自定义提示框
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}


	/**
	 * 自定义单一按钮对话框
	 */
	public static Dialog showDialog(Context context, int titleId,
			int contentId, int btnTextId, OnClickListener btnListener) {

		// Passes 0 for the right button text, which the id version skips because of its "> 0"
		// check, so only one button is shown.
		return showDialog(context, titleId, contentId, btnTextId, btnListener,
				0, null);
	}
	
	public static Dialog showDialog(Context context, String title,
			String content, String leftText, OnClickListener leftListener) {

		// Passes null for the right button's text and listener.
		return showDialog(context, title, content, leftText, leftListener,
				null, null);
	}
	/**
	 * dialog包含标题 内容以及底部两 按钮
	 */
	public static Dialog showDialog(Context context, String title,
			String content, String yesText, OnClickListener yesListener,
			String noText, OnClickListener noListener) {
		// Showing a dialog on a finishing Activity is skipped, and null is returned instead.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}

		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setContent(content);

		// The "yes" text and listener go to the left button and the "no" ones to the right. This
		// overload does not make the dialog cancel on an outside touch.
		builder.setLeftBtn(yesText, yesListener);
		builder.setRightBtn(noText, noListener);
		builder.setIsGravity(Gravity.CENTER);
		builder.isSetTextSize(false);
		Dialog dialog = builder.createYmDialog();
		dialog.show();
		return dialog;
	}

	public static Dialog showDialog(Context context, int titleId,
			int contentId, int yesTextId, OnClickListener yesListener, int noTextId,
			OnClickListener noListener) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}

		Builder builder = new Builder(context);
		// Each id is applied only when it is greater than 0, so 0 or -1 leaves out the title, the
		// content or a button.
		if (titleId > 0) {
			builder.setTitle(titleId);
		}
		if (contentId > 0) {
			builder.setContent(contentId);
		}
		if (yesTextId > 0) {
			builder.setLeftBtn(yesTextId, yesListener);
		}
		if (noTextId > 0) {
			builder.setRightBtn(noTextId, noListener);
		}
		builder.isSetTextSize(false);
		builder.setIsGravity(Gravity.CENTER);
		Dialog dialog = builder.createYmDialog();
		// Unlike the String overload, this one lets a touch outside the dialog cancel it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}



	/**
	 * 自定义列表listDialog
	 */
	public static Dialog showListDialog(Context context, int titleId,
										int itemsId, int withIconsId, int hideItemsId,
										int largeItemsId, OnItemClickListener itemListener) {

		// Passes 0 for hideItemsId and for both button ids, so no buttons are added.
		return showListDialog(context, titleId, itemsId, withIconsId,
				hideItemsId, largeItemsId, itemListener, 0, null, 0, null);
	}

	
	/**
	 * 自定义列表dialog
	 */
	public static Dialog showListDialog(Context context, int titleId,
										int itemsId, int withIconsId, int hideItemsId,
										int largeItemsId, OnItemClickListener itemListener,
										int leftId, OnClickListener leftListener, int btnTextId,
										OnClickListener rightListener) {

		Builder builder = new Builder(context);
		if (titleId > 0) {
			builder.setTitle(titleId);
		}
		// The item list is added only for a positive itemsId. withIconsId, hideItemsId and
		// largeItemsId are passed to setItems unchanged, whatever their value.
		if (itemsId > 0) {
			builder.setItems(itemsId, withIconsId, hideItemsId, largeItemsId,
					itemListener);
		}
		if (leftId > 0) {
			builder.setLeftBtn(leftId, leftListener);

		}
		if (btnTextId > 0) {
			builder.setRightBtn(btnTextId, rightListener);
		}
		builder.isSetTextSize(false);
		builder.setIsGravity(Gravity.CENTER);
		Dialog dialog = builder.createYmDialog();

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	public static Dialog showListDialog(Context context, int titleId,
										int itemsId, int withIconsId, int largeItemsId,
										OnItemClickListener itemListener) {

		// Passes -1 as hideItemsId to setItems and -1 for both buttons, which the "> 0" checks
		// skip.
		return showListDialog(context, titleId, itemsId, withIconsId, -1,
				largeItemsId, itemListener, -1, null, -1, null);
	}

	public static Dialog showListDialog(Context context, String title, String[] items,int[] withIcons, String[] hideItems, int largeItemsId,
										OnItemClickListener itemListener, String leftText, OnClickListener leftListener, String rightText,OnClickListener rightListener) {
		// This String version has no finishing-Activity check and no null checks, so null title,
		// items or button text reach the Builder as they are.
		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setItems(items,withIcons,hideItems,largeItemsId,
				itemListener);
		builder.setLeftBtn(leftText, leftListener);
		builder.setRightBtn(rightText, rightListener);
		builder.setIsGravity(Gravity.CENTER);
		builder.isSetTextSize(false);
		Dialog dialog = builder.createYmDialog();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	public static Dialog showListDialog(Context context, String title,  String[] items,
										int[] withIcons, String[] hideItems,
										OnItemClickListener itemListener) {
		// Passes -1 for largeItemsId and null for both buttons.
		return showListDialog(context, title, items, withIcons, hideItems,-1,
				itemListener,null, null, null,
				null);
	}

	public static Dialog showListDialog(Context context, String title, String[] items,
										int[] withIcons, String[] hideItems, int largeItemsId,
										OnItemClickListener itemListener) {
		return showListDialog(context, title, items, withIcons, hideItems, largeItemsId,
				itemListener, null, null, null, null);
	}

	public static Dialog showListDialog(Context context, String title, String[] items,
										int largeItemsId, OnItemClickListener itemListener) {
		// Passes no icons and no hidden items.
		return showListDialog(context, title, items, null, null, largeItemsId, itemListener);
	}

	public static Dialog showListDialog(Context context, String title, String[] items,
										OnItemClickListener itemListener) {
		// Passes -1 as largeItemsId as well.
		return showListDialog(context, title, items, null, null, -1, itemListener);
	}

	public static Dialog showListDialogBottom(Context context, String title, String[] items,
			int[] withIcons, String[] hideItems,int largeItemsId,
			OnItemClickListener itemListener, String leftText, OnClickListener leftListener, String rightText,OnClickListener rightListener) {


		Builder builder = new Builder(context);
		builder.setTitle(title);

		builder.setItems(items,withIcons,hideItems, largeItemsId,
				itemListener);
		builder.setLeftBtn(leftText, leftListener);
		builder.setRightBtn(rightText, rightListener);
		Dialog dialog = builder.createYmDialog();
		builder.isSetTextSize(false);
		builder.setIsGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);

		// The window attributes are changed after createYmDialog and before show, so the bottom
		// placement and the full screen width are in place when the dialog first appears.
		dialog.getWindow().setGravity(Gravity.BOTTOM); //dialog显示在底部
		WindowManager.LayoutParams a = dialog.getWindow().getAttributes();
		a.width = DeviceInfoUtils.getScreenWidth(context);
		a.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(a);

		dialog.show();
		return dialog;
	}
	/**
	 * Same as showListDialogBottom except that isSetTextSize is called with true.
	 */
	public static Dialog showListDialogBottomToSize(Context context, String title, String[] items,
										 int[] withIcons, String[] hideItems,int largeItemsId,
										 OnItemClickListener itemListener, String leftText, OnClickListener leftListener, String rightText,OnClickListener rightListener) {


		Builder builder = new Builder(context);
		builder.setTitle(title);

		builder.setItems(items,withIcons,hideItems, largeItemsId,
				itemListener);
		builder.setLeftBtn(leftText, leftListener);
		builder.setRightBtn(rightText, rightListener);
		Dialog dialog = builder.createYmDialog();
		builder.isSetTextSize(true);
		builder.setIsGravity(Gravity.CENTER);

		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setGravity(Gravity.BOTTOM); //dialog显示在底部
		WindowManager.LayoutParams a = dialog.getWindow().getAttributes();
		a.width = DeviceInfoUtils.getScreenWidth(context);
		a.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(a);
		dialog.show();
		return dialog;
	}
	public static Dialog showListDialogBottomToSize(Context context, String title, String[] items,
										 int[] withIcons, String[] hideItems,
										 OnItemClickListener itemListener) {
		// Passes -1 as largeItemsId and null for both buttons.
		return showListDialogBottomToSize(context, title, items, withIcons, hideItems,-1,
				itemListener,null, null, null,
				null);
	}

	public static void showRemoveProductPrompt(Context context) {
		// A title id of 0 leaves out the title, and the single OK button has no listener.
		Dialog dialog2 = DialogUtils.showDialog(
				context,
				0,
				R.string.order_confirm_has_remove_product_prompt, R.string.ok, null);
		// A null dialog means the Activity was finishing and nothing was shown, so there is no
		// content view to change.
		if (dialog2 == null) {
			return;
		}
		// R.id.ymdialog_content is the Builder's content TextView; its text is left-aligned here
		// after the dialog is shown.
		TextView textView2 = (TextView) dialog2.findViewById(R.id.ymdialog_content);
		textView2.setGravity(Gravity.LEFT);
	}

	public static void showScenesTradeWaringDialog(Context context) {
		Dialog dialog2 = DialogUtils.showDialog(
				context,
				R.string.sence_trade_confriming_alert_title,
				R.string.sence_trade_confriming_alert_content, R.string.ok, null);
		if (dialog2 == null) {
			return;
		}
		TextView textView2 = (TextView) dialog2.findViewById(R.id.ymdialog_content);
		textView2.setGravity(Gravity.LEFT);
	}

	public static Dialog showDialogWithHtml(Context context, String title, String content, View.OnClickListener htmlClickListener,
											String yesText, OnClickListener yesListener, String noText, OnClickListener noListener) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}

		Builder builder = new Builder(context);
		builder.setTitle(title);
		// htmlClickListener is handed to setHtmlContent with the content; the overload below
		// passes null for it.
		builder.setHtmlContent(content, htmlClickListener);
		builder.setLeftBtn(yesText, yesListener);
		builder.setRightBtn(noText, noListener);
		builder.setIsGravity(Gravity.CENTER);
		builder.isSetTextSize(false);
		Dialog dialog = builder.createYmDialog();
		dialog.show();
		return dialog;
	}


	public static Dialog showDialogWithHtml(Context context, String title, String content,
											String yesText, OnClickListener yesListener, String noText, OnClickListener noListener) {
		return showDialogWithHtml(context, title, content, null,  yesText, yesListener, noText, noListener);
	}

	public static Dialog showDialogGravity(Context context, String title, String content,
			String yesText, OnClickListener yesListener, String noText,
			OnClickListener noListener) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}

		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setContent(content);
		
		builder.setLeftBtn(yesText, yesListener);
		builder.setRightBtn(noText, noListener);
		builder.isSetTextSize(false);
		// Differs from the String showDialog only in passing Gravity.LEFT to setIsGravity instead
		// of CENTER.
		builder.setIsGravity(Gravity.LEFT);
		Dialog dialog = builder.createYmDialog();
		dialog.show();

		return dialog;
	}
	
	public static Dialog showCustomListDialog(Context context, int titleId,
			int itemsId, YmListDialogInterface listener) {
		// The items come from an array resource id, and the item clicks go to a
		// YmListDialogInterface instead of an OnItemClickListener.
		Builder builder = new Builder(context);
		builder.setTitle(titleId);
		builder.setItems(itemsId, listener);
		builder.isSetTextSize(false);
		builder.setIsGravity(Gravity.CENTER);
		Dialog dialog = builder.createYmDialog();
		dialog.show();
		return dialog;
	}

	public static Dialog showCustomListDialog(Context context, String title,
			int itemsId, YmListDialogInterface listener) {
		Builder builder = new Builder(context);
		builder.setTitle(title);
		builder.setItems(itemsId, listener);
		builder.isSetTextSize(false);
		builder.setIsGravity(Gravity.CENTER);
		Dialog dialog = builder.createYmDialog();
		dialog.show();
		return dialog;
	}

	/**
	 * 支付信息变化时提示。
	 */
	public static void showPayInofChangePrompt(final Activity activity, String content,
			OnClickListener confirmLinstener, OnClickListener declineLinstener) {
		// There is no title; OK is the left button and Cancel the right.
		Dialog dialog = DialogUtils.showDialog(activity, null, content,
				activity.getString(R.string.ok), confirmLinstener,
				activity.getString(R.string.cancel), declineLinstener);
		if (dialog == null) {
			return;
		}
		TextView textView = (TextView) dialog.findViewById(R.id.ymdialog_content);
		textView.setGravity(Gravity.LEFT);
	}

	/**
	 * 显示发货方式选择dialog
	 */
	public static void showSendGoodsDialog(final Context context, final Order order) {
		// Shows a bottom list with three items. Position 0 opens WriteLogisticActivity directly,
		// position 1 first asks for confirmation, and position 2 has no branch here.
		DialogUtils.showListDialogBottomToSize(context, "", new String[]{"发送快递 (填写物流单号)",   "当面交易 (无需物流)", "取消"}, null, null,
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {
						if (position == 1) {
							// In this confirmation, Cancel is the left button with no listener and
							// OK is the right one. Only OK records the "49" analytics event and
							// opens WriteLogisticActivity, passing on the tapped position.
							Dialog dialog2 = DialogUtils.showDialog(context,
									R.string.scenes_order_title,
									R.string.scenes_order_content,
									R.string.cancel, null, R.string.ok,
									new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											YmAnalysisUtils.customEventWithLable(context,
													"49", "当面交易");
											WriteLogisticActivity.startActivity(context,
													order, position);
										}
									});
							// A null dialog means the context was a finishing Activity.
							if (dialog2 == null) {
								return;
							}
							TextView textView = (TextView) dialog2
									.findViewById(R.id.ymdialog_content);
							textView.setGravity(Gravity.LEFT);

						}else if(position == 0){
							WriteLogisticActivity.startActivity(context, order, position);
						}
					}
				});
	}

}
