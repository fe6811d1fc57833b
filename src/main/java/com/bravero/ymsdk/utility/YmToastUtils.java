/*
 * Shows a custom long-duration toast with a message, an optional icon and a background. Every
 * overload ends in the four-argument String version, which inflates its own layout. A single
 * static Toast is shared, so each new call cancels the one still showing. Resource-id overloads
 * resolve the string first and ignore ids that are not positive.
 */
package com.bravero.ymsdk.utility;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravero.ymsdk.R;

public class YmToastUtils {

	/**
	 * Shared by all calls so a new message replaces the current one instead of queueing after it.
	 */
	private static Toast toast;

	/**
	 * show Toast Message
	 * 
	 */
	public static void showToast(Context context, int resId) {
		// Goes through the int-resource overload, which resolves resId to text and uses the
		// default background.
		if (context != null && resId > 0) {
			showToast(context, resId, 0, R.drawable.ymsdk_toast_bg);
		}
	}
	
	/**
	 * show Toast Message
	 * 
	 * @param resId
	 * @param iconResId
	 */
	public static void showToast(Context context, int resId, int iconResId) {
		if (context != null && resId > 0) {
			showToast(context, context.getString(resId), iconResId, R.drawable.ymsdk_toast_bg);
		}
	}
	
	/**
	 * show Toast Message
	 * 
	 * @param resId
	 * @param iconResId
	 * @param bgId
	 */
	public static void showToast(Context context, int resId, int iconResId, int bgId) {
		if (context != null && resId > 0) {
			showToast(context, context.getString(resId), iconResId, bgId);
		}
	}
	
	public static void showToast(Context context, String msg) {
		showToast(context, msg, 0,R.drawable.ymsdk_toast_bg);
	}
	
	/**
	 * show Toast Message
	 * 
	 * @param msg
	 * @param iconResId
	 */
	public static void showToast(Context context, String msg, int iconResId) {
		showToast(context, msg, iconResId, R.drawable.ymsdk_toast_bg);
	}

	/**
	 * show Toast Message
	 * 
	 * @param msg
	 * @param iconResId
	 * @param bgId
	 */
	public static void showToast(Context context, String msg,int iconResId, int bgId) {
		
		// A null context or an empty message returns silently without touching the current toast.
		if(context == null || TextUtils.isEmpty(msg))
			return;
		
		// Cancelling first means only the latest message is on screen.
		if (toast != null) { 
			toast.cancel();
			toast=null; 
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// Inflated with no parent because the toast, not a view group, owns this layout.
		View layout = inflater.inflate(R.layout.transient_notification, null);
		
		if(toast != null)
			toast.setView(layout);
		TextView text = (TextView) layout.findViewById(R.id.message);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		// The icon starts hidden and is shown only when iconResId is positive.
		icon.setVisibility(View.GONE);
		text.setText(msg);
		// A bgId of 0 keeps the layout's own background.
		if (bgId > 0) {
			layout.setBackgroundResource(bgId);
		}
		if (iconResId > 0) {
			icon.setImageResource(iconResId);
			icon.setVisibility(View.VISIBLE);
		}
		if(toast!=null)
			toast.show();
	}
}
