/*
 * A removable thumbnail. It shows a bitmap at a given size with a delete button and reports taps
 * on either to a ThumbListener, along with itself and its current index.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

@SuppressLint("ViewConstructor")
public class CameraThumbImageView extends RelativeLayout {
	
	
	@From(R.id.camera_thumb_id)
	private ImageView thumbView;
	@From(R.id.camera_thumb_del_id)
	private ImageView deleteView;
	
	
	
	/**
	 * Stays 0 until setIndex is called; the click handlers read it at tap time, so a later
	 * setIndex is what gets reported.
	 */
	private  int index ;
    private final Bitmap bitmap;
    private final ThumbListener listener;

	public CameraThumbImageView(Context context, int outWidth,int outHeight, final Bitmap bitmap,final ThumbListener listener) {
		super(context);
		View inflate = LinearLayout.inflate(context, R.layout.camera_thumb_imageview, null);
		// Fills the @From fields from the inflated view; the explicit lookups below assign the
		// same ids again.
		Injector.inject(this, inflate, false);
		
		//find views
		thumbView = (ImageView) inflate.findViewById(R.id.camera_thumb_id);
		deleteView = (ImageView) inflate.findViewById(R.id.camera_thumb_del_id);
		
		//加载布局
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(outWidth, outHeight);
		// One params object sizes both the thumbnail and this view: outWidth by outHeight, with 10
		// dp left and top margins.
		params.setMargins(DeviceInfoUtils.dip2px(context, 10), DeviceInfoUtils.dip2px(context, 10), 0, 0);
		thumbView.setLayoutParams(params);
		setLayoutParams(params);
		addView(inflate);
		
		this.bitmap =bitmap;
		//数据
		thumbView.setImageBitmap(bitmap);
		this.listener = listener;
		
		deleteView.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				listener.del(bitmap,CameraThumbImageView.this,index);
			}
		});
		
		thumbView.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				listener.click(CameraThumbImageView.this,index);
			}
		});
		
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	/**
	 * del also receives the bitmap, in addition to the view and index that click gets.
	 */
	public interface ThumbListener {
		
		  public void del(Bitmap bitmap,CameraThumbImageView cameraThumbImageView,int index);
		  public void click(CameraThumbImageView bitmap,int index);
	}

}
