package com.bravero.ymctoc.ui.widget;

public interface TabView$onPageChangeListener {

	/**
	 * Receives the position of the selected page; TabView holds one listener.
	 */
	public void onPageSelected(int currentItem);

}
