/*
 * A transparent SurfaceView placed above the window's other content, which records its surface
 * size each time the surface changes.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraTopSurfaceview extends SurfaceView implements SurfaceHolder.Callback{

	
	private int surfaceWidth;
	private int surfaceHeight;
	private SurfaceHolder holder;
	
	//构造函数
	public CameraTopSurfaceview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.holder = getHolder();
		holder.addCallback(this);
		// The transparent pixel format lets content below show through wherever nothing is drawn
		// on this surface.
		holder.setFormat(PixelFormat.TRANSPARENT);
		//SurfaceView置于Activity最上层
		setZOrderOnTop(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The size comes only from surfaceChanged; both values stay 0 until its first call.
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
}
