/*
 * Renders sort options for a drop-down list, showing each option's sort text with a visible
 * divider and painting the checked option red. setCheckItem stores the checked position and
 * redraws the list. getMyView inflates or recycles a row, keeps its views in a SortViewHolder tag
 * and hands that holder to bindView.
 */
package com.bravero.ymctoc.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.model.LqSortType;

public class DropDownSortAdapter extends YMBaseAdapter<LqSortType> {

    /**
     * -1 means no option is checked, so no row is painted red.
     */
    private int checkedPosition = -1;

    public DropDownSortAdapter(BaseActivity context) {
        super(context);
    }

    public void setCheckItem(int checkItem) {
        checkedPosition = checkItem;
        notifyDataSetChanged();
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        SortViewHolder holder;
        if (convertView != null) {
            holder = (SortViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default_drop_down, null);
            holder = new SortViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        }
        bindView(position, holder);
        return convertView;
    }

    /**
     * Sets grey text and a transparent text background first, because a recycled row may keep the
     * red of the option it showed before; only then is the checked row recoloured.
     */
    private void bindView(int position, SortViewHolder convertView) {
        LqSortType data = getItem(position);
        if (data != null) {
            convertView.textView.setText(data.getSortText());
            convertView.lineView.setVisibility(View.VISIBLE);
            convertView.textView.setTextColor(mContext.getResources().getColor(R.color.c_66));
            convertView.textView.setBackgroundColor(Color.TRANSPARENT);
            if (checkedPosition != -1 && checkedPosition == position) {
                convertView.textView.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
    }

    static class SortViewHolder {
        TextView textView;
        View lineView;
    }

}
