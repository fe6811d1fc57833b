/*
 * Feeds a ViewPager that cycles through a fixed set of page views without end: it reports
 * Integer.MAX_VALUE pages and maps any position onto the list by taking it modulo the list size.
 */
package com.bravero.ymctoc.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravero.ymctoc.ui.fragment.TabPageFragment;

import java.util.List;

/**
 * ViewPager 适配器
 */
public class TabPageAdapter extends PagerAdapter {
	private List<TabPageFragment> fragments;
	private View currentView;

	public TabPageAdapter(List<TabPageFragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// With three pages, position 7 maps to page 1; an empty list makes the modulo throw
		// ArithmeticException.
		currentView = fragments.get(position % fragments.size());
		ViewPager viewPager = (ViewPager) container;
		viewPager.removeView(currentView);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {

		View contentView = fragments.get(position % fragments.size());
		ViewPager viewPager = (ViewPager) container;
		try {
			viewPager.addView(contentView);
		} catch (Exception e) {
		}

		// The page view itself is the key that isViewFromObject compares against.
		return contentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

}
