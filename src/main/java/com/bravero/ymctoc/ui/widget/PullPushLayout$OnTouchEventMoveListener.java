package com.bravero.ymctoc.ui.widget;

public interface PullPushLayout$OnTouchEventMoveListener {
	/**
	 * scrollRemaining is the height still left to scroll when the callback fires.
	 */
	void onSlideUp(int contentHeight, int scrollRemaining);//向上滑动时的回调
	void onSlideDwon(int contentHeight, int scrollRemaining);//向下滑动时的回调
	/**
	 * alpha is always clamped to 0..255.
	 */
	void onSlide(int alpha);//返回当前alpha
}
