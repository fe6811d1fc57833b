/*
 * Shows a flat list of category names with at most one row highlighted in red. The highlight is
 * only a position index set from outside; the initial value of -1 matches no row, so nothing is
 * highlighted at first.
 */
package com.bravero.ymctoc.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.ui.activity.BaseActivity;

public class CategoryChooseChildAdapter extends YMBaseAdapter<Category> {
	
	public static class ViewHolder {
        public TextView tvCategoryName;
    }
	
	/**
	 * This is a position, not a category, so after new data is loaded the same position stays
	 * highlighted until the index is reset.
	 */
	private int selectedIndex = -1;
	
	
	public CategoryChooseChildAdapter(BaseActivity fragmentActivity) {
        super(fragmentActivity);
    }
	
	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_choose_child, null);
            holder = new ViewHolder();
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.category_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		Category item = getItem(position);
		holder.tvCategoryName.setText(item.getName());
		// Both colours are set explicitly because recycled rows keep their previous text colour.
		if (selectedIndex == position) {
			holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			holder.tvCategoryName.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	public int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	public void setSelectedIndex(int index) {
		// Setting the same index again causes no redraw.
		if (this.selectedIndex != index) {
			this.selectedIndex = index;
			notifyDataSetChanged();
		}
	}

}
