/*
 * Fills a fixed layout of five image slots with up to five home-page labels; tapping a slot opens
 * the label's link or a label search. init inflates the layout and collects the slots into
 * itemViews by content description. setData stores the list and calls bindLabels, which binds,
 * shows or hides each slot.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页瀑布流的分类标签
 */
public class CategoryLabelMetroView extends LinearLayout {
	private List<Label> labels;

	private LayoutInflater inflater;
	
	/**
	 * Holds the layout's slots in the order findViewsWithText returns them; bindLabels expects at
	 * least five, each a WebImageView.
	 */
	private ArrayList<View> itemViews = new ArrayList<View>(5);
	
	public CategoryLabelMetroView(Context context) {
		this(context,null);
	}

	public CategoryLabelMetroView(Context context,AttributeSet attrs) {
		this(context, attrs,0);
	}

	public CategoryLabelMetroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOrientation(VERTICAL);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_label_metro, this);
		// Only views whose content description matches the category string are collected, so the
		// layout's slots must carry that description.
		this.findViewsWithText(itemViews, getResources().getString(R.string.category) , FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
	}
	
	private void bindLabels(List<Label> labels) {
	    if(labels==null)return ;
	    
    	int labelSize;
    	// With two labels or fewer, the parent of the fourth slot is hidden, which takes that
    	// group of slots off screen; otherwise it is shown again.
    	if (labels != null && labels.size() <= 2) {
    	    ((View)itemViews.get(3).getParent()).setVisibility(GONE);
    	} else {
    	    ((View)itemViews.get(3).getParent()).setVisibility(VISIBLE);
    	}
    	
    	if (labels.size() < 5) {
    	    labelSize = labels.size();
    	} else {
    	    labelSize = 5;
    	}
    	
		for (int i = 0; i < labelSize; i++) {
			final Label label = this.labels.get(i);
			WebImageView image = (WebImageView) itemViews.get(i);
			image.setVisibility(VISIBLE);
            image.setImageUrl(label.getIcon().getImageUrl());
            final int position = i;
            image.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View v) {
                    //统计
                    YmAnalysisUtils.customEventWithLable(getContext(), "96", "首页标签" + (position + 1));
                    
                    String url = label.getUrl();
                    // handlUri gets the first chance at the label's URL; only when it returns
                    // false does the tap fall back to a product search filtered by this label.
                    if (! UiNavigation.handlUri(getContext(), url, Search.SEARCH_FROM.HOME_TAG, "")) {
                        SearchKeyword filterBundle = new SearchKeyword();
                        filterBundle.setLabel(label);
                        ProductResultActivity.startActivity(getContext(), Search.SEARCH_FROM.HOME_TAG, filterBundle, 0);
                    }
                }
            });
		}
		
		// 隐藏多余的Item
		for (int i = labelSize; i < 5; i++) {
		    // Unused slots become INVISIBLE rather than GONE, so they keep their space in the
		    // layout.
		    WebImageView image = (WebImageView) itemViews.get(i);
            image.setVisibility(INVISIBLE);
		}
		
        // 以最后一个Item的宽度作为第二个Item的宽度
        int w = itemViews.get(4).getWidth();
        // The second slot's layout width is set to the fifth slot's width as last laid out.
        itemViews.get(1).getLayoutParams().width = w;
	}
	
	public void setData( ArrayList<Label> labels) {
		this.labels = labels;
		// Null or empty input hides the whole view and leaves the slots as they were.
		if (this.labels == null || this.labels.isEmpty()) {
			setVisibility(GONE); 
			return;
		}
		setVisibility(VISIBLE);
		bindLabels(this.labels);
	}
}
