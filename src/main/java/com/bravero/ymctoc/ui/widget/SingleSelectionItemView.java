/*
 * Shows one selectable tag chip, sized from the given width and height, with a left and top
 * margin, and showing the tag's content. setChecked switches between the checked look (flag shown,
 * red framed background, white text) and the unchecked look. When clicks are enabled, a tap
 * selects the chip and reports it and its tag to the OnCheckChangedListener. isSameTag compares
 * two chips by their Tag.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

public class SingleSelectionItemView extends LinearLayout {
	private boolean checked;
	private Context context;
	private TextView selectedFlag;
	private TextView nameText;
	private OnCheckChangedListener checkListener;
	private int itemWidth;
	private int itemHeight;
	private int margin;
	private boolean clickEnabled;
	
	private Tag tag;

	/**
	 * This constructor builds no children and sets no tag, so setChecked and isSameTag need one of
	 * the other two constructors.
	 */
	public SingleSelectionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleSelectionItemView(Context context, Tag tag, int itemWidth, int itemHeight, int margin) {
		super(context);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.context = context;
		this.margin = margin;
		this.tag = tag;
		clickEnabled = true;
		initView();
	}

	public SingleSelectionItemView(Context context, Tag tag,int itemWidth, int itemHeight,
			boolean isChecked, boolean clickEnabled, int margin) {
		super(context);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.context = context;
		this.checked = isChecked;
		this.clickEnabled = clickEnabled;
		this.tag = tag;
		this.margin = margin;
		initView();
	}

	private void initView() {
		RelativeLayout view = (RelativeLayout) LinearLayout.inflate(context, R.layout.single_selection_item, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		selectedFlag = (TextView) view.findViewById(R.id.selected_flag);
		selectedFlag.setVisibility(GONE);
		nameText = (TextView) view.findViewById(R.id.tag_name);
		nameText.setText(tag.getContent());
		addView(view);
		LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
		layoutParams.leftMargin = margin;
		layoutParams.topMargin = margin;
		setLayoutParams(layoutParams);
		setClickable(true);
		setChecked(checked);
		if (clickEnabled) {
			setOnClickListener(new NoDoubleClickListener() {
				public void onNoDoubleClick(View view) {
					// A click only ever selects: checked becomes true and stays true, and the
					// listener is told on every tap, even when the chip is already checked. The
					// listener is called without a null check, so it must be set before the first
					// click.
					if (!checked) {
						checked = true;
					}
					setChecked(checked);
					checkListener.onCheckChanged(SingleSelectionItemView.this, checked, tag);
				}
			});
		}
	}

	public boolean isSameTag(SingleSelectionItemView other){
		return this.tag.equals(other.tag);
	}


	/**
	 * Changes only the look; it does not update the checked field, so a chip unchecked from
	 * outside still reports true on a later click.
	 */
	public void setChecked(boolean isChecked) {
		if (isChecked) {
			selectedFlag.setVisibility(VISIBLE);
			setBackgroundResource(R.drawable.viewgroup_gray_frame_bg_red);
			nameText.setTextColor(getResources().getColor(R.color.white));
		} else {
			selectedFlag.setVisibility(GONE);
			setBackgroundResource(R.drawable.viewgroup_gray_frame);
			nameText.setTextColor(getResources().getColor(R.color.black));
		}
		
	}
	
	public void setOnCheckChangedListener(OnCheckChangedListener listener) {
		checkListener = listener;
	}
	
	public static interface OnCheckChangedListener {
		void onCheckChanged(SingleSelectionItemView view, boolean isChecked, Tag tag);
	}

}
