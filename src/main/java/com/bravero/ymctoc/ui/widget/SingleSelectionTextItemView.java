/*
 * Shows one selectable text chip of fixed size that reports its position to an
 * OnTextCheckChangedListener when tapped. initView inflates the shared single_selection_item
 * layout, applies the initial checked look and installs the click handler. setChecked switches the
 * flag, background and text color between the checked and unchecked looks.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

public class SingleSelectionTextItemView extends LinearLayout {
	private boolean checked;
	private Context context;
	private int position = -1;
	private TextView selectedFlag;
	private TextView nameText;
	private OnTextCheckChangedListener checkListener;
	private String text;
	private int itemWidth;
	private int itemHeight;

	public SingleSelectionTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This constructor starts unchecked and with no listener; the chip size still comes from the
	 * fixed values in initView rather than from itemWidth and itemHeight.
	 */
	public SingleSelectionTextItemView(Context context, String text, int itemWidth, int itemHeight,
									int index, int position) {
		super(context);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.context = context;
		this.text = text;
		this.position = position;
		initView();
	}

	public SingleSelectionTextItemView(Context context, String text,
			int position, boolean isChecked, OnTextCheckChangedListener listener) {
		super(context);
		this.context = context;
		this.checked = isChecked;
		this.text = text;
		this.position = position;
		this.checkListener = listener;
		initView();
	}

	private void initView() {
		LayoutParams layoutParams = new LayoutParams(
				DeviceInfoUtils.dip2px(context, 80),
				DeviceInfoUtils.dip2px(context, 32));
		// The left margin is 20 raw pixels, while the width and height are 80 and 32 dp.
		layoutParams.leftMargin = 20;
		setLayoutParams(layoutParams);

		RelativeLayout view = (RelativeLayout) LinearLayout.inflate(context, R.layout.single_selection_item, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		selectedFlag = (TextView) view.findViewById(R.id.selected_flag);
		selectedFlag.setVisibility(GONE);
		nameText = (TextView) view.findViewById(R.id.tag_name);
		nameText.setText(text);
		addView(view);
		setClickable(true);
		setChecked(checked);
		// A chip built as checked reports its position to the listener during construction, so the
		// second constructor needs a non-null listener whenever isChecked is true.
		if (checked)
			checkListener.onCheckChanged(position, checked);
		setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View view) {
				// A click never unchecks; it sets checked, reapplies the checked look and reports
				// the position with true whenever a listener is set.
				if (!checked) {
					checked = true;
				}
				setChecked(checked);
				if (checkListener != null)
					checkListener.onCheckChanged(position, checked);
			}
		});
	}

	/**
	 * Only the look changes here; the checked field keeps its value.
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

	public interface OnTextCheckChangedListener {
		void onCheckChanged(int position,boolean isChecked);
	}

}
