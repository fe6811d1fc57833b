/*
 * Shows parent categories using its own list instead of the shared base adapter. The row at
 * currentPosition gets red text, a transparent background, a visible left line and a hidden right
 * line. Every other row gets black text, a white background and the lines swapped. currentPosition
 * starts at 0, so the first row is highlighted before any call to setCurrentPosition, unlike the
 * -1 start in the sibling adapters.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryParentAdapter extends BaseAdapter {

    private Context context;
    /**
     * After construction and after every setData call this list is non-null, because setData turns
     * null into an empty list.
     */
    private List<Category> data = new ArrayList<Category>();
    private int currentPosition;
    
    public CategoryParentAdapter(Context context) {
        this.context = context;
    }
    
    @Override
    public int getCount() {
        // The null check keeps the count at zero rather than throwing if the list were ever null.
        return null != data ? data.size() : 0;
    }
    
    public int getCurrentPosition() {
        return currentPosition;
    }
    
    @Override
    public Category getItem(int position) {
        // A position outside the list still throws from List.get; only a null list gives null.
        return null != data ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the list size, so every row in one list gets the same id.
        return null != data ? data.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_parent_item, null);
            holder = new ViewHolder();
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
            holder.viewLineLeft = convertView.findViewById(R.id.viewLineLeft);
            holder.viewLineRight = convertView.findViewById(R.id.viewLineRight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Category category = getItem(position);
        holder.tvCategoryName.setText(category.getName());
        
        // Every visual property is set in both branches, so a recycled row cannot keep the
        // highlight of another position.
        if (position == currentPosition) {
        	holder.tvCategoryName.setTextColor(context.getResources().getColor(R.color.red));
        	convertView.setBackgroundColor(Color.TRANSPARENT);
        	holder.viewLineLeft.setVisibility(View.VISIBLE);
        	// INVISIBLE rather than GONE keeps each line's space, so the row width stays the same
        	// whether or not it is current.
        	holder.viewLineRight.setVisibility(View.INVISIBLE);
        } else {
            holder.tvCategoryName.setTextColor(context.getResources().getColor(R.color.black));
            convertView.setBackgroundColor(Color.WHITE);
            holder.viewLineLeft.setVisibility(View.INVISIBLE);
        	holder.viewLineRight.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    public void setCurrentPosition(int currentPosition) {
        // The list is redrawn only when the position actually changes.
        if (this.currentPosition != currentPosition) {
            this.currentPosition = currentPosition;
            notifyDataSetChanged();
        }
    }
    
    /**
     * A non-null list is stored by reference, so later changes the caller makes to it appear after
     * the next redraw.
     */
    public void setData(List<Category> data) {
        if (null == data) {
            this.data = new ArrayList<Category>();
        } else {
            this.data = data;
        }
        notifyDataSetChanged();
    }
    
    public static class ViewHolder {
        public TextView tvCategoryName;
        
        public View viewLineLeft;
        public View viewLineRight;
    }
}
