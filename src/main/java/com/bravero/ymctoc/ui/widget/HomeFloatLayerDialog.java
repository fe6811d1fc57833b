/*
 * Wraps a full-screen Dialog that shows a home-page promotional image and closes itself after a
 * timeout. The constructor builds the dialog and its views. setData stores the layer and preloads
 * its image through Universal Image Loader, and only when loading completes is the image set and
 * show called. show logs an analytics event, shows the dialog and schedules a dismiss after the
 * layer's timeout. The object is its own click listener: tapping the image follows the layer's
 * target URI, and any handled tap closes the dialog.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.model.HomeFloatLayer;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

public class HomeFloatLayerDialog extends NoDoubleClickListener implements
		DialogInterface.OnDismissListener {

	private Context context;
	private Dialog dialog;
	private View decorView;
	private Window window;

	private ImageView closeButton;
	private WebImageView contentImage;
	private HomeFloatLayer layer;

	public HomeFloatLayerDialog(Context context) {
		this.context = context;
		initDialog();
	}

	/**
	 * 初始化dialog
	 */
	private void initDialog() {
		dialog = new Dialog(context, R.style.CommonDialog_HomeLayerAnimation);
		dialog.setContentView(R.layout.home_float_dialog);
		window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window is sized to the full-screen values in SysConstant, so the layout decides
		// where the content sits.
		lp.width = SysConstant.SCREENWIDTH;
		lp.height = SysConstant.SCREENHEIGHT;
		window.setAttributes(lp);
		decorView = window.getDecorView();
		addBottom2TopAnim();
		initViews();
	}

	private void initViews() {
		closeButton = (ImageView) decorView.findViewById(R.id.home_layer_close);
		contentImage = (WebImageView) decorView.findViewById(R.id.home_layer_content);
		initListeners();
	};


	/**
	 * 监听事件
	 */
	private void initListeners() {
		contentImage.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * 设置窗口动画
	 */
	public HomeFloatLayerDialog addBottom2TopAnim() {
		if (window != null) {
			window.setWindowAnimations(R.style.CommonDialog_HomeLayerAnimation);
		}
		return this;
	}

	/**
	 * Returns this unchanged, for call chaining.
	 */
	public HomeFloatLayerDialog builder() {
		return this;
	}

	/**
	 * dialog dismiss方法
	 */
	public void dismiss() {
		// Guarded because dismiss can run several times: from the close button, from the final
		// dismiss in the click handler and from the timed dismiss.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	/**
	 * dialog的监听事件
	 */
	@Override
	public void onNoDoubleClick(View view) {
		switch (view.getId()) {
			case R.id.home_layer_close:
				dismiss();
				break;
			case R.id.home_layer_content:

				// layer is null until setData runs, so this branch expects setData to have been
				// called.
				UiNavigation.handlUri(context, layer.getTargetUri());

				break;
			default:
				break;
		}
		// Every tap that reaches here closes the dialog, whichever view it came from.
		dismiss();
	}

	public void setData(final HomeFloatLayer layer) {
		this.layer = layer;

		ImageLoader.getInstance().loadImage(layer.getImage().getUrl(),new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

				// If the context is a BaseActivity that is finishing or has no window, the dialog
				// is not shown, because the load can complete after the screen has gone.
				if(context!=null){
					if (context instanceof BaseActivity) {
						BaseActivity activity = (BaseActivity) context;

						if ( activity.getWindow() == null || activity.isFinishing()) {
							return;
						}
					}
					// The loaded bitmap is not used directly; the view is given the same URL to
					// load.
					contentImage.setImageUrl(layer.getImage().getUrl(), 0, ImageProcesserFactory.ProcessType.NONE);
					show();
				}



			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}

	public HomeFloatLayerDialog setGravity(int gravity) {
		if (window != null) {
			window.setGravity(gravity);
		}
		return this;
	}

	public void show() {

		if(layer!=null){
			YmAnalysisUtils.customEventWithLable(context, "104", layer.getTitle());
		}


		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}

		// Dismisses automatically after getTimeout seconds; for example, 5 gives 5000 ms. layer
		// must be set before show, since this line reads it without a null check.
		YmApp.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (HomeFloatLayerDialog.this != null && HomeFloatLayerDialog.this.isShowing()) {
					HomeFloatLayerDialog.this.dismiss();
				}
			}
		}, layer.getTimeout()*1000);

	}

}
