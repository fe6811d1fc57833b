/*
 * Shows the top-level category list. The selected row has red text on a transparent background, so
 * it blends with whatever is behind the list. All other rows have black text on the c_f0f0f6
 * colour. The selection is an index set by the caller, and -1 means no row is selected.
 */
package com.bravero.ymctoc.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.ui.activity.BaseActivity;

public class CategoryChooseParentAdapter extends YMBaseAdapter<Category> {
	/**
	 * Starts at -1 so that no position matches before the caller picks one.
	 */
	private int selectedIndex = -1;
	
	
	public CategoryChooseParentAdapter(BaseActivity fragmentActivity) {
        super(fragmentActivity);
    }
	
	public static class ViewHolder {
        public TextView tvCategoryName;
    }
	
	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_choose_parent, null);
            holder = new ViewHolder();
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.category_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		Category item = getItem(position);
		holder.tvCategoryName.setText(item.getName());
		// Text colour and background are set in both branches because a recycled row still carries
		// the styling of the row it last showed.
		if (position == selectedIndex) {
			holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.red));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.black));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.c_f0f0f6));
		}
		return convertView;
	}
	
	/**
	 * Returns the index last stored by setSelectedIndex, or -1 if it was never set.
	 */
	public int getSelecteIndex() {
		return this.selectedIndex;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		// The list is redrawn only on a real change, so repeating the same index costs nothing.
		if (this.selectedIndex !=  selectedIndex) {
			this.selectedIndex = selectedIndex;
			notifyDataSetChanged();
		}
	}

}
