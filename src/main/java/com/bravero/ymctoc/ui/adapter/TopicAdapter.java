/*
 * Shows a list of topics as TopicListItemView rows built with the flags true and false, reusing a
 * recycled row when there is one. The list comes from setData and is read on each call; a list
 * that was never set counts as empty.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.ui.widget.TopicListItemView;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

	private List<Topic> topics;
	private Context context;

	public TopicAdapter(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics != null && topics.size() > 0 ? topics.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicListItemView view = null;
		if (convertView == null) {
			view = new TopicListItemView(context, true, false);
		} else {
			view = (TopicListItemView) convertView;
		}
		view.setData(topics.get(position));
		return view;
	}

	/**
	 * Keeps the caller's list as it is and does not redraw; notifyDataSetChanged is needed for the
	 * change to show.
	 */
	public void setData(List<Topic> list) {
		this.topics = list;
	}
}
