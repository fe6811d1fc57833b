/*
 * Shows a list of tags, one inflated text row each, from a list handed in through setData. getView
 * keeps each row's text view in a TagViewHolder stored as the view's tag. On every bind it
 * attaches a new TagClickListener for the row's position, so a click follows the tag that row
 * shows now.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Tag;

import java.util.List;

public class TagsAdapter extends BaseAdapter {

	List<Tag> tags;
	Context context;

	public TagsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return tags != null ? tags.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tags != null ? tags.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Tag tag = tags.get(position);
		View view = convertView;
		TagViewHolder holder;
		if (convertView == null) {
			view = LinearLayout.inflate(context, R.layout.item_tag_list, null);
			holder = new TagViewHolder(this);
			holder.textView = (TextView) view.findViewById(R.id.tag_txt);
			view.setTag(holder);
		}
		view.setClickable(true);
		view.setBackgroundResource(R.drawable.bg_tag_list_press);
		holder = (TagViewHolder) view.getTag();
		holder.textView = (TextView) view.findViewById(R.id.tag_txt);
		holder.textView.setText(tag.getContent());
		holder.textView.setOnClickListener(new TagClickListener(this,position));
		return view;
	}

	/**
	 * Stores the list reference without redrawing, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<Tag> itemlist) {
		this.tags = itemlist;
	}
}
