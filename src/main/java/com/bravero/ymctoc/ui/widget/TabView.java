package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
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

/**
 * Vertical container: a fixed-height strip of three title tabs above a ViewPager of fragments.
 */
public class TabView extends LinearLayout {

	private Context context;
	/** 标题容器 */
	private RelativeLayout titleContainer;
	List<TabPageFragment> fragments = new ArrayList<TabPageFragment>();
	private LayoutParams viewPagerParams = null;
	/** 标题 */
	List<String> titles = new ArrayList<String>();
	/** pageviewpager */
	ViewPager viewPager;
	private TabPageAdapter pageAdapter;
	int tabContainerWidth;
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
	int currentPosition = 0;
	int tabWidth;
	TabView$onPageChangeListener pageChangeListener;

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

		// The title strip is a fixed 36 dp high, converted to pixels here; the pager below wraps
		// its content.
		LayoutParams layou = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceInfoUtils.dip2px(getContext(), 36.0F));
		this.setOrientation(VERTICAL);
		this.addView(titleContainer, layou);

		viewPager = new ViewPager(context);
		viewPager.setId(new Random().nextInt(100));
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

		fragments.clear();
		fragments.addAll(tpFragments);
		// The adapter and starting page are set up only on the first call; later calls refill the
		// fragment list but do not move the current item.
		if (pageAdapter == null) {
			pageAdapter = new TabPageAdapter(fragments);

			viewPager.setAdapter(pageAdapter);
			// j is the middle label index, the lower one for even counts: 5 labels give 2, 4 give
			// 1. Labels must not be empty, and fragments need at least j + 1 entries.
			int j = 0;
			if (labels.size() % 2 == 1) {
				j = labels.size() / 2;
			} else {
				j = labels.size() / 2 - 1;
			}
			fragments.get(j).setLabel(labels.get(j), filterOptions);
			// j % size is evaluated before the addition, so 5 labels with j = 2 give 50002, whose
			// remainder mod 5 is 2.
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
		// -100 marks the width as not yet measured.
		tabWidth = -100;
		this.filterOptions = filterOptions;
		int i = 0;

		// Titles are appended to any from earlier calls, so repeated calls move the middle index.
		for (i = 0; i < titlesList.size(); i++) {
			titles.add(titlesList.get(i));
		}

		// count picks the middle title the same way as addFragments: 3 titles give 1, 4 give 1. At
		// least three titles are needed so that count - 1 and count + 1 are valid indices.
		int count = 0;
		if (titles.size() % 2 == 0) {
			count = titles.size() / 2 - 1;
		} else {
			count = titles.size() / 2;
		}
		leftTitleView.setText(titles.get(count - 1));
		// Tags hold each tab's index into titles.
		leftTitleView.setTag((count - 1));
		// Each tab gets a third of tabContainerWidth, e.g. 1080 gives 360; while it is 0 the tabs
		// get width 0.
		leftTitleView.setWidth(tabContainerWidth / 3);
		centerTitleView.setText(titles.get(count));
		centerTitleView.setTag(count);
		centerTitleView.setWidth(tabContainerWidth / 3);
		rightTitleView.setText(titles.get(count + 1));
		rightTitleView.setTag(count + 1);
		rightTitleView.setWidth(tabContainerWidth / 3);

		// getMeasuredWidth reflects the last measure pass, not the setWidth calls just above; it
		// is 0 if the view has never been measured.
		tabWidth = centerTitleView.getMeasuredWidth();

		// Only the side tabs get the main title colour; the centre keeps its colour from the
		// layout.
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
	
	/**
	 * Holds a single listener; a new call replaces the previous one.
	 */
	public void setOnPageChangeListener(TabView$onPageChangeListener listener) {
		this.pageChangeListener=listener;
	}
}
