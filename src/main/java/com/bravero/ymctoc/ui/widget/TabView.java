/*
 * Shows a row of three titles above a ViewPager of fragments and keeps them in step, so the
 * selected page's title sits in the centre with its neighbours on either side. The host calls
 * addTitles and addFragments once its data arrives, and the first page shown is the middle entry.
 * Every later page change goes through TabPageChangeListener, which recentres the titles by pager
 * position modulo the title count and loads the page's label into its fragment. Tapping a side
 * title moves the pager one step, and tapping the centre title sends the current page back to its
 * top. A gesture detector keeps mostly vertical drags from turning pages, and the helper classes
 * share state through package-visible fields.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.ui.adapter.TabPageAdapter;
import com.bravero.ymctoc.ui.fragment.TabPageFragment;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TabView extends LinearLayout {

	private Context context;
	/** 标题容器 */
	private RelativeLayout titleContainer;
	/**
	 * The list object is kept for the view's lifetime and addFragments only replaces its contents.
	 * The page index of any pager position is that position modulo its size.
	 */
	List<TabPageFragment> fragments = new ArrayList<TabPageFragment>();
	private LayoutParams viewPagerParams = null;
	/** 标题 */
	List<String> titles = new ArrayList<String>();
	/** pageviewpager */
	ViewPager viewPager;
	private TabPageAdapter pageAdapter;
	/**
	 * Width that addTitles splits into thirds for the three titles.
	 */
	int tabContainerWidth;
	/**
	 * Set again on each new touch and cleared by TabGestureListener when a drag is mostly
	 * vertical. TabTouchListener reads it to decide whether to consume move events.
	 */
	boolean scrollEnabled = true;
	/** 标题tab */
	TextView leftTitleView;
	TextView centerTitleView;
	TextView rightTitleView;
	GestureDetector gestureDetector;
	FilterOptions filterOptions;
	/** 标签 */
	ArrayList<Label> labels;
	int[] location = new int[2];
	/**
	 * Last raw pager position seen by onPageSelected, not reduced by the page count.
	 */
	int currentPosition = 0;
	int tabWidth;
	/**
	 * Optional; when it is null, page events are not passed on.
	 */
	onPageChangeListener pageChangeListener;

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		this.context = context;
		View view = View.inflate(context,
				R.layout.tab_view_layout, null);
		titleContainer = (RelativeLayout) view
				.findViewById(R.id.tab_container);
		leftTitleView = (TextView) view.findViewById(R.id.left_button);
		centerTitleView = (TextView) view
				.findViewById(R.id.center_button);
		rightTitleView = (TextView) view.findViewById(R.id.right_button);

		viewPagerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The title strip is full width and a fixed 36dp high, stacked above the pager because the
		// orientation is vertical.
		LayoutParams layou = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceInfoUtils.dip2px(getContext(), 36.0F));
		this.setOrientation(VERTICAL);
		this.addView(titleContainer, layou);

		// The pager is built in code, so it has no id from XML and is given a random one from 0 to
		// 99.
		viewPager = new ViewPager(context);
		viewPager.setId(new Random().nextInt(100));
		// Made before the touch listener is attached, since TabTouchListener forwards every event
		// to it.
		gestureDetector = new GestureDetector(context, new TabGestureListener(this));
		viewPager.setOnTouchListener(new TabTouchListener(this));
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this, context));
		// Leaves a one-pixel gap between the title strip and the pager.
		viewPagerParams.topMargin = 1;
		this.addView(viewPager, viewPagerParams);
	}

	/**
	 * 添加Fragment
	 * 
	 * @param tpFragments
	 * @param lables
	 * @param filterOptions
	 */
	public void addFragments(List<TabPageFragment> tpFragments,
			ArrayList<Label> lables, FilterOptions filterOptions) {
		if (fragments == null) {
			fragments = new ArrayList<TabPageFragment>();
		}
		this.filterOptions = filterOptions;

		labels = lables;

		// The same list object is kept; only its contents change.
		fragments.clear();
		fragments.addAll(tpFragments);
		// The adapter, first label and starting page are set up only on the first call. Later
		// calls just change the fragments, labels and filterOptions.
		if (pageAdapter == null) {
			pageAdapter = new TabPageAdapter(fragments);

			viewPager.setAdapter(pageAdapter);
			// Picks the middle label, or the left of the two middles for an even count: 5 labels
			// give 2 and 4 give 1. Needs at least one label and more than that many fragments.
			int j = 0;
			if (labels.size() % 2 == 1) {
				j = labels.size() / 2;
			} else {
				j = labels.size() / 2 - 1;
			}
			// Loads the starting page's label directly.
			fragments.get(j).setLabel(labels.get(j), filterOptions);
			// The % binds tighter than +, so only the middle index is reduced. With 5 labels and
			// index 2 the pager starts at 50002, which onPageSelected maps back to page 50002 % 5
			// = 2, leaving room to step back many times before position 0.
			viewPager.setCurrentItem(labels.size() * 10000 + j
					% labels.size());
		}
	}

	/**
	 * 添加完标题
	 * 
	 * @param titlesList
	 */
	public void addTitles(List<String> titlesList, FilterOptions filterOptions) {
		tabWidth = -100;
		this.filterOptions = filterOptions;
		int i = 0;

		// Titles are appended, not replaced, so a second call adds to the titles already held.
		for (i = 0; i < titlesList.size(); i++) {
			titles.add(titlesList.get(i));
		}

		// The centre index uses the same rule as addFragments: 5 titles give 2 (left 1, right 3),
		// and 4 give 1 (left 0, right 2). At least three titles are needed so that both neighbours
		// exist.
		int count = 0;
		if (titles.size() % 2 == 0) {
			count = titles.size() / 2 - 1;
		} else {
			count = titles.size() / 2;
		}
		leftTitleView.setText(titles.get(count - 1));
		// Each title view's tag holds its index in titles, and onPageSelected keeps these tags
		// current.
		leftTitleView.setTag((count - 1));
		// Each tab gets a third of tabContainerWidth, e.g. 1080 gives 360; the width is this
		// view's, or the screen's before the first layout.
		tabContainerWidth = getWidth() > 0 ? getWidth()
				: getResources().getDisplayMetrics().widthPixels;
		leftTitleView.setWidth(tabContainerWidth / 3);
		centerTitleView.setText(titles.get(count));
		centerTitleView.setTag(count);
		centerTitleView.setWidth(tabContainerWidth / 3);
		rightTitleView.setText(titles.get(count + 1));
		rightTitleView.setTag(count + 1);
		rightTitleView.setWidth(tabContainerWidth / 3);

		// Reads the width from the last measure pass, not the width just set.
		tabWidth = centerTitleView.getMeasuredWidth();

		// Only the side titles get this colour; the centre keeps the colour from its layout, here
		// and in onPageSelected.
		leftTitleView.setTextColor(getContext().getResources().getColor(
				R.color.common_txt_title_main));
		rightTitleView.setTextColor(getContext().getResources().getColor(
				R.color.common_txt_title_main));

		leftTitleView.setOnClickListener(new LeftTitleClickListener(this));
		centerTitleView.setOnClickListener(new BackClickListener(this));
		rightTitleView.setOnClickListener(new RightTitleClickListener(this));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void setOnPageChangeListener(onPageChangeListener listener) {
		this.pageChangeListener=listener;
	}

	/**
	 * Its onPageSelected receives the page index (pager position modulo the page count) rather
	 * than the raw position. The scroll and state callbacks get the pager's values unchanged.
	 */
	public interface onPageChangeListener extends ViewPager.OnPageChangeListener {

		public void onPageSelected(int currentItem);

	}

	/**
	 * Tells horizontal drags (page swipes) from vertical ones (list scrolls).
	 */
	static class TabGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final TabView tabView;

		TabGestureListener(TabView tabView) {
			this.tabView = tabView;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Each new touch starts out as a possible page swipe.
			tabView.scrollEnabled = true;
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Updated on every scroll step, and ties count as horizontal: dx 5, dy 5 keeps paging
			// on, while dx 2, dy 8 turns it off.
			tabView.scrollEnabled = Math.abs(distanceX) >= Math.abs(distanceY);
			return false;
		}
	}

	/**
	 * Feeds the gesture detector; a mostly vertical move is kept from the pager.
	 */
	static class TabTouchListener implements View.OnTouchListener {
		private final TabView tabView;

		TabTouchListener(TabView tabView) {
			this.tabView = tabView;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			tabView.gestureDetector.onTouchEvent(event);
			// Returning true for a move consumes it before the pager sees it, so vertical drags
			// don't turn pages. Down and up events always reach the pager.
			return event.getActionMasked() == MotionEvent.ACTION_MOVE && !tabView.scrollEnabled;
		}
	}

	/**
	 * On a new page: the titles move round so the page's title is in the centre, the page's label
	 * is loaded, and the listener hears the page index (the pager position modulo the page count).
	 */
	static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		private final TabView tabView;
		private final Context context;

		TabPageChangeListener(TabView tabView, Context context) {
			this.tabView = tabView;
			this.context = context;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (tabView.pageChangeListener != null) {
				tabView.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabView.currentPosition = position;
			// Falls back to the raw position when there are no fragments.
			int index = position;
			if (!tabView.fragments.isEmpty()) {
				index = position % tabView.fragments.size();
				// Skipped when labels is null or shorter than the fragment list.
				if (tabView.labels != null && index < tabView.labels.size()) {
					tabView.fragments.get(index).setLabel(tabView.labels.get(index), tabView.filterOptions);
				}
			}
			int count = tabView.titles.size();
			if (count > 0) {
				// Adding count before the modulo keeps left non-negative: with 5 titles, position
				// 50000 gives centre 0, left 4 and right 1.
				int center = position % count;
				int left = (center + count - 1) % count;
				int right = (center + 1) % count;
				tabView.leftTitleView.setText(tabView.titles.get(left));
				tabView.leftTitleView.setTag(left);
				tabView.centerTitleView.setText(tabView.titles.get(center));
				tabView.centerTitleView.setTag(center);
				tabView.rightTitleView.setText(tabView.titles.get(right));
				tabView.rightTitleView.setTag(right);
				int sideColor = context.getResources().getColor(R.color.common_txt_title_main);
				tabView.leftTitleView.setTextColor(sideColor);
				tabView.rightTitleView.setTextColor(sideColor);
			}
			if (tabView.pageChangeListener != null) {
				tabView.pageChangeListener.onPageSelected(index);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (tabView.pageChangeListener != null) {
				tabView.pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * The left title goes one page back.
	 */
	static class LeftTitleClickListener implements View.OnClickListener {
		private final TabView tabView;

		LeftTitleClickListener(TabView tabView) {
			this.tabView = tabView;
		}

		@Override
		public void onClick(View v) {
			// Only moves the pager; the titles change when onPageSelected follows.
			tabView.viewPager.setCurrentItem(tabView.viewPager.getCurrentItem() - 1, true);
		}
	}

	/**
	 * The right title goes one page on.
	 */
	static class RightTitleClickListener implements View.OnClickListener {
		private final TabView tabView;

		RightTitleClickListener(TabView tabView) {
			this.tabView = tabView;
		}

		@Override
		public void onClick(View v) {
			tabView.viewPager.setCurrentItem(tabView.viewPager.getCurrentItem() + 1, true);
		}
	}

	/**
	 * The centre title (the current page's) takes its list back to the top.
	 */
	static class BackClickListener implements View.OnClickListener {
		private final TabView tabView;

		BackClickListener(TabView tabView) {
			this.tabView = tabView;
		}

		@Override
		public void onClick(View v) {
			if (!tabView.fragments.isEmpty()) {
				// Uses the same position-to-page mapping as onPageSelected.
				tabView.fragments.get(tabView.viewPager.getCurrentItem() % tabView.fragments.size()).backTop();
			}
		}
	}
}
