/*
 * Renders category rows for a drop-down list and tracks one checked position, which callers set
 * through setCheckItem; setting it redraws the list. getMyView inflates or recycles a row and
 * bindView styles it from the Category, the checked position and isSelectMode, which is fixed at
 * construction. In select mode the divider is hidden, and a checked row with subcategories keeps
 * grey text on a white background. Otherwise the divider shows, the first row is renamed with the
 * 全部 prefix, and a checked row turns red.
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

public class DropDownCategoryAdapter extends YMBaseAdapter<Category> {

    /**
     * -1 means no row is checked; any other value is compared with the row position on each bind.
     */
    private int checkedPosition = -1;
    private boolean isSelectMode = true;

    public DropDownCategoryAdapter(BaseActivity context, boolean isSelectMode) {
        super(context);
        this.isSelectMode = isSelectMode;
    }

    public void setCheckItem(int checkItem) {
        checkedPosition = checkItem;
        notifyDataSetChanged();
    }

    public int getCheckItem() {
        return checkedPosition;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder = null;
        if (convertView != null) {
            holder = (CategoryViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default_drop_down, null);
            holder = new CategoryViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.text);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        }
        bindView(position, convertView);
        return convertView;
    }

    static class CategoryViewHolder {
        TextView nameView;
        View lineView;
    }

    /**
     * Resets the text colour and background before applying the checked style, because a recycled
     * row may still carry the highlight of the row it showed before.
     */
    private void bindView(int position, View convertView) {
        Category data = getItem(position);
        CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
        if (data != null) {
            if(!isSelectMode && position == 0){
                // The name is built from the parent name, not the current name, so binding the
                // same row again gives the same text instead of stacking prefixes.
                data.setName("全部"+data.getParentName());
            }
            holder.nameView.setText(data.getName());
            holder.lineView.setVisibility(isSelectMode ? View.GONE:View.VISIBLE);
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.c_66));
            convertView.setBackgroundColor(Color.TRANSPARENT);
            if (checkedPosition != -1 && checkedPosition == position) {
                if (data.subCategory != null && !data.subCategory.isEmpty()) {
                    holder.nameView.setTextColor(mContext.getResources().getColor(isSelectMode?R.color.c_66:R.color.red));
                    convertView.setBackgroundColor(mContext.getResources().getColor(isSelectMode?R.color.white:R.color.transparent));
                } else {
                    holder.nameView.setTextColor(mContext.getResources().getColor(R.color.red));
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }

            }
        }
    }

}
